/*
 * Keeps a pair of touchable selection handles for PDF text, places them at the start and end of a
 * text annotation's enclosing rectangles, and hides them either at once or with a fade. showCarets
 * is the main entry point: the first time both rectangles exist it calls manage, which checks for
 * exactly two cursors, records the excerpt's absolute start and end indexes, and binds ids and
 * this touch listener to the cursors. Touches on a handle then set the expanding flag and the
 * direction, and report them to the CursorListener through onCursorSelected and onCursorLostFocus.
 * The nested SelectionCursor clamps its square size, computed from a natural size times a scale,
 * between a minimum and a maximum. It offsets its top-left margin from a reference point by ratios
 * of its own width and height.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.selection;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.Build;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ralvavan.dp.reader.layoutelements.pdf.annotation.PDFTextAnnotation;

import java.security.InvalidParameterException;

public class SimpleCursorManager implements View.OnTouchListener, CursorManager {
    /**
     * Cursor IDs
     */
    private static final int BACWARD_CURSOR_ID = 1;
    /**
     * bindCursors assigns these ids so onTouch can tell the handles apart by view id: the cursor
     * at index 0 becomes backward and the one at index 1 becomes forward.
     */
    private static final int FORWARD_CURSOR_ID = 2;

    /**
     * Managed Cursors
     */
    private SelectionCursor[] _cursors;
    /**
     * Chooses how hideCarets hides the cursors: animated fade when true, immediate GONE when
     * false; starts false.
     */
    private boolean _fadeOut;

    /**
     * Text Indexes
     */
    @SuppressWarnings("unused")
    private int[] indexes;

    /**
     * Attributes
     */
    private PDFTextSelector.SelectionDirection _currentDirection = PDFTextSelector.SelectionDirection.FORWARD;
    /**
     * True from ACTION_DOWN on a handle until stopSelection. While it is set, further ACTION_DOWN
     * events on either handle are ignored, so the direction cannot switch in the middle of a drag.
     */
    private boolean _expanding;
    /**
     * manage itself resets this to false, which is why showCarets sets it only after manage
     * returns.
     */
    private boolean _managed;

    /**
     * When false, onTouch ignores every event; it starts true and is toggled by activate and
     * desactivate.
     */
    private boolean activated;

    /**
     * Listener
     */
    private CursorListener _cursorListener;

    /**
     * Constructor
     */
    public SimpleCursorManager(SelectionCursor[] cursors, CursorListener cursorListener) {
        // The array is kept as given and is only checked for two entries later, when manage runs.
        _cursorListener = cursorListener;
        _cursors = cursors;
        _fadeOut = false;
        activated = true;
    }

    /**
     * Manager Preparation
     */
    public void manage(TextExcerpt texExcerpt) {

        /**
         * Prepare Attributes
         */
        _expanding = false;
        // A fresh management starts idle, so any pending expanding state from an earlier excerpt
        // is dropped.
        _managed = false;

        /**
         * Assertions
         */
        assertValid();

        /**
         * Keep track of indexes
         */
        changeIndex(texExcerpt);

        /**
         * Prepare Cursors
         */
        bindCursors();
    }

    /**
     * Setup Methods
     */
    private void bindCursors() {
        // Ids must be set before touches arrive, because onTouch identifies the handle only by
        // getId.
        _cursors[0].setId(BACWARD_CURSOR_ID);
        _cursors[1].setId(FORWARD_CURSOR_ID);
        _cursors[0].setOnTouchListener(this);
        _cursors[1].setOnTouchListener(this);
    }

    private void assertValid() {
        // Exactly two cursors are required, since index 0 and index 1 are addressed directly
        // throughout the class.
        if (_cursors == null || _cursors.length != 2)
            throw new InvalidParameterException("Manager need two cursors");
    }


    /**
     * OnTouch
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // When deactivated, events pass through untouched, and _expanding keeps whatever value it
        // had.
        if (activated) {
            // ACTION_UP on either handle ends the selection and notifies onCursorLostFocus, even
            // if no drag was in progress.
            if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                /** Stop Selection **/
                stopSelection();
            } else if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                // Views with any other id fall through both branches and change nothing.
                if (view.getId() == BACWARD_CURSOR_ID && !_expanding) {
                    /** Bacward Cursor selected **/
                    _currentDirection = PDFTextSelector.SelectionDirection.BACKWARD;
                    /* New Expanding State */
                    _expanding = true;
                    // The listener is called after the direction and flag are updated, so it can
                    // read getDirection and isExpanding during the callback.
                    _cursorListener.onCursorSelected(this);
                } else if (view.getId() == FORWARD_CURSOR_ID && !_expanding) {

                    /** FORWARD Cursor selected **/
                    /* Forward Direction */
                    _currentDirection = PDFTextSelector.SelectionDirection.FORWARD;
                    /* New Expanding State */
                    _expanding = true;
                    _cursorListener.onCursorSelected(this);
                }
            }

        }
        // Returning false leaves the event unconsumed, so the view's own touch handling still
        // runs.
        return false;
    }

    public void setFadeOut(boolean stayVisible) {
        _fadeOut = stayVisible;
    }

    /**
     * Keeping track of indexes
     */
    public void changeIndex(TextExcerpt excerpt) {
        // Stored as a two-element array of the absolute start and end index of the excerpt.
        indexes = new int[]{excerpt.getAbsoluteStartIndex(), excerpt.getAbsoluteEndIndex()};
    }

    /**
     * Stop Selection
     */
    public void stopSelection() {
        /* Reset States */
        _expanding = false;
        /* Signal Cursor Lost Focus */
        _cursorListener.onCursorLostFocus(this);
    }


    /**
     * Properties Getter
     */
    public boolean isExpanding() {
        return _expanding;
    }

    public PDFTextSelector.SelectionDirection getExpandingDirection() {
        return _currentDirection;
    }

    @Override
    public PDFTextSelector.SelectionDirection getDirection() {
        // Returns the same field as getExpandingDirection. It keeps the last chosen direction
        // after the selection stops, because stopSelection resets only _expanding.
        return _currentDirection;
    }

    @Override
    public void setCursorListener(CursorListener listener) {
        _cursorListener = listener;
    }

    /**
     * Places the cursors at the bounds of the annotation and adds them to the viewgroup if needed
     *
     * @param textAnnotation The current annotation
     * @param viewGroup      the viewgroup to add to
     */
    @Override
    public View[] showCarets(PDFTextAnnotation textAnnotation, final ViewGroup viewGroup, PDFTextHelper helper, DisplayContext displayContext) {

        /** Start Cursor **/
        RectF startRect = getFirstRect(textAnnotation);
        // With no rectangles, nothing is positioned, added or shown, and the caller gets null.
        if (startRect == null)
            return null;
        // The start handle anchors at the bottom-left corner of the first rectangle, with the
        // floats truncated: left 12.7 and bottom 40.2 give the point (12, 40).
        _cursors[0].setReference(new Point((int) startRect.left, (int) startRect.bottom));
        // Only the horizontal scale is used, and it sizes the square cursor on both axes.
        _cursors[0].setScale(displayContext.getScaleX());
        _cursors[0].setMargin();
        // A cursor that already has a parent is not added again, so repeated calls reuse the same
        // views.
        if (_cursors[0].getParent() == null)
            viewGroup.addView(_cursors[0]);

        /** End Cursor **/
        RectF endRect = getLastRect(textAnnotation);
        // Here the start cursor has been positioned, but its visibility has not been set and
        // manage has not run.
        if (endRect == null)
            return _cursors;
        // The end handle anchors at the bottom-right corner of the last rectangle.
        _cursors[1].setReference(new Point((int) endRect.right, (int) endRect.bottom));
        _cursors[1].setScale(displayContext.getScaleX());
        if (_cursors[1].getParent() == null)
            viewGroup.addView(_cursors[1]);

        /** Manage Cursor **/
        if (!_managed) {
            // Binds ids and touch listeners on the first successful call only.
            manage(textAnnotation.getExcerpt());
            /* Keep Managed state */
            _managed = true;
        } else {
            // On later calls only the recorded indexes are refreshed; ids and listeners stay
            // bound.
            changeIndex(textAnnotation.getExcerpt());
        }

        /** Safe Margin **/
        _cursors[1].setMargin();

        /** Show Cursor **/
        _cursors[0].setVisibility(View.VISIBLE);
        _cursors[1].setVisibility(View.VISIBLE);

        /* Keep the cursors above the other children */
        _cursors[0].bringToFront();
        // bringToFront moves each cursor to the end of its parent's children, so both draw above
        // views that were added after them.
        _cursors[1].bringToFront();

        return _cursors;
    }

    private RectF getFirstRect(PDFTextAnnotation textAnnotation) {
        RectF[] boxes = getRectFs(textAnnotation);
        // Returns null for a null annotation, a null array or an empty array.
        return boxes != null && boxes.length > 0 ? boxes[0] : null;
    }

    private RectF[] getRectFs(PDFTextAnnotation textAnnotation) {
        if (textAnnotation == null)
            return null;
        RectF[] rectFs = textAnnotation.getEnclosingRects();
        return rectFs;
    }

    private RectF getLastRect(PDFTextAnnotation textAnnotation) {
        RectF[] boxes = getRectFs(textAnnotation);
        // With a single rectangle, both handles are anchored to the same box.
        return boxes != null && boxes.length > 0 ? boxes[boxes.length - 1] : null;
    }

    /**
     * Hides the cursors, fading them out if enabled
     *
     * @param textAnnotation The current annotation
     * @param viewGroup      the viewgroup holding the cursors
     */
    @Override
    public void hideCarets(PDFTextAnnotation textAnnotation, final ViewGroup viewGroup, PDFTextHelper helper) {

        // The cursors are hidden but stay in their parent, which lets showCarets reuse them
        // without adding them again.
        for (int i = 0; i < _cursors.length; i++) {
            if (_fadeOut)
                fadeOut(_cursors[i]);
            else
                _cursors[i].setVisibility(View.GONE);
        }

    }

    @Override
    public void desactivate() {
        // Only stops onTouch from reacting; it does not reset the expanding state or notify the
        // listener.
        activated = false;
    }

    public void activate() {
        activated = true;
    }

    /**
     * FadeOut for the cursor
     */
    private void fadeOut(final View cursor) {
        Animation fadeOut = AnimationUtils.loadAnimation(cursor.getContext(),
                android.R.anim.fade_out);
        // The 300 ms duration replaces the duration defined by the platform animation resource.
        fadeOut.setDuration(300);

        fadeOut.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The view is set to GONE only when the animation ends, so it keeps its place in
                // the layout while fading.
                cursor.setVisibility(View.GONE);
            }
        });
        cursor.startAnimation(fadeOut);
    }

    @SuppressWarnings("unused")
    private void fadeIn(View view) {
        Animation fadeIn = AnimationUtils.loadAnimation(view.getContext(),
                android.R.anim.fade_in);
        fadeIn.setDuration(300);
        // Only animates; it does not change the view's visibility.
        view.startAnimation(fadeIn);
    }

    /**
     * Inner Classes
     */

    public static class CursorInfo {
        /**
         * A plain holder for a reference point and two ratios, with no logic beyond getters and
         * setters.
         */
        Point _reference;
        float _ratioWidth, _ratioHeigh;

        public CursorInfo(Point p, float width, float height) {
            _reference = p;
            _ratioWidth = width;
            _ratioHeigh = height;
        }

        public Point getReference() {
            return _reference;
        }

        public void setReference(Point reference) {
            _reference = reference;
        }

        public float getRatioWidth() {
            return _ratioWidth;
        }

        public void setRatioWidth(float ratioWidth) {
            _ratioWidth = ratioWidth;
        }

        public float getRatioHeigh() {
            return _ratioHeigh;
        }

        public void setRatioHeigh(float ratioHeigh) {
            _ratioHeigh = ratioHeigh;
        }
    }

    public static class SelectionCursor extends FrameLayout {

        /**
         * Side length in pixels of the square cursor, always kept between _min and _max.
         */
        private int _size;
        private Point _reference;

        /**
         * _naturalSize is the cursor size at scale 1, and setScale multiplies it before clamping.
         */
        private int _min, _max, _naturalSize, _cursorGravity;
        /**
         * _scale starts at 0, so the first setScale call with any nonzero value resizes the
         * cursor.
         */
        private float _handleRatio, _surfaceXMarginRatio, _surfaceYMarginRatio,
                _scale = 0;

        private View _handle;

        /**
         * Default Constructor. Use to set 3 different sizes : Minimun,
         * Recommended and Maximunt.
         *
         * @param ctx         the context
         * @param min         the minimumSize
         * @param max         the maximum Size
         * @param size        the recommended size.
         * @param naturalSize the natural size of the image (drawable) used for
         *                    the cursor.
         */
        public SelectionCursor(Context ctx, int min, int max, int size, int naturalSize) {
            super(ctx);
            _max = max;
            _min = min;
            _size = size;
            _naturalSize = naturalSize;
            // The requested size is replaced by its clamped value: with min 40 and max 120, a size
            // of 150 becomes 120.
            _size = getWanted(_min, _max, size);
            this.setLayoutParams(new FrameLayout.LayoutParams(_size, _size));
        }

        /**
         * Set the size of the surface to _size
         */
        public void resizeSurface() {
            // New square params replace any earlier margins, which the layout listener then
            // reapplies.
            setLayoutParams(new FrameLayout.LayoutParams(_size, _size));
            View self = this;

            // getWidth and getHeight are valid only after layout, so the handle resize and the
            // margin wait for the next global layout pass. The listener removes itself there, so
            // it runs once per resize.
            getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {

                        @SuppressWarnings("deprecation")
                        @Override
                        public void onGlobalLayout() {

                            /* Remove listener */
                            removeOnGlobalLayoutListener(self, this);

                            /* Resize handle */
                            resizeHandle();

                            /* Set Surface margin */
                            setMargin();
                        }
                    });
        }

        public void setReference(Point reference) {
            _reference = reference;
        }

        private void setMargin() {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) this.getLayoutParams();
            // The margin is the reference minus a fraction of the cursor's size. With reference
            // (100, 200), size 60 and ratios 0.5 and 0, the margins are (70, 200): the cursor is
            // centred on x and its top sits at y.
            layoutParams.setMargins(_reference.x
                            - (int) (this.getWidth() * _surfaceXMarginRatio), _reference.y
                            - (int) (this.getHeight() * _surfaceYMarginRatio), 0, 0
            );
            this.setLayoutParams(layoutParams);
        }

        /**
         * Worked example with natural size 50, min 40 and max 120: scale 0.5 gives 25, so the size
         * is clamped to 40 and the stored scale is 0.8; scale 3 gives 150, so the size is 120 and
         * the scale 2.4; scale 2 gives a size of 100.
         */
        public void setScale(final float scaleX) {
            /* Only when the current scale is different */
            if (_scale != scaleX) {
                /* _size might be change if scale is refused */
                if (_naturalSize * scaleX < _min) {
                    _size = _min;
                    _scale = (float) _min / (float) _naturalSize;
                    resizeSurface();
                } else if (_naturalSize * scaleX > _max) {
                    _size = _max;
                    _scale = (float) _max / (float) _naturalSize;
                    resizeSurface();
                } else {
                    _scale = scaleX;
                    _size = (int) (_naturalSize * _scale);
                    resizeSurface();
                }
            }
        }

        /**
         * Define the cursor View and bind the resource drawable.
         *
         * @param resourceDrawable the drawable resource. R.drawable.****
         * @param ratio            the ratio between the handle size and the Handle view
         *                         container.
         * @param handleGravity    the handle gravity.
         */
        public SelectionCursor cursor(int resourceDrawable, float ratio,
                                      int handleGravity) {
            // The gravity is stored because resizeHandle rebuilds the handle's layout params each
            // time it runs.
            _cursorGravity = handleGravity;

            ImageView iv = new ImageView(getContext());
            iv.setImageDrawable(iv.getResources().getDrawable(resourceDrawable));
            _handle = iv;
            _handleRatio = ratio;
            // Before the cursor has been laid out, getWidth is 0, so the handle starts at 0x0
            // until the layout listener in resizeSurface resizes it.
            resizeHandle();
            addView(_handle);
            return this;
        }

        /**
         * Resize the handle view according to the current size.
         */
        public void resizeHandle() {
            // The handle's side is the container's side times the ratio: 80 × 0.6 gives 48.
            LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    (int) (this.getWidth() * _handleRatio),
                    (int) (this.getHeight() * _handleRatio), _cursorGravity);
            _handle.setLayoutParams(layoutParams);
        }

        /**
         * Define margin for the surface. Set the ratio for x and y.
         *
         * @param marginX the margin ratio on the x axis.
         * @param marginY the margin ratio on the y axis.
         */
        public SelectionCursor positionSurface(float marginX, float marginY) {
            // Returns this for chaining; the ratios take effect at the next setMargin.
            this._surfaceXMarginRatio = marginX;
            this._surfaceYMarginRatio = marginY;
            return this;
        }

        private int getWanted(int min, int max, int size) {
            // Clamps the size into [min, max]: a size equal to min returns min, and any size at or
            // above max returns max.
            if (size > min) {
                if (size >= max) {
                    return max;
                } else {
                    return size;
                }
            }
            return min;
        }
    }

    /**
     * The older method name is used below API 16 (JELLY_BEAN), the newer one from there on.
     */
    public static void removeOnGlobalLayoutListener(View v, ViewTreeObserver.OnGlobalLayoutListener l) {
        // Pick the listener removal method by API level
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            v.getViewTreeObserver().removeGlobalOnLayoutListener(l);
        } else {
            v.getViewTreeObserver().removeOnGlobalLayoutListener(l);
        }
    }

    /**
     * Basic View
     */

    public enum CursorPosition {
        BOTTOM_LEFT, BOTTOM_RIGHT
    }

    /**
     * Builds a standalone square container holding one handle image, separate from the cursors
     * this manager positions.
     */
    public static View getBasicCursorView(Context context, int minSize,
                                          int maxSize, int size, int cursorDrawableID,
                                          float cursorAreaMarginRatio, CursorPosition position) {
        /** Wanted Size **/
        int wantedSize = getWanted(minSize, maxSize, size);

        /** Cursor Views **/
        FrameLayout cursorContainer = new FrameLayout(context);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                wantedSize, wantedSize);
        cursorContainer.setLayoutParams(layoutParams);
        cursorContainer.setBackgroundColor(Color.RED);
        ImageView cursor = new ImageView(context);
        cursor.setImageDrawable(context.getResources().getDrawable(
                cursorDrawableID));

        /** Margins and Gravity **/
        return position(cursorContainer, cursor, wantedSize,
                cursorAreaMarginRatio, position);
    }

    private static View position(FrameLayout container, ImageView handle,
                                 int wantedSize, float cursorAreaMarginRatio, CursorPosition position) {

	    /* Gravity */
        int cursorGravity = position == CursorPosition.BOTTOM_RIGHT ? Gravity.BOTTOM
                | Gravity.RIGHT
                : Gravity.BOTTOM | Gravity.LEFT;

        // The handle's side is wantedSize times the ratio: 100 × 0.4 gives 40.
        FrameLayout.LayoutParams handleLayoutParams = new FrameLayout.LayoutParams(
                (int) (wantedSize * cursorAreaMarginRatio),
                (int) (wantedSize * cursorAreaMarginRatio), cursorGravity);
        handle.setLayoutParams(handleLayoutParams);
        container.addView(handle);

        return container;
    }

    /**
     * Applies the same clamp as SelectionCursor.getWanted, in static form for getBasicCursorView.
     */
    private static int getWanted(int minSize, int maxSize, int size) {
        int cursorSize = minSize;
        if (size > minSize) {
            if (size >= maxSize) {
                cursorSize = maxSize;
            } else {
                cursorSize = size;
            }
        }
        return cursorSize;
    }
}
