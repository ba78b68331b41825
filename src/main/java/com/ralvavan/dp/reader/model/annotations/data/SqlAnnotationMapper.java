/*
 * Maps annotation records between SQLite rows and IAnnotation objects. convert reads one cursor
 * row into a fresh Annotation, createSaveValues flattens an annotation into ContentValues keyed by
 * column name, and getId supplies the row key. The selection is stored as four coordinate columns
 * for a start point and an end point, and the type is stored as the integer in selection_mode.
 * Because createSaveValues asks getId for the key, saving an annotation that has no id gives it a
 * random UUID that stays on the object, so later saves reuse the same key.
 */
package com.ralvavan.dp.reader.model.annotations.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.PointF;
import android.text.TextUtils;

import com.ralvavan.dp.reader.model.annotations.Annotation;
import com.ralvavan.dp.reader.model.annotations.AnnotationTypeEnum;
import com.ralvavan.dp.reader.model.annotations.IAnnotation;
import com.ralvavan.utils.dao.ISqlMapper;

import java.util.UUID;

/**
 * Sql mapper for {@link IAnnotation}
 */
public class SqlAnnotationMapper implements ISqlMapper<IAnnotation> {

	/**
	 * Reads the current row only; the caller positions the cursor first. Column indexes are looked
	 * up by name on each call, so the column order of the query does not matter.
	 */
	@Override
	public IAnnotation convert(Cursor cursor) {
		int startCursorPosX = cursor.getColumnIndex("start_x");
		int startCursorPosY = cursor.getColumnIndex("start_y");
		int endCursorPosX = cursor.getColumnIndex("end_x");
		int endCursorPosY = cursor.getColumnIndex("end_y");

		// Coordinates are read as doubles and narrowed to float for PointF, so a stored 12.5 comes
		// back as 12.5f, while values that need more precision than a float lose digits.
		double startPosX = cursor.getDouble(startCursorPosX);
		double startPosY = cursor.getDouble(startCursorPosY);
		double endPosX = cursor.getDouble(endCursorPosX);
		double endPosY = cursor.getDouble(endCursorPosY);

		PointF posStart = new PointF((float) startPosX, (float) startPosY);
		PointF posEnd = new PointF((float) endPosX, (float) endPosY);

		// create() returns a new Annotation, so each converted row yields its own object.
		IAnnotation result = create();
		// fromInt turns the stored integer back into the enum whose getValue() createSaveValues
		// wrote.
		result.setType(AnnotationTypeEnum.fromInt(cursor.getInt(cursor.getColumnIndex("selection_mode"))));
		result.setSelectionPoints(new PointF[]{posStart, posEnd});
		result.setColor(cursor.getInt(cursor.getColumnIndex("color")));
		result.setId(cursor.getString(cursor.getColumnIndex("id")));
		result.setModificationDate(cursor.getLong(cursor.getColumnIndex("modification_date")));
		result.setCreationDate(cursor.getLong(cursor.getColumnIndex("creation_date")));
		result.setUserId(cursor.getString(cursor.getColumnIndex("user_id")));
		result.setIssueId(cursor.getString(cursor.getColumnIndex("ref_id")));
		// Only a stored 1 counts as deleted; 0, 2 or any other integer reads as not deleted.
		result.isDeleted(cursor.getInt(cursor.getColumnIndex("deleted")) != 1 ? false : true);
		result.setPath(cursor.getString(cursor.getColumnIndex("path")));
		result.setText(cursor.getString(cursor.getColumnIndex("text")));
		result.setMetadata(cursor.getString(cursor.getColumnIndex("metadata")));
		result.setText(cursor.getString(cursor.getColumnIndex("text")));
        result.setNote(cursor.getString(cursor.getColumnIndex("note")));
        result.setTitle(cursor.getString(cursor.getColumnIndex("title")));

		return result;
	}

	@Override
	public IAnnotation create() {
		return new Annotation();
	}

	/**
	 * Builds the column values for an insert or update. Calling it can change the object, because
	 * getId writes a generated id back when none is set.
	 */
	@Override
	public ContentValues createSaveValues(IAnnotation object) {
		ContentValues values = new ContentValues();

		PointF[] selectionPoints = object.getSelectionPoints();

		values.put("id", getId(object));
		values.put("user_id", object.getUserId());
		values.put("ref_id", object.getIssueId());
		// The four coordinate columns are put only when exactly two points exist. With null or any
		// other count they are left out of the values, so an update keeps the coordinates the row
		// already has.
		if (selectionPoints != null && selectionPoints.length == 2) {
            values.put("start_x", selectionPoints[0].x);
            values.put("start_y", selectionPoints[0].y);
            values.put("end_x", selectionPoints[1].x);
            values.put("end_y", selectionPoints[1].y);
        }
		values.put("creation_date", object.getCreationDate());
		values.put("modification_date", object.getModificationDate());
		// convert reads this column back as an integer and treats only 1 as true, the value SQLite
		// stores for true.
		values.put("deleted", object.isDeleted());
		values.put("path", object.getPath());
        values.put("title", object.getTitle());
        values.put("note", object.getNote());
		values.put("color", object.getColor());
		values.put("metadata", object.getMetadata());
		// getType() must not be null here, since getValue() is called on it directly.
		values.put("selection_mode", object.getType().getValue());
		values.put("text", object.getText());
		values.put("text", object.getText());

		return values;
	}

	@Override
	public String getId(IAnnotation object) {
		String id = object.getId();
		// Keeps an existing non-empty id. For null or "" it creates a random UUID string, stores
		// it on the object and returns it, so the same key comes back on later calls.
		if(TextUtils.isEmpty(id)) {
			id = UUID.randomUUID().toString();
			object.setId(id);
		}
		return id;
	}
}
