/*
 * Turns one issue map from a store server answer into a value object read through getters. The
 * constructor reads each key once, substitutes a default for anything absent, and builds one
 * SourceInfo per entry of the sources list, handing each the same two device values. No setter
 * exists; the getters return the held objects themselves, including the lists.
 */
package com.ralvavan.dp.connection.model;

import com.ralvavan.utils.CollectionsUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An issue as the store server sends it, with its sources; {@link com.ralvavan.dp.kioskkit.model.Issue} is
 * its stored form.
 */
public class IssueInfo implements Serializable
{
    private static final long serialVersionUID = 1L;

    protected String _id;

    /**
     * Filled from the answer's titleId key.
     */
    protected String _titleBundleId;

    protected String _name;

    protected String _description;

    protected String _number;

    /**
     * Built from epoch milliseconds; an absent value gives the epoch itself, not null.
     */
    protected Date _publicationDate;

    protected String _sku;

    protected String _price;

    protected String _availability;

    protected boolean _acquired;

    protected boolean _acquirableViaSubscription;

    protected boolean _inLibrary;

    protected boolean _test;

    protected String _type;

    /**
     * -1 marks an absent version, unlike the empty strings used for absent text.
     */
    protected int _version;

    protected String _manifest;

    /**
     * Whatever the metadata key held, with no conversion; null when absent.
     */
    protected Object _metadata;

    protected String _coverId;

    protected String _thumbnailId;

    protected String _previewId;

    protected String _summaryId;

    /**
     * Each of these lists defaults to an empty list, not null, when its key is absent.
     */
    protected List<String> _coverIds;

    protected List<String> _thumbnailIds;

    protected List<String> _previewIds;

    protected List<String> _summaryIds;

    /**
     * Filled only by the constructor; empty when the answer has no sources.
     */
    protected List<SourceInfo> _sourceInfos = new ArrayList<SourceInfo>();

    /**
     * @param uuidPart and kateDPID are handed to each {@link SourceInfo} for its device hash
     */
    public IssueInfo(Map<String, Object> map, String uuidPart, String kateDPID)
    {
        // The last argument of each call is the value used for an absent key, so text getters give
        // an empty string for missing keys.
        this._id = CollectionsUtils.optStringFromMap(map, "id", "");
        this._titleBundleId = CollectionsUtils.optStringFromMap(map, "titleId", "");
        this._name = CollectionsUtils.optStringFromMap(map, "name", "");
        this._description = CollectionsUtils.optStringFromMap(map, "description", "");
        this._number = CollectionsUtils.optStringFromMap(map, "number", "");
        this._publicationDate = new Date(CollectionsUtils.optLongFromMap(map, "publicationDate", 0L));
        this._sku = CollectionsUtils.optStringFromMap(map, "sku", "");
        this._price = CollectionsUtils.optStringFromMap(map, "price", "");
        this._availability = CollectionsUtils.optStringFromMap(map, "availability", "");
        this._acquired = CollectionsUtils.optBooleanFromMap(map, "acquired", false);
        this._acquirableViaSubscription = CollectionsUtils.optBooleanFromMap(map, "acquirableViaSubscription", false);
        this._inLibrary = CollectionsUtils.optBooleanFromMap(map, "inLibrary", false);
        this._test = CollectionsUtils.optBooleanFromMap(map, "test", false);
        this._type = CollectionsUtils.optStringFromMap(map, "type", "");
        this._version = CollectionsUtils.optIntFromMap(map, "version", -1);
        this._manifest = CollectionsUtils.optStringFromMap(map, "manifest", "");
        // map must not be null, since get is called on it directly here.
        this._metadata = map.get("metadata");
        this._coverId = CollectionsUtils.optStringFromMap(map, "coverId", "");
        this._thumbnailId = CollectionsUtils.optStringFromMap(map, "thumbnailId", "");
        this._previewId = CollectionsUtils.optStringFromMap(map, "previewId", "");
        this._summaryId = CollectionsUtils.optStringFromMap(map, "summaryId", "");
        this._coverIds = CollectionsUtils.optStringListFromMap(map, "coverIds", new ArrayList<String>());
        this._thumbnailIds = CollectionsUtils.optStringListFromMap(map, "thumbnailIds", new ArrayList<String>());
        this._previewIds = CollectionsUtils.optStringListFromMap(map, "previewIds", new ArrayList<String>());
        this._summaryIds = CollectionsUtils.optStringListFromMap(map, "summaryIds", new ArrayList<String>());
        // Every SourceInfo gets the same uuidPart and kateDPID; ConnectionHelper.parseIssueInfos
        // passes the device UUID and the package name.
        for (HashMap<String, Object> sourceMap : CollectionsUtils.optHashMapListFromMap(map, "sources", new ArrayList<HashMap<String, Object>>()))
        {
            this._sourceInfos.add(new SourceInfo(sourceMap, uuidPart, kateDPID));
        }
    }

    public String getId()
    {
        return this._id;
    }

    public String getTitleBundleId()
    {
        return this._titleBundleId;
    }

    public String getName()
    {
        return this._name;
    }

    public String getDescription()
    {
        return this._description;
    }

    public String getNumber()
    {
        return this._number;
    }

    public Date getPublicationDate()
    {
        return this._publicationDate;
    }

    public String getSku()
    {
        return this._sku;
    }

    public String getPrice()
    {
        return this._price;
    }

    public String getAvailability()
    {
        return this._availability;
    }

    public boolean isAcquired()
    {
        return this._acquired;
    }

    public boolean isAcquirableViaSubscription()
    {
        return this._acquirableViaSubscription;
    }

    public boolean isInLibrary()
    {
        return this._inLibrary;
    }

    public boolean isTest()
    {
        return this._test;
    }

    public String getType()
    {
        return this._type;
    }

    public int getVersion()
    {
        return this._version;
    }

    public String getManifest()
    {
        return this._manifest;
    }

    public Object getMetadata()
    {
        return this._metadata;
    }

    public String getCoverId()
    {
        return this._coverId;
    }

    public String getThumbnailId()
    {
        return this._thumbnailId;
    }

    public String getPreviewId()
    {
        return this._previewId;
    }

    public String getSummaryId()
    {
        return this._summaryId;
    }

    /**
     * Returns the held list itself, so changing it changes this issue.
     */
    public List<String> getCoverIds()
    {
        return this._coverIds;
    }

    public List<String> getThumbnailIds()
    {
        return this._thumbnailIds;
    }

    public List<String> getPreviewIds()
    {
        return this._previewIds;
    }

    public List<String> getSummaryIds()
    {
        return this._summaryIds;
    }

    /**
     * The held list itself, in the order the constructor added the sources.
     */
    public List<SourceInfo> getSourceInfos()
    {
        return this._sourceInfos;
    }
}
