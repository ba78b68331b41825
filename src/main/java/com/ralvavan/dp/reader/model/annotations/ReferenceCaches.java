/*
 * Plain record of one reference-cache entry: user, app, reference id and modification date.
 * AnnotationsManager.internalSave fills it with the app id, the user id, the issue id as reference
 * and the saved annotation's modification date, then stores it through the reference-caches
 * repository.
 */
package com.ralvavan.dp.reader.model.annotations;

public class ReferenceCaches implements IReferenceCaches
{

    private String _userId;
    private String _appId;
    private String _refId;
    private Long _modificationDate;

    @Override
    public String getUserId()
    {
        return _userId;
    }

    @Override
    public void setUserId(String userId)
    {
        _userId = userId;
    }

    @Override
    public void setAppId(String appId)
    {
        _appId = appId;
    }

    @Override
    public String getAppId()
    {
        return _appId;
    }

    @Override
    public String getRefId()
    {
        return _refId;
    }

    @Override
    public void setRefId(String refId)
    {
        _refId = refId;
    }

    @Override
    public Long getModificationDate()
    {
        return _modificationDate;
    }

    @Override
    public void setModificationDate(Long date)
    {
        _modificationDate = date;
    }


}
