package com.ralvavan.utils.dao;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * Maps objects of one kind to and from the rows of a SQL table.
 *
 * @param <A> the kind of object mapped
 */
public interface ISqlMapper<A>
{
    /**
     * Reads the object at the cursor's current row.
     */
    A convert(Cursor cursor);

    /**
     * A new object, built by the mapper.
     */
    A create();

    /**
     * The keys of the ContentValues are the column names of the table.
     */
    ContentValues createSaveValues(A object);

    /**
     * The value of the object's primary key column.
     */
    String getId(A object);
}
