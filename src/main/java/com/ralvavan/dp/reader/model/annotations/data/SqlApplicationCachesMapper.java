/*
 * Maps per-application, per-user synchronization records to and from SQLite rows. The row key
 * packs the app id and the user id into one string joined by '#'. convert splits that key to
 * restore both fields, so the table needs only the id and synchronization_date columns.
 */
package com.ralvavan.dp.reader.model.annotations.data;

import android.content.ContentValues;
import android.database.Cursor;

import com.ralvavan.dp.reader.model.annotations.IApplicationCaches;
import com.ralvavan.utils.dao.ISqlMapper;

/**
 * Sql mapper for {@link IApplicationCaches}
 */
public class SqlApplicationCachesMapper implements ISqlMapper<IApplicationCaches> {

    /**
     * The app and user ids are read back from the row's id (see getId).
     */
    @Override
    public IApplicationCaches convert(Cursor cursor) {
        IApplicationCaches result = new ApplicationCaches() {
        };

        // Splits at the first '#' only (limit 2): "app#user#x" gives appId "app" and userId
        // "user#x". The stored id must contain a '#'; otherwise ids has a single element and
        // ids[1] throws.
        String[] ids = cursor.getString(cursor.getColumnIndex("id")).split("#", 2);
        result.setAppId(ids[0]);
        result.setUserId(ids[1]);
        result.setSynchronizationDate(cursor.getLong(cursor.getColumnIndex("synchronization_date")));
        return result;
    }

    @Override
    public IApplicationCaches create() {
        return new ApplicationCaches();
    }

    @Override
    public ContentValues createSaveValues(IApplicationCaches object) {
        ContentValues values = new ContentValues();

        // Only the key and the date are written; the app and user ids are carried inside the key.
        values.put("id", getId(object));
        values.put("synchronization_date", object.getSynchronizationDate());

        return values;
    }

    @Override
    public String getId(IApplicationCaches object) {
        // Example: appId "reader" and userId "42" give the key "reader#42". An app id that itself
        // contains '#' would not split back into the same pair in convert.
        return object.getAppId()+"#"+object.getUserId();
    }
}
