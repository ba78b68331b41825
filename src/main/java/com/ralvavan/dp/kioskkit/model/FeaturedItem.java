/*
 * A Serializable OrmLite entity of the FeaturedItem table whose one mapped column, the string id,
 * is also its primary key.
 */
package com.ralvavan.dp.kioskkit.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * An issue or a title that the store puts forward.
 */
@DatabaseTable(tableName = FeaturedItem.DB_TABLE_NAME)
public class FeaturedItem implements Serializable
{
    public static final String DB_TABLE_NAME = "FeaturedItem";

    private static final long serialVersionUID = 1L;

    @DatabaseField(columnName = "id", id = true)
    private String id;

    public String getId()
    {
        return id;
    }
}
