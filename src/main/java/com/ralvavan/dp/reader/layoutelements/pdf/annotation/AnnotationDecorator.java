/*
 * Base of a decorator chain around an Annotation, where the wrapped annotation may itself be
 * another decorator. Most getters delegate inward when there is a wrapped annotation and fall back
 * to this object's own fields otherwise. Most setters write both, so the local copy matches
 * whatever was last set. Type, draw options and the UI-thread flag are read from the decorator
 * itself, and colour lives in the draw options' paint. Class-based lookups (has, get,
 * getDecorator, remove) walk the chain from the outermost link inward.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.annotation;

import android.graphics.Canvas;
import android.graphics.PointF;
import android.text.TextUtils;

import com.ralvavan.dp.reader.layoutelements.pdf.selection.AnnotationDrawOptions;
import com.ralvavan.dp.reader.model.annotations.AnnotationTypeEnum;
import com.ralvavan.dp.reader.model.annotations.IAnnotation;
import com.ralvavan.dp.reader.model.locations.ReaderLocation;

import java.util.ArrayList;
import java.util.List;

/**
 * Mother class of IAnnotation decorators
 */
@SuppressWarnings("unused")
public abstract class AnnotationDecorator<T extends Annotation> implements Annotation {

    /**
     * The wrapped annotation; when null the decorator stands alone and getters answer from local
     * fields or fixed defaults such as null or -1.
     */
    protected T _annotation;
    protected AnnotationDrawOptions _option;
    /**
     * False until allowUIThreadComputing is called; the setter also forwards inward, but the
     * getter reads only this flag.
     */
    protected boolean _allowUIThreadComputing;
    /**
     * The Issue ID of the current annotation.
     */
    protected String _refId;
    /**
     * The user ID of the current annotation.
     */
    protected String _userId;
    /**
     * The id of the current annotation.
     */
    protected String _id;
    protected AnnotationTypeEnum _type;

    /**
     * Built lazily from _path by getLocation when there is no wrapped annotation, and cleared by
     * setPath when the path changes.
     */
    protected ReaderLocation _readerLocation;
    protected String _annotationId;

    /**
     * Defaults to the construction time in milliseconds.
     */
    protected long _creationDate = System.currentTimeMillis();
    protected long _modificationDate;

    private boolean _isDeleted;
    private String _path;
    private String _metadata;

    /**
     * The type is pushed into the wrapped annotation so the inner link reports the same type as
     * this decorator.
     */
    public AnnotationDecorator(T annotation, AnnotationDrawOptions drawOption, AnnotationTypeEnum type) {
        _annotation = annotation;
        if (_annotation != null) {
            _annotation.setType(type);
        }
        _type = type;
        _option = drawOption;
        _allowUIThreadComputing = false;
    }

    @Override
    public String getUserId() {
        return _annotation != null ? _annotation.getUserId() : _userId;
    }

    @Override
    public void setUserId(String userId) {
        if (_annotation != null) {
            _annotation.setUserId(userId);
        }
        _userId = userId;
    }

    @Override
    public String getIssueId() {
        return _annotation != null ? _annotation.getIssueId() : _refId;
    }

    @Override
    public void setIssueId(String issueId) {
        if (_annotation != null) {
            _annotation.setIssueId(issueId);
        }
        _refId = issueId;
    }

    @Override
    public boolean has(Class clazz) {
        // True if this link or any link further in is an instance of clazz.
        return clazz.isInstance(this) || (_annotation != null && _annotation.has(clazz));
    }

    @Override
    public void draw(Canvas canvas) {
        if (_annotation != null) {
            _annotation.draw(canvas);
        }
    }

    /**
     * Builds the list innermost first, with each link appending itself. For example, A wrapping B
     * wrapping a base whose list is null gives [B, A].
     */
    @Override
    public List<AnnotationDecorator> getDecorationList() {
        List<AnnotationDecorator> toReturn = null;

        if (_annotation != null) {
            toReturn = _annotation.getDecorationList();
        }

        if (toReturn == null) {
            toReturn = new ArrayList<AnnotationDecorator>();
        }

        // Appends to the list returned by the inner link rather than to a new one.
        toReturn.add(this);

        return toReturn;
    }

