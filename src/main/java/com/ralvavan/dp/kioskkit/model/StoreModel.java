package com.ralvavan.dp.kioskkit.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A store page as the server arranges it; its {@link StoreElement}s refer to it.
 */
@DatabaseTable(tableName = StoreModel.DB_TABLE_NAME)
public class StoreModel implements Serializable
{
    public static final String DB_TABLE_NAME = "StoreModel";

    private static final long serialVersionUID = 1L;

    /**
     * Primary key of the table. This is the value by which the store elements refer to this model.
     */
    @DatabaseField(columnName = "id", id = true)
    private String id;

    public String getId()
    {
        return id;
    }
}
