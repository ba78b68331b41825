/*
 * Builds the two annotation stores that the synchronization service compares: the local one is the
 * reader's own database manager, and the distant one is a second database file with the same
 * schema. The distant annotations table has one extra text column, IItems.PARENT. Its repository
 * fills that column on every save with userId#issueId. DistantStore owns one AnnotationDataBridge.
 * All three of its repositories share that bridge, so they share one file and one schema.
 */
package com.ralvavan.example.annotations;

import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.database.sqlite.SQLiteDatabase;

import com.ralvavan.dp.reader.model.annotations.IAnnotation;
import com.ralvavan.dp.reader.model.annotations.IAnnotationsEntities;
import com.ralvavan.dp.reader.model.annotations.IApplicationCaches;
import com.ralvavan.dp.reader.model.annotations.IItems;
import com.ralvavan.dp.reader.model.annotations.IReferenceCaches;
import com.ralvavan.dp.reader.model.annotations.SynchronizationServiceFactory;
import com.ralvavan.dp.reader.model.annotations.data.AnnotationDataBridge;
import com.ralvavan.dp.reader.model.annotations.data.DataBaseManager;
import com.ralvavan.dp.reader.model.annotations.data.Repository;
import com.ralvavan.dp.reader.model.annotations.data.SqlAnnotationMapper;
import com.ralvavan.dp.reader.model.annotations.data.SqlApplicationCachesMapper;
import com.ralvavan.dp.reader.model.annotations.data.SqlReferenceCachesMapper;
import com.ralvavan.utils.dao.IRepository;

import java.io.File;
import java.util.HashMap;

/**
 * Example of the calling app's side of annotation sync: AnnotationsSettings names this class, the local store is
 * the reader's own database and the distant store is a second local database (in place of a server), whose
 * annotations also carry the "parent" key (userId#issueId) that the synchronization queries.
 */
public class SecondDatabaseSynchronizationFactory extends SynchronizationServiceFactory
{
    @Override
    protected IAnnotationsEntities createLocalAnnotationsEntities(Context context, HashMap<String, Object> params)
    {
        // The local side is the reader's shared DataBaseManager instance, not a new database, so
        // synchronization reads and writes the reader's own annotations.
        return DataBaseManager.getInstance(context);
    }

    @Override
    protected IAnnotationsEntities createDistantAnnotationsEntities(Context context, HashMap<String, Object> params)
    {
        // Each call builds a new DistantStore and so a new AnnotationDataBridge. The params map is
        // not read.
        return new DistantStore(context);
    }

    /**
     * The distant store: the reader's schema in another database file, plus the parent column.
     */
    public static class DistantStore implements IAnnotationsEntities
    {
        private final AnnotationDataBridge database;

        public DistantStore(Context context)
        {
            // The wrapper prefixes every database file name, so the distant data lives beside the
            // reader's file without touching it; a name "annotations.db" would resolve to
            // "distant_annotations.db".
            this.database = new AnnotationDataBridge(new ContextWrapper(context.getApplicationContext())
            {
                @Override
                public File getDatabasePath(String name)
                {
                    return super.getDatabasePath("distant_" + name);
                }
            })
            {
                @Override
                public void onCreate(SQLiteDatabase db)
                {
                    // The inherited onCreate must run first, because it creates the annotations
                    // table that the following ALTER changes. onCreate runs only when the file is
                    // first created, so the column is added once, at creation.
                    super.onCreate(db);
                    db.execSQL("alter table annotations add column " + IItems.PARENT + " text");
                }
            };
        }

        @Override
        public IRepository<IAnnotation> getAnnotationRepository()
        {
            // A new table description is built on each call, so adding the parent column here
            // changes only this repository's view of the table.
            Repository.AnnotationTableDescription table = new Repository.AnnotationTableDescription();
            // The repository must list the parent column in its description, or the extra value
            // put in the save values would not match its column list.
            table.getColumns().put(IItems.PARENT, "text");
            return new Repository<IAnnotation>(this.database, new SqlAnnotationMapper()
            {
                @Override
                public ContentValues createSaveValues(IAnnotation annotation)
                {
                    ContentValues values = super.createSaveValues(annotation);
                    // The parent key joins user and issue with '#': a user "u1" and an issue "i9"
                    // give "u1#i9", the value the synchronization looks annotations up by.
                    values.put(IItems.PARENT, annotation.getUserId() + "#" + annotation.getIssueId());
                    return values;
                }
            }, table);
        }

        @Override
        public IRepository<IReferenceCaches> getReferenceCachesRepository()
        {
            // Reference caches and application caches use the stock mappers and table layouts, so
            // only annotations carry the parent column.
            return new Repository.ReferenceCachesRepository(this.database, new SqlReferenceCachesMapper());
        }

        @Override
        public IRepository<IApplicationCaches> getApplicationCachesRepository()
        {
            return new Repository.ApplicationCachesRepository(this.database, new SqlApplicationCachesMapper());
        }
    }
}
