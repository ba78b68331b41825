/*
 * Gives generic access to one SQLite table. It pairs the shared AnnotationDataBridge with a mapper
 * that converts between cursor rows, ContentValues and objects, and a table description giving the
 * name, columns and primary key. find and getAll query every described column and map each row.
 * save inserts with replace-on-conflict, so it writes or overwrites by primary key. delete and
 * findOneById match on the primary key column. Nested classes describe the three tables and bind
 * typed repositories to them.
 */
package com.ralvavan.dp.reader.model.annotations.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ralvavan.dp.reader.model.annotations.IAnnotation;
import com.ralvavan.dp.reader.model.annotations.IApplicationCaches;
import com.ralvavan.dp.reader.model.annotations.IReferenceCaches;
import com.ralvavan.utils.dao.IRepository;
import com.ralvavan.utils.dao.ISqlMapper;
import com.ralvavan.utils.dao.ObjectCriteria;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This provide convenient method to save, read data of the datastore.
 * @param <A>  Declare what kind of object this repository will have to handle
 */
public class Repository<A> implements IRepository<A> {

    private AnnotationDataBridge _database;

    public ISqlMapper<A> _mapper;

    private AnnotationDataBridge.TableDescription description;

    public Repository(AnnotationDataBridge database, ISqlMapper<A> mapper, AnnotationDataBridge.TableDescription description){
        this._database = database;
        this.description = description;
        this._mapper = mapper;
    }

