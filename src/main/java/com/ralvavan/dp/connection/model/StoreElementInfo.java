package com.ralvavan.dp.connection.model;

import java.io.Serializable;

/**
 * One element (an issue or a title) that the store server lists in a store model.
 */
public class StoreElementInfo implements Serializable
{
    private static final long serialVersionUID = 1L;

    public static enum StoreElementType
    {
        UNKNOWN, ISSUE, TITLE
    }

    protected String _id;

    protected StoreElementType _type;

    /**
     * Stored as given; a null type is not turned into UNKNOWN.
     */
    public StoreElementInfo(String id, StoreElementType type)
    {
        this._id = id;
        this._type = type;
    }

    public String getId()
    {
        return this._id;
    }

    public StoreElementType getType()
    {
        return this._type;
    }
}
