package com.ralvavan.dp.reader.model.annotations;

/**
 * Last synchronization date of one user in one application.
 */
public interface IApplicationCaches
{
    String getUserId();

    void setUserId(String userId);

    String getAppId();

    void setAppId(String appId);

    /**
     * Boxed, so it may be null; check before unboxing.
     */
    Long getSynchronizationDate();

    void setSynchronizationDate(Long synchronizationDate);
}
