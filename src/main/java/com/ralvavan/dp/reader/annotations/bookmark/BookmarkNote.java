/*
 * Stores a note as a row of the BookmarkNote table, adding its text and a date to the inherited
 * article, page and issue columns.
 */
package com.ralvavan.dp.reader.annotations.bookmark;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * This class represent the note POJO
 */
@DatabaseTable(tableName = "BookmarkNote")
public class BookmarkNote extends AnnotationBase {

    @DatabaseField(columnName = "text")
    protected String text;

    /**
     * Defaults to the moment the object is constructed.
     */
    @DatabaseField(columnName = "date")
    protected Date date = new Date();

    public final String getText(){
        return text;
    }

}