    public AnnotationDrawOptions getDrawOption() {
        return _option;
    }

    /**
     * Final, so subclasses cannot change it; the wrapped annotation's id wins over the local _id.
     */
    @Override
    public final String getId() {
        return _annotation != null ? _annotation.getId() : _id;
    }

    /**
     * Uses the id of the chain's original annotation when one exists; otherwise uses the value
     * given to setAnnotationId.
     */
    public String getAnnotationId() {
        return getOriginal() != null ? getOriginal().getId() : _annotationId;
    }

    public void setAnnotationId(String annotationId) {
        _annotationId = annotationId;
    }

    /**
     * Replaces the inner link without pushing the type or any local values into it.
     */
    public void setAnnotation(T annotation) {
        _annotation = annotation;
    }

    @Override
    public Annotation getOriginal() {
        return _annotation != null ? _annotation.getOriginal() : null;
    }

    /**
     * Returns the outermost link that is an instance of clazz, or null if no link matches.
     */
    @Override
    public <A extends AnnotationDecorator> A getDecorator(Class<A> clazz) {

        A toReturn = null;

        if (clazz.isInstance(this)) {
            toReturn = clazz.cast(this);
        } else if (_annotation != null) {
            toReturn = _annotation.getDecorator(clazz);
        }

        return toReturn;
    }

    public T getDecoratedAnnotation() {
        return _annotation;
    }

    @Override
    public <A extends Annotation> A get(Class<A> clazz) {
        A toReturn = null;

        if (clazz.isInstance(this)) {
            toReturn = clazz.cast(this);
        } else if (_annotation != null) {
            toReturn = _annotation.get(clazz);
        }

        return toReturn;
    }

    /**
     * Strips only the outermost matching decorator. If this link matches, the inner annotation is
     * returned and the caller must keep that in place of this one. Otherwise the inner chain is
     * relinked and this is returned.
     */
    @Override
    public Annotation remove(Class<? extends AnnotationDecorator> clazz) {
        Annotation toReturn = this;

        if (clazz.isInstance(this)) {
            toReturn = _annotation;
        } else if (_annotation != null) {
            try {
                _annotation = (T) _annotation.remove(clazz);
            } catch(ClassCastException e) {}
        }

        return toReturn;
    }

    @Override
    public void setId(String id) {
        if (_annotation != null) {
            _annotation.setId(id);
        }
        _id = id;
    }

    @Override
    public void allowUIThreadComputing(boolean allowUIThreadComputing) {
        if (_annotation != null) {
            _annotation.allowUIThreadComputing(allowUIThreadComputing);
        }
        _allowUIThreadComputing = allowUIThreadComputing;
    }

    /**
     * Reads only this decorator's flag, never the wrapped annotation's.
     */
    @Override
    public boolean isUIThreadComputingAllowed() {
        return _allowUIThreadComputing;
    }

    /**
     * A standalone decorator always counts as valid.
     */
    @Override
    public boolean isValid() {
        return _annotation != null ? _annotation.isValid() : true;
    }

    @Override
    public PointF[] getPositions() {
        return _annotation != null ? _annotation.getPositions() : null;
    }

    @Override
    public PointF[] getSelectionPoints() {
        return _annotation != null ? _annotation.getSelectionPoints() : null;
    }

    @Override
    public void setModificationDate(Long modificationDate) {
        if (_annotation != null) {
            _annotation.setModificationDate(modificationDate);
        }
        _modificationDate = modificationDate;
    }

    @Override
    public void setCreationDate(Long creationDate) {
        if (_annotation != null) {
            _annotation.setCreationDate(creationDate);
        }
        _creationDate = creationDate;
    }

