/*
 * Holds one text annotation on a PDF page: its excerpt, bookkeeping fields and the geometry needed
 * to draw it, at the end of a decorator chain. Geometry is derived lazily: getEnclosingRects first
 * uses _cache, then rescales stored _ratios to the context bounds, and only then asks the helper.
 * Two selection points are kept as ratios twice, once with y flipped (pdfRelativePosition) and
 * once top-left based (deviceRelativePositions), and getPositions scales the latter to context
 * pixels. Every helper call is bracketed by pushContext and popContext and goes through
 * canUseHelper, which keeps work off the main thread unless allowed. setContext drops only pixel
 * caches, while update resets excerpt-derived state and positions.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.annotation;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Looper;
import android.text.TextUtils;

import com.ralvavan.dp.reader.layoutelements.pdf.selection.DisplayContext;
import com.ralvavan.dp.reader.layoutelements.pdf.selection.PDFTextHelper;
import com.ralvavan.dp.reader.layoutelements.pdf.selection.TextExcerpt;
import com.ralvavan.dp.reader.model.annotations.AnnotationTypeEnum;
import com.ralvavan.dp.reader.model.annotations.IAnnotation;
import com.ralvavan.dp.reader.model.locations.ReaderLocation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

public class FoxitTextAnnotation implements PDFTextAnnotation {

    private String _id;

    private DisplayContext _context;
    private TextExcerpt _excerpt;
    private PDFTextHelper _helper;
    private String _userId;
    private String _issueId;
    /**
     * Defaults to the construction time; the modification date starts at zero.
     */
    private long _creationDate = System.currentTimeMillis();
    private long _modificationDate;
    private boolean _isDeleted;
    private boolean _allowUIThreadComputing;
    private AnnotationTypeEnum _type;
    private int _color;
    private String _note;
    private String _path;
    private String _title;
    private String _metadata;
    private ReaderLocation _readerLocation;
    /**
     * Rectangles in context pixels; cleared whenever the context changes.
     */
    private AtomicReference<RectF[]> _cache;
    /**
     * The same rectangles as ratios of the context bounds, so they can be rescaled without the
     * helper after a resize.
     */
    private AtomicReference<RectF[]> _ratios;

    private String _text;

    /**
     * Selection points as ratios whose y has been flipped by getFromNewPerspective; these are what
     * getSelectionPoints returns and setSelectionPoints stores.
     */
    private RelativePosition pdfRelativePosition;
    /**
     * The same points with y back in top-left orientation, scaled to pixels by getPositions.
     */
    private RelativePosition deviceRelativePositions;

    public FoxitTextAnnotation(TextExcerpt excerpt, DisplayContext context, PDFTextHelper helper) {
        init(excerpt, context, helper);
    }

    /**
     * Builds an annotation from two selection points alone; with no context or helper, the excerpt
     * extraction below yields null unless both are supplied later.
     */
    public FoxitTextAnnotation(PointF firstPoint, PointF secondPoint) {
        this(null, null, null); //we will computing position only from view perspective

        //set the selection point
        pdfRelativePosition.setRelativePositions(new PointF[]{firstPoint, secondPoint});
        // Flipping y again turns the given points into device ratios, since getFromNewPerspective
        // with origin y 1 maps y to 1 minus y.
        deviceRelativePositions.setRelativePositions(new PointF[] {
                getFromNewPerspective(pdfRelativePosition.getRelativePositions()[0], getOriginTranslation(true)),
                getFromNewPerspective(pdfRelativePosition.getRelativePositions()[1], getOriginTranslation(true))
        });

        //set the excerpt
        _excerpt = extractExcerpt();

    }

    private void init(TextExcerpt excerpt, DisplayContext context, PDFTextHelper helper) {
        _context = context;
        _excerpt = excerpt;
        _helper = helper;
        // Each instance gets a random identity; setId replaces it, as deepCopy does to keep the
        // original identity.
        _id = UUID.randomUUID().toString();
        _allowUIThreadComputing = false;
        _cache = new AtomicReference<RectF[]>(null);
        _ratios = new AtomicReference<RectF[]>(null);


        //default mode
        pdfRelativePosition = new RelativePosition(2);
        deviceRelativePositions = new RelativePosition(2);
    }

    @Override
    public void update(TextExcerpt excerpt, DisplayContext context) {
        this._excerpt = excerpt;
        this._context = context;
        _cache.set(null);
        _ratios.set(null);
        // Positions came from the old excerpt, so both sets are dropped and getPositions rebuilds
        // them from the new excerpt.
        pdfRelativePosition.reset();
        deviceRelativePositions.reset();
    }

    @Override
    public TextExcerpt getExcerpt() {
        return _excerpt;
    }

    @Override
    public void setContext(DisplayContext context) {
        this._context = context;
        // Ratios are kept, so getEnclosingRects can rescale them to the new bounds without using
        // the helper.
        _cache.set(null);
    }

    @Override
    public DisplayContext getContext() {
        return _context;
    }

    @Override
    public boolean compute(boolean reset) {
        // Returns true only when both rectangles and pixel positions can be produced for the
        // current context and excerpt.
        if (reset) {
            _cache.set(null);
        }
        return getEnclosingRects() != null && getPositions() != null;
    }

    @Override
    public List<AnnotationDecorator> getDecorationList() {
        return new ArrayList<AnnotationDecorator>();
    }

    @Override
    public String getId() {
        return _id;
	}

    @Override
	public String getUserId()
	{
		return _userId;
	}
	@Override
	public void setUserId(String userId)
	{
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
	public Long getCreationDate() {
		return _creationDate;
	}
	@Override
	public void setCreationDate(Long creationDate) {
		this._creationDate = creationDate;
	}
	@Override
	public Long getModificationDate() {
		return _modificationDate;
	}
	@Override
	public void setModificationDate(Long modificationDate) {
		this._modificationDate = modificationDate;
	}
	@Override
	public boolean isDeleted() {
		return _isDeleted;
	}
	@Override
	public void isDeleted(boolean isDeleted) {
		this._isDeleted = isDeleted;
	}

    @Override
    public String getPath() {
        return _path;
    }

    @Override
    public ReaderLocation getLocation() {
        // The location is built on first use and reused until setPath gives a different path.
        if (_readerLocation == null && !TextUtils.isEmpty(_path)) {
            _readerLocation = ReaderLocation.createReaderLocation(-1);
            _readerLocation.setLocation(_path);
        }

        return _readerLocation;
    }

    @Override
    public void setPath(String path) {
        if (_path == null || !_path.equals(path)) {
            _path = path;
            _readerLocation = null;
        }
    }

    @Override
    public void setMetadata(String metadata) {
        _metadata = metadata;
    }

    @Override
    public String getMetadata() {
        return _metadata;
    }

    @Override
    public long getOrderingPosition() {
        return 0;
    }

    @Override
    public PDFTextAnnotation getOriginal() {
        return this;
    }

    @Override
    public void setHelper(PDFTextHelper helper) {
        this._helper = helper;

        // Refreshes the excerpt text from the new helper under this annotation's context; nothing
        // is read when the excerpt is missing or invalid.
        if (isValid()) {
            helper.pushContext(_context);
            getExcerpt().setExcerpt(helper.getText(getExcerpt().getStartIndex(), getExcerpt().getLength()));
            helper.popContext();
        }
    }

    @Override
    public PDFTextAnnotation remove(Class<? extends AnnotationDecorator> pdfTextAnnotationDecoratorClass) {
        return this;
    }

    /**
     * As the innermost element of a decorator chain, only its own class matches here, and
     * getDecorated returns null.
     */
    @Override
    public <T extends Annotation> T get(Class<T> annotationClass) {

        if (annotationClass == FoxitTextAnnotation.class) {
            return (T)this;
        }

        return null;
    }

    @Override
    public <T extends AnnotationDecorator> T getDecorator(Class<T> annotationDecoratorClass) {
        return null;
    }

    @Override
    public void draw(Canvas canvas) {
        //do nothing
    }

    @Override
    public boolean has(Class pdfTextAnnotationDecoratorClass) {
        return pdfTextAnnotationDecoratorClass == FoxitTextAnnotation.class;
    }

    @Override
    public RectF[] getEnclosingRects() {
        // Lookup order is pixel cache, then stored ratios rescaled to the current bounds, then a
        // full computation by the helper.
        if (_cache.get() != null) {
            return _cache.get();
        }
        if (_ratios.get() != null) {
            RectF[] rectsFromRatios = AnnotationDrawingHelper.getRectFromRatios(getContext().getBounds(), _ratios.get());
            _cache.set(rectsFromRatios);
        } else {
            prepareFromHelper();
        }

        return _cache.get();
    }

    private void prepareFromHelper() {
        // An annotation built from points has no excerpt yet, so one is derived from the positions
        // before rectangles are requested.
        if (!isValid()) {
            _excerpt = extractExcerpt();
        }

        if (isValid()) {
            if (canUseHelper()) {
                //extract the rectf
                _helper.pushContext(_context);
                _cache.set(_helper.getExcerptSurroundingRectF(_excerpt));
                _helper.popContext();
                if (_cache.get() != null) {
                    //extract the ratio
                    _ratios.set(AnnotationDrawingHelper.getRatiosFrom(getContext().getBounds(), _cache.get()));
                }
            }
        }
    }

    private TextExcerpt extractExcerpt() {
        //check if we have the two point
        PointF[] positions = getPositions();
        // Needs both points and a usable helper; otherwise no excerpt is produced.
        if (positions != null && positions.length == 2 && canUseHelper()) {
            _helper.pushContext(_context);
            TextExcerpt excerpt = _helper.getExcerpt(positions[0], positions[1]);
            _helper.popContext();
            return excerpt;
        }
        return null;
    }

    private PointF getScaledPosition(PointF orignal, DisplayContext context) {
        return new PointF(orignal.x * context.getWidth(), orignal.y * context.getHeight());
    }

    private boolean canUseHelper() {
        // True when computation is off the main thread, or on it only after
        // allowUIThreadComputing(true), and the helper exists and is ready for this context.
        return (isUIThreadComputingAllowed() || !Looper.getMainLooper().equals(Looper.myLooper())) && _helper != null && _helper.isReady(_context);
    }

    @Override
    public PDFTextAnnotation getDecorated() {
        return null;
    }

    @Override
    public void setId(String id) {
        _id = id;
    }

    @Override
    public FoxitTextAnnotation deepCopy() {
        // Copies excerpt, rectangle and ratio arrays and the identity fields; the array copies
        // hold the same RectF objects as the original, and type, color, note, path and positions
        // are not carried over.
        TextExcerpt excerpt = getExcerpt() != null ? getExcerpt().copy() : null;
        FoxitTextAnnotation copy = new FoxitTextAnnotation(excerpt, getContext(), _helper);

        if (_cache.get() != null) copy._cache.set(Arrays.copyOf(_cache.get(), _cache.get().length));
        if (_ratios.get() != null) copy._ratios.set(Arrays.copyOf(_ratios.get(), _ratios.get().length));

        copy.setId(getId());
        copy.setIssueId(getIssueId());
        copy.setUserId(getUserId());
        copy.setCreationDate(getCreationDate());
        copy.setModificationDate(getModificationDate());

        return copy;
    }

    @Override
    public void allowUIThreadComputing(boolean allow) {
        _allowUIThreadComputing = allow;
    }

    @Override
    public boolean isUIThreadComputingAllowed() {
        return _allowUIThreadComputing;
    }

    @Override
    public boolean isValid() {
        return getExcerpt() != null && getExcerpt().isValid();
    }

    @Override
    public AnnotationTypeEnum getType() {
        return _type;
    }

    @Override
    public void setType(AnnotationTypeEnum type) {
        this._type = type;
    }

    @Override
    public int getColor() {
        return _color;
    }

    @Override
    public void setColor(int color) {
        _color = color;
    }

    @Override
    public PointF[] getPositions() {
        if (_context != null)
        {
            // Device positions are derived on demand: from stored pdf positions, or else from the
            // excerpt's first and last character boxes.
            if (deviceRelativePositions.getRelativePositions() == null) {
                if (pdfRelativePosition.getRelativePositions() != null || extractPdfPositionRatio()) {
                    deviceRelativePositions.setRelativePositions(new PointF[] {
                            getFromNewPerspective(pdfRelativePosition.getRelativePositions()[0], getOriginTranslation(true)),
                            getFromNewPerspective(pdfRelativePosition.getRelativePositions()[1], getOriginTranslation(true))
                    });
                } else {
                    return null;
                }
            }

            // Scaling gives pixels; for example, a pdf ratio point 0.5, 0.2 becomes device ratio
            // 0.5, 0.8 and, on a 1000 by 2000 context, pixel point 500, 1600.
            PointF[] scaled = deviceRelativePositions.getScaled(_context);
            return scaled;
        }
        return null;
    }

    @Override
    public void setSelectionPoints(PointF[] selectionPoints) {
        // Inputs that are null or do not hold exactly two points are ignored, leaving the previous
        // selection in place.
        if (selectionPoints != null && selectionPoints.length == 2) {
            pdfRelativePosition.setRelativePositions(selectionPoints);
            deviceRelativePositions.setRelativePositions(new PointF[] {

                    getFromNewPerspective(pdfRelativePosition.getRelativePositions()[0], getOriginTranslation(true)),
                    getFromNewPerspective(pdfRelativePosition.getRelativePositions()[1], getOriginTranslation(true))
            });
        }
    }

    private boolean extractPdfPositionRatio() {
        // Takes the centers of the first and last character boxes in device coordinates, turns
        // them into ratios of the context size, flips y and stores them as pdf positions; device
        // positions are left for getPositions to derive.
        if (isValid() && canUseHelper()) {
            //check this annotation to get the position for pdf
            _helper.pushContext(_context);
            RectF firstRectF = _helper.getCharBox(_excerpt.getStartIndex());
            RectF secondRectF = _helper.getCharBox(_excerpt.getEndIndex());
            _helper.popContext();

            if (firstRectF != null && secondRectF != null) {
                _helper.pushContext(_context);
                RectF translated = _helper.convertRectFFromPageToDevice(firstRectF);
                RectF translated1 = _helper.convertRectFFromPageToDevice(secondRectF);
                _helper.popContext();

                if (translated != null && translated1 != null) {
                    //now we have a device perspective surround rect
                    PointF firstPoint = AnnotationDrawingHelper.getPointFRatio(_context.getWidth(), translated.left + (translated.right - translated.left) / 2, _context.getHeight(), translated.top + (translated.bottom - translated.top) / 2);
                    PointF secondPoint = AnnotationDrawingHelper.getPointFRatio(_context.getWidth(), translated1.left + (translated1.right - translated1.left) / 2, _context.getHeight(), translated1.top + (translated1.bottom - translated1.top) / 2);

                    firstPoint = getFromNewPerspective(firstPoint, getOriginTranslation(true));
                    secondPoint = getFromNewPerspective(secondPoint, getOriginTranslation(true));


                    if (firstPoint != null && secondPoint != null) {
                        pdfRelativePosition.setRelativePositions(new PointF[]{
                                firstPoint, secondPoint
                        });
                        return true;
                    }

                }
            }
        }
        return false;
    }

    /**
     * With topLeft the origin y is 1, which on ratios means flipping between top-based and
     * bottom-based y.
     */
    private Point getOriginTranslation(boolean topLeft) {
        if (topLeft) {
            return new Point(0, 1);
        } else {
            return new Point(0, _context.getHeight());
        }
    }

    private PointF getFromNewPerspective(PointF originalPoint, Point origin) {
        // Example: y 0.25 with origin y 1 becomes 0.75, and applying it again gives back 0.25.
        return new PointF(originalPoint.x, (originalPoint.y - origin.y) * -1);
    }

    public PointF[] getPdfPosition() {
        // Missing pdf positions are computed from the excerpt, so this returns null when the
        // excerpt or helper cannot supply them.
        if (pdfRelativePosition.getRelativePositions() == null && !extractPdfPositionRatio()) {
            return null;
        }
        if (canUseHelper()) {
            // getPositions returns a fresh array from scale, so replacing its entries with PDF
            // page coordinates leaves the stored positions unchanged.
            PointF[] positions = getPositions();

            _helper.pushContext(_context);
            positions[0] = _helper.convertFromDeviceToPDFPosition(positions[0]);
            positions[1] = _helper.convertFromDeviceToPDFPosition(positions[1]);
            _helper.popContext();

            return positions;
        }
        return null;
    }

    @Override
    public PointF[] getSelectionPoints() {
        return pdfRelativePosition.getRelativePositions();
    }

    @Override
    public void setNote(String note) {
        _note = note;
    }

    @Override
    public String getNote() {
        return _note;
    }

    @Override
    public void setTitle(String title) {
        _title = title;
    }

    @Override
    public String getTitle() {
        return _title;
    }

    @Override
    public String getText() {
        return getExcerpt() != null ? getExcerpt().getExcerpt() : _text;
    }

    @Override
    public void setText(String text) {
        _text = text;
    }

    @Override
    public boolean equals(Object o) {
        // Besides identity, any IAnnotation or Annotation with the same id counts as equal, which
        // keeps it consistent with the id-based hashCode below.
        boolean equalsFromSuper = super.equals(o);

        if (!equalsFromSuper && o instanceof IAnnotation) {
            return getId().equals(((IAnnotation) o).getId());
        }

        if (!equalsFromSuper && o instanceof Annotation) {
            return getId().equals(((Annotation) o).getId());
        }

        return equalsFromSuper;
    }

    @Override
    public int hashCode() {
        return _id != null ? _id.hashCode() : 0;
    }

    /**
     * Holds a fixed number of points as ratios and scales them to a given width and height on
     * request.
     */
    private class RelativePosition {
        private PointF[] _relativePositions;
        private int size;

        public RelativePosition(int size) {
            if (size <= 0) {
                throw new IllegalArgumentException("Size can't be null or negative");
            } else {
                this.size = size;
            }
        }

        public void setRelativePositions(PointF[] _relativePositions) {
            // Arrays of the wrong length are ignored without an error.
            if (_relativePositions != null && _relativePositions.length == size) {
                this._relativePositions = _relativePositions;
            }
        }

        public int getSize() {
            return size;
        }

        public PointF[] getRelativePositions() {
            return _relativePositions;
        }

        private PointF[] scale(DisplayContext displayContext) {
            return scale(displayContext.getWidth(), displayContext.getHeight());
        }

        private PointF[] scale(float referenceWidth, float referenceHeight) {
            if (_relativePositions == null) {
                //nothing to do
                return null;
            }

            PointF[] result = new PointF[size];
            for (int i = 0; i < _relativePositions.length; i++) {
                result[i] = new PointF();
                // Each ratio is multiplied by the reference size, x by width and y by height.
                result[i].set(_relativePositions[i].x * referenceWidth, _relativePositions[i].y * referenceHeight);
            }
            return result;
        }

        public void reset() {
            _relativePositions = null;
        }

        public PointF[] getScaled(DisplayContext context) {
            return context != null ? scale(context) : null;
        }
    }
}
