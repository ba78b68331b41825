/*
 * Lazily creates one process-wide AnnotationDataBridge and hands out a fresh repository over it on
 * each request. release clears the instance so the next getInstance builds a new bridge.
 */
package com.ralvavan.dp.reader.model.annotations.data;

import android.content.Context;

public class DataBaseManager implements IDataBaseManager {

    /**
     * After release, getInstance constructs a new bridge, while repositories already handed out
     * keep the old one.
     */
    public static void release(){
        _instance = null;
    }

    AnnotationDataBridge _database;

    public static DataBaseManager _instance;

    private DataBaseManager(Context context){
        // The application context is used so the bridge does not hold on to the caller's
        // shorter-lived context.
        this._database =  new AnnotationDataBridge(context.getApplicationContext());
    }
    public static DataBaseManager getInstance(Context context) {
        if (_instance == null) {
            _instance = new DataBaseManager(context);
        }
        return _instance;
    }

    public AnnotationDataBridge getDatabase() {
        return _database;
    }

    /**
     * Each call returns a new repository, but all of them share the one bridge and its open
     * database.
     */
    public Repository getAnnotationRepository() {
        return new Repository<>(getDatabase(),new SqlAnnotationMapper(), new Repository.AnnotationTableDescription());
    }

    public Repository.ReferenceCachesRepository getReferenceCachesRepository() {
        return new Repository.ReferenceCachesRepository(getDatabase(),new SqlReferenceCachesMapper());
    }

    public Repository.ApplicationCachesRepository getApplicationCachesRepository() {
        return new Repository.ApplicationCachesRepository(getDatabase(),new SqlApplicationCachesMapper());
    }

    public void deleteDatabase(){
        getDatabase().deleteDatabase();
    }
}
