/*
 * Plain holder for one sync record: user id, app id, and a boxed synchronization date that stays
 * null until set.
 */
package com.ralvavan.dp.reader.model.annotations.data;

import com.ralvavan.dp.reader.model.annotations.IApplicationCaches;

public class ApplicationCaches implements IApplicationCaches {

    private String _userId;

    private String _appId;

    public String getUserId() {
        return _userId;
    }

    public void setUserId(String userId) {
        this._userId = userId;
    }

    public void setAppId(String appId) {
        this._appId = appId;
    }

    public String getAppId() {
        return _appId;
    }

    /**
     * The date is a boxed Long that stays null until set. SynchronizationManager calls longValue
     * on it whenever a record is found, so it must be set before saving.
     */
    private Long _synchronizationDate;


    public Long getSynchronizationDate() {
        return _synchronizationDate;
    }

    public void setSynchronizationDate(Long synchronizationDate) {
        this._synchronizationDate = synchronizationDate;
    }
}
