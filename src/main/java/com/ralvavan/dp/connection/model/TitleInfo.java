/*
 * Reads one title map from a store server answer into fields that are only read afterwards, using
 * a default for every absent key.
 */
package com.ralvavan.dp.connection.model;

import com.ralvavan.utils.CollectionsUtils;

import java.io.Serializable;
import java.util.Date;
import java.util.Map;

/**
 * A title as the store server sends it; {@link com.ralvavan.dp.kioskkit.model.Title} is its stored form.
 */
public class TitleInfo implements Serializable
{
    private static final long serialVersionUID = 1L;

    protected String _id;

    protected String _name;

    protected String _description;

    protected String _languageCode;

    protected String _periodicity;

    protected Object _metadata;

    protected Date _creationDate;

    protected boolean _enable;

    protected String _type;

    public TitleInfo(Map<String, Object> map)
    {
        // Text fields default to an empty string for an absent key.
        this._id = CollectionsUtils.optStringFromMap(map, "id", "");
        this._name = CollectionsUtils.optStringFromMap(map, "name", "");
        this._description = CollectionsUtils.optStringFromMap(map, "description", "");
        this._languageCode = CollectionsUtils.optStringFromMap(map, "languageCode", "");
        this._periodicity = CollectionsUtils.optStringFromMap(map, "periodicity", "");
        // Raw metadata object, null when absent; map itself must not be null since get is called
        // on it directly.
        this._metadata = map.get("metadata");
        // Epoch milliseconds; an absent value gives the epoch itself.
        this._creationDate = new Date(CollectionsUtils.optLongFromMap(map, "creationDate", 0L));
        // Defaults to true, unlike the booleans of IssueInfo, so a title whose answer omits enable
        // counts as enabled.
        this._enable = CollectionsUtils.optBooleanFromMap(map, "enable", true);
        this._type = CollectionsUtils.optStringFromMap(map, "type", "");
    }

    public String getId()
    {
        return this._id;
    }

    public String getName()
    {
        return this._name;
    }

    public String getDescription()
    {
        return this._description;
    }

    public String getLanguageCode()
    {
        return this._languageCode;
    }

    public String getPeriodicity()
    {
        return this._periodicity;
    }

    public Object getMetadata()
    {
        return this._metadata;
    }

    public Date getCreationDate()
    {
        return this._creationDate;
    }

    public boolean isEnable()
    {
        return this._enable;
    }

    public String getType()
    {
        return this._type;
    }
}
