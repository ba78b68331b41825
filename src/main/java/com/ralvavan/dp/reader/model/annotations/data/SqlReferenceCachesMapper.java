/*
 * Maps reference-cache records to and from SQLite rows. Unlike the application-cache mapper,
 * app_id, user_id and ref_id are stored as their own columns, and convert reads them from those
 * columns rather than from the id. The id column is built by getId from the app id and user id
 * alone.
 */
package com.ralvavan.dp.reader.model.annotations.data;

import android.content.ContentValues;
import android.database.Cursor;

import com.ralvavan.dp.reader.model.annotations.IReferenceCaches;
import com.ralvavan.dp.reader.model.annotations.ReferenceCaches;
import com.ralvavan.utils.dao.ISqlMapper;

/**
 * Sql mapper for {@link IReferenceCaches}
 */
public class SqlReferenceCachesMapper implements ISqlMapper<IReferenceCaches> {

	/**
	 * Reads the current cursor row into a new ReferenceCaches. The id column is not read, since
	 * the separate columns carry the same values.
	 */
	@Override
	public IReferenceCaches convert(Cursor cursor) {
		IReferenceCaches result = new ReferenceCaches();

		result.setAppId(cursor.getString(cursor.getColumnIndex("app_id")));
		result.setUserId(cursor.getString(cursor.getColumnIndex("user_id")));
		result.setRefId(cursor.getString(cursor.getColumnIndex("ref_id")));
		result.setModificationDate(cursor.getLong(cursor.getColumnIndex("modification_date")));

		return result;
	}

	@Override
	public IReferenceCaches create() {
		return new ReferenceCaches();
	}

	@Override
	public ContentValues createSaveValues(IReferenceCaches object) {
		ContentValues values = new ContentValues();

		values.put("id", getId(object));
		values.put("app_id", object.getAppId());
		values.put("user_id", object.getUserId());
		values.put("ref_id", object.getRefId());
		values.put("modification_date", object.getModificationDate());

		return values;
	}

	@Override
	public String getId(IReferenceCaches object) {
		// The key ignores refId. Records with the same app and user ids but different ref ids get
		// the same id, for example both "app#u1".
		return object.getAppId()+"#"+object.getUserId();
	}
}
