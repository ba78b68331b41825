/*
 * Manages an SQLite file through OrmLite that holds tables for Bookmark, BookmarkNote and
 * BookmarkIssue, as a lazily created single instance per process. First creation builds all three
 * tables. On a version change, onUpgrade drops and rebuilds them, which discards the stored rows.
 * Static helpers check for the database file by name and delete it.
 */
package com.ralvavan.dp.reader.annotations.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.ralvavan.dp.reader.annotations.bookmark.Bookmark;
import com.ralvavan.dp.reader.annotations.bookmark.BookmarkIssue;
import com.ralvavan.dp.reader.annotations.bookmark.BookmarkNote;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * The SQLite DB helper for bookmarks persitence
 * 
 * 
 */
public final class AnnotationsDatabaseHelper extends OrmLiteSqliteOpenHelper
{

    private static final String DATABASE = "AFbookmarks.db";

    /**
     * Changing this number makes onUpgrade run on existing installs, which drops every table and
     * its data.
     */
    private static final int VERSION = 23;

    private static AnnotationsDatabaseHelper instance;

    private static EntityDao<Bookmark, String> bookmarkDao = null;

    private static EntityDao<BookmarkNote, String> noteDao = null;

    public static EntityDao<BookmarkIssue, String> annotationDao = null;

    public static boolean databaseExists(Context context)
    {
        return context.getDatabasePath(DATABASE).exists();
    }

    public static void deleteDatabase(Context context)
    {
        if (databaseExists(context))
        {
            // The file is removed only when it exists, so calling this with no database is
            // harmless.
            context.deleteDatabase(DATABASE);
        }
    }

    private AnnotationsDatabaseHelper(Context context)
    {
        super(context, DATABASE, null, VERSION);
    }

    /**
     * The first call creates the helper. Later calls return that same instance and ignore the
     * context they pass.
     */
    public static AnnotationsDatabaseHelper getInstance(Context context)
    {
        if (instance == null)
            instance = new AnnotationsDatabaseHelper(context);
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db, ConnectionSource source)
    {
        // Table creation errors are rethrown, so the open fails rather than leaving tables
        // missing.
        try
        {
            TableUtils.createTable(connectionSource, Bookmark.class);
            TableUtils.createTable(connectionSource, BookmarkNote.class);
            TableUtils.createTable(connectionSource, BookmarkIssue.class);
        }
        catch (SQLException e)
        {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource source, int oldVersion, int newVersion)
    {
        try
        {
            // The true flag ignores errors, so a table that does not exist does not stop the
            // rebuild.
            TableUtils.dropTable(connectionSource, Bookmark.class, true);
            TableUtils.dropTable(connectionSource, BookmarkNote.class, true);
            TableUtils.dropTable(connectionSource, BookmarkIssue.class, true);
            // The one-argument onCreate inherited from OrmLiteSqliteOpenHelper forwards to the
            // two-argument override above, so the three tables are recreated empty.
            onCreate(db);
        }
        catch (SQLException e)
        {
            // Any SQLException is wrapped as an unchecked exception, so a failed upgrade surfaces
            // while the database is being opened.
            throw new RuntimeException(e);
        }
    }
}
