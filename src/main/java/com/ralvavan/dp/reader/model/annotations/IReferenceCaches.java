package com.ralvavan.dp.reader.model.annotations;

/**
 * Last modification date of the annotations of one reference (issue), for one user and application.
 */
public interface IReferenceCaches
{
    /**
     * The user, application and reference ids together name one entry.
     */
    String getUserId();

    void setUserId(String userId);

    String getAppId();

    void setAppId(String appId);

    String getRefId();

    void setRefId(String refId);

    /**
     * Boxed, so it may be null; check before unboxing.
     */
    Long getModificationDate();

    void setModificationDate(Long date);
}
