package com.ralvavan.dp.kioskkit.model;

import com.ralvavan.dp.connection.model.StoreElementInfo;
import com.ralvavan.dp.connection.model.StoreElementInfo.StoreElementType;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * Match with {@link com.ralvavan.dp.connection.model.StoreElementInfo} Class
 */

@DatabaseTable(tableName = StoreElement.DB_TABLE_NAME)
public class StoreElement implements Serializable
{

    /*
     * Constants
     */
    public static final String DB_TABLE_NAME = "StoreElement";

    /*
     * Fields
     */
    public static final String ID_FIELD_NAME = "id";
    /**
     * The id alone is the primary key. Two elements with the same id share one row, even when they
     * belong to different store models.
     */
    @DatabaseField(columnName = ID_FIELD_NAME, dataType = DataType.STRING, id = true)
    protected String _id;

    public static final String TYPE_FIELD_NAME = "type";
    @DatabaseField(columnName = TYPE_FIELD_NAME, dataType = DataType.ENUM_STRING)
    protected StoreElementType _type;

    /*
     * SQL relations
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true, index=true)
    private StoreModel _storeModel;

    
    
    /**
     * Constructor
     */
    public StoreElement()
    {

        /*
         * Fields
         */
        this._id = "";
        // The element is stored as UNKNOWN until a real type is set, so the column is never left
        // empty by default.
        this._type = StoreElementType.UNKNOWN;
    }

    /**
     * Constructor with a {@link StoreModel} and a
     * {@link StoreElementInfo}
     * 
     * @param storeModel
     * @param storeElementInfo
     */
    public StoreElement(StoreModel storeModel, StoreElementInfo storeElementInfo)
    {
        /*
         * SQL relations
         */
        this._storeModel = storeModel;
        
        /*
         * Fields
         */
        this._id = storeElementInfo.getId();
        // The type is taken as given, and may be null if the info carries none.
        this._type = storeElementInfo.getType();
    }

    /**
     * Return the {@link StoreModel} of the {@link StoreElement}
     * 
     * @return
     */
    public StoreModel getStoreModel()
    {
        return _storeModel;
    }

    /**
     * Set the {@link StoreModel} of the {@link StoreElement}
     * 
     * @param storeModel
     */
    public void setStoreModel(StoreModel storeModel)
    {
        this._storeModel = storeModel;
    }

    /**
     * Return the id of the {@link StoreElement}
     * 
     * @return
     */
    public String getId()
    {
        return _id;
    }

    /**
     * Set the id of the {@link StoreElement}
     * 
     * @param id
     */
    public void setId(String id)
    {
        this._id = id;
    }

    /**
     * Return the {@link StoreElementType} of the {@link StoreElement}
     * 
     * @return
     */
    public StoreElementType getType()
    {
        return _type;
    }

    /**
     * Set the {@link StoreElementType} of the {@link StoreElement}
     * 
     * @param type
     */
    public void setType(StoreElementType type)
    {
        this._type = type;
    }

    /**
     * Override the toString method
     * 
     * @return
     */
    @Override
    public String toString()
    {
        return "{StoreElement - id:" + _id + " type:" + _type + "}";
    }
}
