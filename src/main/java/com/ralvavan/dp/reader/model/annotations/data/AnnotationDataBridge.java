/*
 * Opens the annotation SQLite database from three table descriptions: annotations, reference
 * caches and application caches. On first open it creates each table from its description. On any
 * version change it drops and recreates all of them, discarding stored rows. It also renders
 * create-table text from a description's column map and defines the table-description and callback
 * interfaces.
 */
package com.ralvavan.dp.reader.model.annotations.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AnnotationDataBridge extends SQLiteOpenHelper {

    /**
     * Changing this number makes existing databases run onUpgrade, which wipes all three tables.
     */
    private static final int VERSION = 26;

    public static final String DATABASE_NAME = "ralvavan_pdf_text_annotation.db";

    List<TableDescription> _tables;

    private Context _context;
    public AnnotationDataBridge(Context context) {
        super(context,DATABASE_NAME , null, VERSION);
        _context = context;
        // The descriptions are built in the constructor because onCreate and onUpgrade iterate
        // over _tables.
        this.initDescriptions();
    }

    private void initDescriptions(){
        _tables = new ArrayList<TableDescription>();
        _tables.add(new Repository.AnnotationTableDescription());
        _tables.add(new Repository.ReferenceCachesTableDescription());
        _tables.add(new Repository.ApplicationCachesTableDescription());
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (TableDescription tableDesc : _tables) {
            db.execSQL(tableDesc.getCreateStatement());
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        //Drop all tables and recreate them
        for (TableDescription tableDesc : _tables) {
            // "if exists" lets the upgrade proceed even when a table was never created.
            db.execSQL("drop table if exists " + tableDesc.getTableName());
        }
        // Recreation reuses the same descriptions, so the new schema always matches the current
        // column maps.
        onCreate(db);
    }

    /**
     * Appends one "name type," pair per column-map entry, in the map's iteration order. The
     * deleteCharAt inside the condition removes the final comma. For example, {id: text primary
     * key} renders "create table applicationcaches ( id text primary key );".
     */
    public static String renderCreateTableStatement(TableDescription table) {
        StringBuilder builder = new StringBuilder();
        builder.append("create table ");
        builder.append(table.getTableName());
        builder.append(" ( ");
        Iterator<Map.Entry<String, String>> it = table.getColumns().entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, String> column = (Map.Entry<String, String>) it.next();
            String columnName = column.getKey();
            String columnType = column.getValue();
            builder.append(columnName).append(" ").append(columnType).append(",");
        }
        if (builder.length() > 0 && builder.deleteCharAt(builder.length() - 1).equals(',')) {
            builder.deleteCharAt(builder.length() - 1);
        }
        builder.append(" );");

        return builder.toString();
    }

    public void deleteDatabase(){
        // Removes the whole database file through the Context, using DATABASE_NAME.
        _context.deleteDatabase(DATABASE_NAME);
    }
    public interface QueryCallback<T> {
        public void onResult(T object);
    }
    /**
     * The column map, from name to SQL type, drives both the create statement and the columns a
     * Repository queries. The primary key name is used by delete and findOneById.
     */
    public interface TableDescription{
        public String getTableName();
        public String getCreateStatement();
        public Map<String,String> getColumns();
        public String getPrimaryKeyColumnName();
    }
}
