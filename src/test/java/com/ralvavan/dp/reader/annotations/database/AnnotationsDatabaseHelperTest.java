package com.ralvavan.dp.reader.annotations.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.j256.ormlite.dao.DaoManager;
import com.ralvavan.dp.reader.annotations.bookmark.Bookmark;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AnnotationsDatabaseHelperTest
{
    @Test
    public void createsTheTablesAndReadsStoredBookmarksBack() throws Exception
    {
        AnnotationsDatabaseHelper helper = AnnotationsDatabaseHelper.getInstance(RuntimeEnvironment.getApplication());
        helper.getWritableDatabase();
        assertTrue(AnnotationsDatabaseHelper.databaseExists(RuntimeEnvironment.getApplication()));
        EntityDao<Bookmark, String> bookmarks = new EntityDao<>(helper.getConnectionSource(), Bookmark.class);
        assertEquals(0, bookmarks.queryAll().size());
        DaoManager.createDao(helper.getConnectionSource(), Bookmark.class).create(new Bookmark());
        assertEquals(1, bookmarks.queryAll().size());
    }
}
