/*
 * Holds one shared database bridge, built from the application context, and hands out repositories
 * over it. The repositories are one for annotations using the PDF text annotation mapper, one for
 * reference caches and one for application caches. Each getter builds a new repository around the
 * same bridge, so the repositories share only the bridge. release clears the cached instance, so
 * the next getInstance builds a new bridge.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.data;

import android.content.Context;

import com.ralvavan.dp.reader.model.annotations.data.AnnotationDataBridge;
import com.ralvavan.dp.reader.model.annotations.data.IDataBaseManager;
import com.ralvavan.dp.reader.model.annotations.data.Repository;
import com.ralvavan.dp.reader.model.annotations.data.SqlApplicationCachesMapper;
import com.ralvavan.dp.reader.model.annotations.data.SqlReferenceCachesMapper;

public class DatabaseManager implements IDataBaseManager {

    /**
     * Set on the first getInstance call and set back to null by release.
     */
    public static DatabaseManager _instance = null;
    AnnotationDataBridge _database;

    private DatabaseManager(Context context) {
        // Using the application context ties the bridge to the app's lifetime rather than to
        // whichever context the caller passed in.
        _database = new AnnotationDataBridge(context.getApplicationContext());
    }

    /**
     * Once an instance exists, later calls return it and ignore their context argument.
     */
    public static DatabaseManager getInstance(Context context) {
        if (_instance == null) {
            _instance = new DatabaseManager(context);
        }
        return _instance;
    }


    @Override
    public AnnotationDataBridge getDatabase() {
        return _database;
    }

    @Override
    public Repository getAnnotationRepository() {
        // A new Repository and mapper are built on every call; only the bridge is shared between
        // them.
        return new Repository(_database, new SqlPDFTextAnnotationMapper(), new Repository.AnnotationTableDescription());
    }


    @Override
    public Repository.ReferenceCachesRepository getReferenceCachesRepository() {
        return new Repository.ReferenceCachesRepository(_database, new SqlReferenceCachesMapper());
    }

    @Override
    public Repository.ApplicationCachesRepository getApplicationCachesRepository() {
        return new Repository.ApplicationCachesRepository(_database, new SqlApplicationCachesMapper());
    }

    @Override
    public void deleteDatabase() {
        _database.deleteDatabase();
    }

    /**
     * Does not close or delete the database; it only drops the reference so a later getInstance
     * starts over.
     */
    public static void release() {
        _instance = null;
    }
}
