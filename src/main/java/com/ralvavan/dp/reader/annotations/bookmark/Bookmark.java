package com.ralvavan.dp.reader.annotations.bookmark;

import com.j256.ormlite.table.DatabaseTable;

/**
 * This class represent the bookmark POJO
 */

@DatabaseTable(tableName = "Bookmark")
public class Bookmark extends AnnotationBase {

    /**
     * ORMLite needs a public no-argument constructor to build rows read from the table.
     */
    public Bookmark()
    {
        super();
    }

}