    /**
     * Without a wrapped annotation this returns -1, not the local _modificationDate.
     */
    @Override
    public Long getModificationDate() {
        return _annotation != null ? _annotation.getModificationDate() : -1l;
    }

    @Override
    public Long getCreationDate() {
        return _annotation != null ? _annotation.getCreationDate() : -1l;
    }

    @Override
    public boolean isDeleted() {
        return _annotation != null ? _annotation.isDeleted() : _isDeleted;
    }

    @Override
    public void isDeleted(boolean isDeleted) {
        if (_annotation != null) {
            _annotation.isDeleted(isDeleted);
        }
        _isDeleted = isDeleted;
    }

    @Override
    public String getPath() {
        return _annotation != null ? _annotation.getPath() : _path;
    }

    /**
     * For a standalone decorator, a change of path drops the cached location so getLocation
     * rebuilds it. For example, "a" then "b" clears the cache, while "a" then "a" keeps it.
     */
    @Override
    public void setPath(String path) {
        if (_annotation != null) {
            _annotation.setPath(path);
        } else {

            if ((_path == null) || (!_path.equals(path))) {
                _readerLocation = null;
            }
        }
        _path = path;
    }

    @Override
    public String getMetadata() {
        return _annotation != null ? _annotation.getMetadata() : _metadata;
    }

    @Override
    public void setMetadata(String metadata) {
        if (_annotation != null) {
            _annotation.setMetadata(metadata);
        }
        _metadata = metadata;
    }

    /**
     * Two annotations are equal when they are the same object, or when this id is non-empty and
     * equals the other IAnnotation's id.
     */
    @Override
    public boolean equals(Object o) {
        // default check : same
        boolean equals = super.equals(o);

        // try to check if same id
        if (!equals && o instanceof IAnnotation && !TextUtils.isEmpty(getId())) {
            equals = getId().equals(((IAnnotation) o).getId());
        }

        return equals;
    }

    @Override
    public void setType(AnnotationTypeEnum type) {
        _type = type;
    }

    @Override
    public AnnotationTypeEnum getType() {
        return _type;
    }

    /**
     * The colour is stored in the draw options' Paint, so anything sharing that Paint sees the
     * change.
     */
    @Override
    public int getColor() {
        return getDrawOption().getPaint().getColor();
    }

    @Override
    public void setColor(int color) {
        getDrawOption().getPaint().setColor(color);
    }

    /**
     * With no wrapped annotation, the location is created once from _path with -1 and cached. It
     * stays null while the path is empty and nothing is cached.
     */
    @Override
    public ReaderLocation getLocation() {
        ReaderLocation toReturn;
        if (_annotation != null) {
            toReturn = _annotation.getLocation();
        } else {
            if ((_readerLocation == null) && (!TextUtils.isEmpty(_path))) {
                _readerLocation = ReaderLocation.createReaderLocation(-1);
                _readerLocation.setLocation(_path);
            }
            toReturn = _readerLocation;
        }
        return toReturn;
    }

    /**
     * Note, title, text and selection points have no local copy: without a wrapped annotation
     * setters do nothing and getters return null.
     */
    @Override
    public void setNote(String note) {
        if (_annotation != null) {
            _annotation.setNote(note);
        }
    }

    @Override
    public String getNote() {
        return _annotation != null ? _annotation.getNote() : null;
    }

    @Override
    public void setTitle(String title) {
        if (_annotation != null) {
            _annotation.setTitle(title);
        }
    }

    @Override
    public String getTitle() {
        return _annotation != null ? _annotation.getTitle() : null;
    }

    @Override
    public String getText() {
        return _annotation != null ? _annotation.getText() : null;
    }

    @Override
    public void setSelectionPoints(PointF[] selectionPoints) {
        if (_annotation != null) {
            _annotation.setSelectionPoints(selectionPoints);
        }
    }

    @Override
    public void setText(String text) {
        if (_annotation != null) {
            _annotation.setText(text);
        }
    }
}
