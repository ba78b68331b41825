/*
 * Maps PDFTextAnnotation objects to and from rows of the annotation table. convert rebuilds a
 * FoxitTextAnnotation from the stored start and end points. It then wraps it as an underline,
 * cross-out or highlight according to selection_mode. Ids and dates go through getOriginal(), and
 * the remaining fields go on the returned object. createSaveValues does the reverse: it requires
 * exactly two selection points and calls getId, so an annotation without an id gets one when it is
 * first saved. create returns null.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Paint;
import android.graphics.PointF;
import android.text.TextUtils;

import com.ralvavan.dp.reader.layoutelements.pdf.annotation.FoxitTextAnnotation;
import com.ralvavan.dp.reader.layoutelements.pdf.annotation.FoxitTextCrossOut;
import com.ralvavan.dp.reader.layoutelements.pdf.annotation.FoxitTextHighlight;
import com.ralvavan.dp.reader.layoutelements.pdf.annotation.FoxitTextUnderline;
import com.ralvavan.dp.reader.layoutelements.pdf.annotation.PDFTextAnnotation;
import com.ralvavan.dp.reader.layoutelements.pdf.customisation.DefaultAnnotationDecorator;
import com.ralvavan.dp.reader.layoutelements.pdf.selection.AnnotationDrawOptions;
import com.ralvavan.dp.reader.model.annotations.AnnotationTypeEnum;
import com.ralvavan.utils.dao.ISqlMapper;

import java.util.UUID;

public class SqlPDFTextAnnotationMapper implements ISqlMapper<PDFTextAnnotation> {


    @Override
    public PDFTextAnnotation create() {
        // Returns null rather than a fresh instance.
        return null;
    }

    @Override
    public PDFTextAnnotation convert(Cursor cursor) {

        // Every column read in this method must be in the cursor's projection, since
        // getColumnIndex returns -1 for an absent column.
        int startXIndex = cursor.getColumnIndex("start_x");
        int startYIndex = cursor.getColumnIndex("start_y");
        int endXIndex = cursor.getColumnIndex("end_x");
        int endYIndex = cursor.getColumnIndex("end_y");

        double startX = cursor.getDouble(startXIndex);
        double startY = cursor.getDouble(startYIndex);
        double endX = cursor.getDouble(endXIndex);
        double endY = cursor.getDouble(endYIndex);

        // Coordinates come back as doubles and are narrowed to float for PointF.
        PointF start = new PointF((float) startX, (float) startY);
        PointF end = new PointF((float) endX, (float) endY);


        PDFTextAnnotation result = new FoxitTextAnnotation(start, end);

        int colorColumn = cursor.getColumnIndex("color");
        int color = cursor.getInt(colorColumn);

        // Only the highlight branch uses these options and the color read above; underline and
        // cross-out take their options from DefaultAnnotationDecorator.
        AnnotationDrawOptions annotationDrawOptions = new AnnotationDrawOptions(0);

        // A value matching none of the checks below keeps the plain FoxitTextAnnotation built from
        // the points.
        int type = cursor.getInt(cursor.getColumnIndex("selection_mode"));
        if (type == AnnotationTypeEnum.UNDERLINE.getValue()) {
            result = new FoxitTextUnderline(result, null, new DefaultAnnotationDecorator().getUnderlineOptions());
        }

        if (type == AnnotationTypeEnum.CROSS_OUT.getValue()) {
            result = new FoxitTextCrossOut(result, null, new DefaultAnnotationDecorator().getCrossOutOptions());
        }

        if (type == AnnotationTypeEnum.HIGHLIGHT.getValue()) {
            annotationDrawOptions.getPaint().setColor(color);
            annotationDrawOptions.getPaint().setStyle(Paint.Style.FILL);
            result = new FoxitTextHighlight(result, null, annotationDrawOptions);
        }

        // Id, user, ref id and dates are set through getOriginal() rather than on the wrapper
        // chosen above.
        String id = cursor.getString(cursor.getColumnIndex("id"));
        result.getOriginal().setId(id);

        String userId = cursor.getString(cursor.getColumnIndex("user_id"));
        result.getOriginal().setUserId(userId);

        // The ref_id column holds the issue id, matching createSaveValues and the refId that the
        // provider puts on reference caches.
        String refId = cursor.getString(cursor.getColumnIndex("ref_id"));
        result.getOriginal().setIssueId(refId);


        int columnIndex = cursor.getColumnIndex("modification_date");
        result.getOriginal().setModificationDate(cursor.getLong(columnIndex));

        columnIndex = cursor.getColumnIndex("creation_date");
        result.getOriginal().setCreationDate(cursor.getLong(columnIndex));

        // Only a stored 1 counts as deleted; createSaveValues writes 1 or 0.
        boolean deleted = cursor.getInt(cursor.getColumnIndex("deleted")) == 1;
        result.isDeleted(deleted);
        // These fields are set on the returned object itself, not through getOriginal().
        result.setPath(cursor.getString(cursor.getColumnIndex("path")));
        result.setMetadata(cursor.getString(cursor.getColumnIndex("metadata")));
        result.setTitle(cursor.getString(cursor.getColumnIndex("title")));
        result.setNote(cursor.getString(cursor.getColumnIndex("note")));
        result.setText(cursor.getString(cursor.getColumnIndex("text")));

        return result;
    }

    @Override
    public ContentValues createSaveValues(PDFTextAnnotation annotation) {

        ContentValues contentValues = new ContentValues();

        // Index 0 is the start and index 1 the end, matching the start_x through end_y columns
        // that convert reads.
        PointF[] pointFs = annotation.getSelectionPoints();

        if (pointFs == null || pointFs.length != 2) {
            throw new IllegalStateException("Annotation can't be saved without ratios");
        }

        // getId can generate a UUID and assign it to the annotation, so building save values may
        // change the annotation.
        contentValues.put("id", getId(annotation));
        contentValues.put("user_id", annotation.getUserId());
        contentValues.put("ref_id", annotation.getIssueId());
        contentValues.put("start_x", pointFs[0].x);
        contentValues.put("start_y", pointFs[0].y);
        contentValues.put("end_x", pointFs[1].x);
        contentValues.put("end_y", pointFs[1].y);
        contentValues.put("creation_date", annotation.getCreationDate());
        contentValues.put("modification_date", annotation.getModificationDate());
        // convert never reads pdf_path back, but getAnnotationForPDF filters on it.
        contentValues.put("pdf_path", annotation.getContext().getPdfPath());
        contentValues.put("deleted", annotation.isDeleted() ? 1 : 0);
        contentValues.put("path", annotation.getPath());
        contentValues.put("title", annotation.getTitle());
        contentValues.put("note", annotation.getNote());
        contentValues.put("metadata", annotation.getMetadata());

        PDFTextAnnotation aPDFTextAnnotation = annotation.getOriginal();
        // Text is written only when the original is a FoxitTextAnnotation, and only its first 250
        // characters are kept. A 400-character text stores characters 0 to 249, while a
        // 10-character text is stored whole.
        if (aPDFTextAnnotation instanceof FoxitTextAnnotation) {
            String text = ((FoxitTextAnnotation) aPDFTextAnnotation).getText();
            String shorterText = text.substring(0, Math.min(250, text.length()));
            contentValues.put("text", shorterText);
        }

        // Color is stored for every type, though convert applies it only to highlights.
        contentValues.put("color", annotation.getColor());

        AnnotationTypeEnum type = AnnotationTypeEnum.HIGHLIGHT;
        // Stores the enum's numeric value, which convert compares against the AnnotationTypeEnum
        // values.
        contentValues.put("selection_mode", annotation.getType().getValue());

        return contentValues;
    }

    @Override
    public String getId(PDFTextAnnotation data) {
        String uuid = null;
        if (data != null && data.getOriginal() != null) {
            uuid = data.getOriginal().getId();

            if (TextUtils.isEmpty(uuid)) {
                uuid = UUID.randomUUID().toString();
                data.getOriginal().setId(uuid);
            }

        }
        return uuid;
    }

}
