/*
 * Mutable IAnnotation holding one user annotation: its type, color, two selection points, text,
 * note, title, reference path, metadata, ids, deleted flag and timestamps. The reference path also
 * serves as the source of a ReaderLocation that getLocation builds on first use and then caches.
 * Equality is decided by a non-null id, so two separate objects carrying the same id compare
 * equal.
 */
package com.ralvavan.dp.reader.model.annotations;

import android.graphics.PointF;
import android.text.TextUtils;

import com.ralvavan.dp.reader.model.locations.ReaderLocation;

public class Annotation implements IAnnotation {

    protected AnnotationTypeEnum _type;

    protected String _userId;

    protected String _issueId;

    private int _color;

    protected String _note;

    /**
     * Starts as two points at (0,0), so the getter never returns null unless setSelectionPoints
     * passes null.
     */
    protected PointF[] _selectionPoints = new PointF[] { new PointF(), new PointF() };

    protected String _title;

    protected String _reference;

    protected String _text;

    protected String _metadata;

    /**
     * Read by isDeleted() and written by the overloaded isDeleted(boolean).
     */
    protected boolean _isDeleted;

    protected String _id;

    /**
     * Cache filled from _reference by getLocation; nothing else in this class writes it.
     */
    private ReaderLocation _readerLocation;

    /**
     * Boxed so an unset timestamp stays null rather than 0.
     */
    protected Long _creationDate;

    protected Long _modificationDate;

    public Annotation(){
    }

    public Annotation(AnnotationTypeEnum type) {
        this._type = type;
    }

    @Override
    public AnnotationTypeEnum getType() {
        return _type;
    }

    @Override
    public void setType(AnnotationTypeEnum type) {
        _type = type;
    }

    @Override
    public int getColor() {
        return _color;
    }

    @Override
    public void setColor(int color) {
        this._color = color;
    }

    @Override
    public PointF[] getSelectionPoints() {
        // Returns the held array itself, so changing its points changes this annotation.
        return _selectionPoints;
    }

    @Override
    public void setSelectionPoints(PointF[] points) {
        // Keeps the caller's array reference as is.
        _selectionPoints = points;
    }

    @Override
    public void setText(String annotationText) {
        this._text = annotationText;
    }

    @Override
    public String getText() {
        return _text;
    }

    @Override
    public void setNote(String annotationNote) {
        this._note = annotationNote;
    }

    @Override
    public String getPath() {
        return _reference;
    }

    @Override
    public ReaderLocation getLocation() {
        // Builds only when nothing is cached and the reference is non-empty. After the first
        // build, setPath does not rebuild it, so the location reflects the reference present at
        // that call. With a null or empty reference the result is null.
        if (_readerLocation == null && !TextUtils.isEmpty(_reference)){
            _readerLocation = ReaderLocation.createReaderLocation(-1);
            _readerLocation.setLocation(_reference);
        }
        return _readerLocation;
    }

    @Override
    public void setPath(String reference) {
        _reference = reference;
    }

    @Override
    public String getTitle() {
        return _title;
    }

    @Override
    public void setTitle(String title) {
        _title = title;
    }

    @Override
    public boolean isDeleted() {
        return _isDeleted;
    }

    @Override
    public void isDeleted(boolean isDeleted) {
        // Setter overload of isDeleted; it only changes the flag.
        _isDeleted = isDeleted;
    }

    @Override
    public void setMetadata(String metadata) {
        _metadata = metadata;
    }

    /**
     * Two annotations match when they are the same object or share a non-null id.
     */
    @Override
    public boolean equals(Object obj) {
        // Object.equals, so true only for the same instance.
        boolean defaultEquals = super.equals(obj);
        if (!defaultEquals){
            if (obj instanceof IAnnotation){
                // An id compared against a null id, or two null ids, gives false. Two instances
                // with id "a" give true, and any non-IAnnotation object falls through to false.
                return getId() != null && getId().equals(((IAnnotation) obj).getId());
            }
        }
        return defaultEquals;
    }

    @Override
    public String getMetadata() {
        return _metadata;
    }

    @Override
    public String getUserId() {
        return _userId;
    }

    @Override
    public void setUserId(String userId) {
        _userId = userId;
    }

    @Override
    public String getIssueId() {
        return _issueId;
    }

    @Override
    public void setIssueId(String issueId) {
        _issueId = issueId;
    }

    @Override
    public String getId() {
        return _id;
    }

    @Override
    public void setId(String annotationID) {
        _id = annotationID;
    }

    @Override
    public Long getCreationDate() {
        return _creationDate;
    }

    @Override
    public void setCreationDate(Long annotationCreation) {
        _creationDate = annotationCreation;
    }

    @Override
    public Long getModificationDate() {
        return _modificationDate;
    }

    @Override
    public void setModificationDate(Long annotationModified) {
        _modificationDate = annotationModified;
    }

    @Override
    public String getNote() {
        return _note;
    }
}
