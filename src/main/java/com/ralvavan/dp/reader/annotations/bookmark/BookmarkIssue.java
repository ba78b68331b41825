package com.ralvavan.dp.reader.annotations.bookmark;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * This class represent a bookmarkable issue
 */
@DatabaseTable(tableName = "BookmarkIssue")
public class BookmarkIssue {

    /**
     * The issue id is the primary key, so saving a second issue with the same id targets the same
     * row.
     */
    @DatabaseField(id = true, columnName = "IssueId")
    public String issueId;

    // We want to be able to access the bookmarks directly from the bookmarkIssue
    @ForeignCollectionField(columnName ="bookmarks", eager = true)
    public ForeignCollection<Bookmark> bookmarks;

    // We want to be able to access the bookmark notes directly from the bookmarkIssue
    @ForeignCollectionField(columnName ="bookmarkNotes", eager = true)
    public ForeignCollection<BookmarkNote> bookmarkNotes;

    /**
     * Required by ORMLite, which instantiates the class before filling its fields.
     */
    public BookmarkIssue()
    {
    }

}