    @Override
    public List<A> find(ObjectCriteria criteria) {
        List<A> result = null;
        String [] columnName = new String[description.getColumns().keySet().size()];
        description.getColumns().keySet().toArray(columnName);
        SQLiteDatabase db = _database.getReadableDatabase();
        Cursor cursor = db.query(description.getTableName(), columnName, criteria.getStringConditions(),  criteria.getParams(), null, null, null);
        if (cursor != null){
            result = new ArrayList<A>();
            // On an empty cursor moveToFirst leaves it after the last row, so the loop body never
            // runs.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                final A objectCriteria = _mapper.convert(cursor);
                result.add(objectCriteria);
                cursor.moveToNext();
            }
            cursor.close();
        }
        return result;
    }

    @Override
    public List<A> getAll(){
        List<A> result = null;
        String [] columnName = new String[description.getColumns().keySet().size()];
        description.getColumns().keySet().toArray(columnName);
        SQLiteDatabase db = _database.getReadableDatabase();
        Cursor cursor = db.query(description.getTableName(),
                columnName,
                null,
                null,
                null,
                null,
                null);
        if (cursor != null){
            result = new ArrayList<A>();
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                final A objectCriteria = _mapper.convert(cursor);
                result.add(objectCriteria);
                cursor.moveToNext();
            }
            cursor.close();
        }
        return result;
    }

    @Override
    public boolean save(A obj) {
        boolean result = false;
        // A null object returns false without opening the database.
        if (obj == null)
            return result;
        try {
            ContentValues values = _mapper.createSaveValues(obj);
            // CONFLICT_REPLACE replaces an existing row with the same primary key, so saving an
            // object twice updates it. Rows that break a not-null column or make the mapper fail
            // end with false.
            long returnInt = _database.getWritableDatabase().insertWithOnConflict(
                    description.getTableName(),
                    null,
                    values,
                    SQLiteDatabase.CONFLICT_REPLACE);
            // insertWithOnConflict gives -1 when no row was written.
            if (returnInt >= 0) {
                result = true;
            }
        } catch (Exception e) {
        }
        return result;

    }
    @Override
    public boolean delete(A obj) {
        boolean result = false;
        if (obj == null)
            return result;
        // The row is found by the mapper's id for the object. The result is true only if at least
        // one row was removed.
        int delete = _database.getWritableDatabase().delete(description.getTableName(),description.getPrimaryKeyColumnName() + "= ?", new String[]{_mapper.getId(obj)});
        if (delete > 0)
            result = true;
        return result;
    }

    @Override
    public A findOneById(final String id) {

        List<A> result = find(new ObjectCriteria(){
            @Override
            public String getStringConditions(){
                return description.getPrimaryKeyColumnName() + "= ?";
            }
            @Override
            public String[] getParams() {
                String [] params = new String[1];
                params[0] = id;
                return params;
            }
        });
        // Zero matches gives null. More than one cannot occur on a primary key, but would also
        // give null.
        if (result != null && result.size() == 1)
            return result.get(0);
        else
            return null;
    }

    @Override
    public A create() {
        return _mapper.create();
    }


    /**
     * Column order in the rendered statement follows HashMap iteration, not the order of the put
     * calls.
     */
    public static class AnnotationTableDescription implements AnnotationDataBridge.TableDescription{

        private Map<String,String> columns ;
        public AnnotationTableDescription() {
            columns = new HashMap<String,String>();

            columns.put(getPrimaryKeyColumnName(),"text primary key");

            // The four coordinates are not null, so an annotation saved without them fails and
            // save returns false.
            columns.put("start_x","real not null");
            columns.put("start_y","real not null");
            columns.put("end_x","real not null");
            columns.put("end_y","real not null");

            columns.put("excerpt","text");
            columns.put("pdf_path","text");
            columns.put("color","integer");
            columns.put("creation_date","integer");
            columns.put("modification_date","integer");
            columns.put("selection_mode","integer");

            columns.put("user_id","text");
            columns.put("ref_id","text");
            columns.put("deleted","integer");
            columns.put("path","text");

            columns.put("text","text");
            columns.put("title","text");

            columns.put("note","text");

            columns.put("metadata","text");
        }

        @Override
        public String getTableName() {
            return "annotations";
        }

        @Override
        public String getCreateStatement() {
            // Appends an index on user_id, ref_id and path, matching the local annotation queries
            // that filter on user_id and ref_id.
            return AnnotationDataBridge.renderCreateTableStatement(this) + "\n" + getCreateIndexStatement();
        }

        private String getCreateIndexStatement(){
            return "CREATE INDEX " + getTableName() + "_idx ON " + getTableName() + " (user_id,ref_id,path);";
        }

        @Override
        public Map<String, String> getColumns() {
            return columns;
        }

        @Override
        public String getPrimaryKeyColumnName() {
            return "id";
        }
    }

    /**
     * The COLUMN_* constants name the reference-cache columns so other code can refer to them
     * without repeating the strings.
     */
    public static class ReferenceCachesTableDescription implements AnnotationDataBridge.TableDescription{

        public static final String COLUMN_ID = "id";
        public static final String COLUMN_APP_ID = "app_id";
        public static final String COLUMN_USER_ID = "user_id";
        public static final String COLUMN_REF_ID = "ref_id";
        public static final String COLUMN_MODIF_DATE  = "modification_date";

        private Map<String,String> columns ;
        public ReferenceCachesTableDescription() {
            columns = new HashMap<String,String>();

            columns.put(getPrimaryKeyColumnName(),"text primary key");

            columns.put(COLUMN_APP_ID,"text");
            columns.put(COLUMN_USER_ID,"text");
            columns.put(COLUMN_REF_ID,"text");
            // SQLite gives the "number" type numeric affinity, so the dates compared with ">" in
            // queries are stored as numbers.
            columns.put(COLUMN_MODIF_DATE,"number");

        }

        @Override
        public String getTableName() {
            return "referencecaches";
        }

        @Override
        public String getCreateStatement() {
            return AnnotationDataBridge.renderCreateTableStatement(this);
        }

        @Override
        public Map<String, String> getColumns() {
            return columns;
        }

        @Override
        public String getPrimaryKeyColumnName() {
            return COLUMN_ID;
        }
    }

    /**
     * Has only two columns, an id (appId#userId when looked up by SynchronizationManager) and the
     * synchronization date.
     */
    public static class ApplicationCachesTableDescription implements AnnotationDataBridge.TableDescription{
        public static final String COLUMN_ID = "id";
        public static final String COLUMN_SYNC_DATE = "synchronization_date";

        private Map<String,String> columns ;
        public ApplicationCachesTableDescription() {
            columns = new HashMap<String,String>();

            columns.put(getPrimaryKeyColumnName(),"text primary key");

            columns.put(COLUMN_SYNC_DATE,"number");


        }

        @Override
        public String getTableName() {
            return "applicationcaches";
        }

        @Override
        public String getCreateStatement() {
            return AnnotationDataBridge.renderCreateTableStatement(this);
        }

        @Override
        public Map<String, String> getColumns() {
            return columns;
        }

        @Override
        public String getPrimaryKeyColumnName() {
            return COLUMN_ID;
        }
    }

    /**
     * These subclasses fix the table description, so callers pass only the bridge and a mapper of
     * the matching type.
     */
    public static class AnnotationRepository extends Repository<IAnnotation>{


        public AnnotationRepository(AnnotationDataBridge database, ISqlMapper<IAnnotation> mapper) {
            super(database, mapper, new Repository.AnnotationTableDescription());
        }
    }

    public static class ReferenceCachesRepository extends Repository<IReferenceCaches>{
        public ReferenceCachesRepository(AnnotationDataBridge database, ISqlMapper<IReferenceCaches> mapper) {
            super(database, mapper, new Repository.ReferenceCachesTableDescription());
        }
    }

    public static class ApplicationCachesRepository extends Repository<IApplicationCaches>{

        public ApplicationCachesRepository(AnnotationDataBridge database, ISqlMapper<IApplicationCaches> mapper) {
            super(database, mapper, new Repository.ApplicationCachesTableDescription());
        }
    }
}
