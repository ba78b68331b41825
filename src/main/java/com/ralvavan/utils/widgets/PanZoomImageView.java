package com.ralvavan.utils.widgets;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.OverScroller;

/**
 * ImageView whose image, first fitted in the view, can be zoomed (up to MAX_SCALE times) and
 * panned within its edges, and flung. The owner drives it: move, setScaleFactor and the fling
 * methods change the position, applyTransform shows it.
 */
public class PanZoomImageView extends ImageView
{
    /** Largest zoom over the fitted image. */
    public static final float MAX_SCALE = 4f;

    /**
     * Multiplies the fitted scale: 1 is the fitted image, MAX_SCALE the largest zoom.
     */
    private float _scale = 1f;
    /**
     * Offset in view pixels of the image centre from the view centre.
     */
    private float _translateX = 0f;
    private float _translateY = 0f;
    private final Matrix _matrix = new Matrix();
    private final OverScroller _scroller;
    /**
     * A fling runs from 0,0. These hold the last scroller position, so each step moves by the
     * difference.
     */
    private int _lastFlingX;
    private int _lastFlingY;

    private final Runnable _flingRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            // Stops reposting once the scroller finishes or is force-finished.
            if (_scroller.computeScrollOffset())
            {
                move(_scroller.getCurrX() - _lastFlingX, _scroller.getCurrY() - _lastFlingY);
                _lastFlingX = _scroller.getCurrX();
                _lastFlingY = _scroller.getCurrY();
                applyTransform();
                postOnAnimation(this);
            }
        }
    };

    public PanZoomImageView(Context context)
    {
        super(context);
        _scroller = new OverScroller(context);
        // Calls super, since this class's setScaleType ignores every call.
        super.setScaleType(ScaleType.MATRIX);
    }

    /**
     * The image is always first fitted in the view; the scale type given is not used.
     */
    @Override
    public void setScaleType(ScaleType scaleType)
    {
    }

    /** Scale that fits the whole image in the view. */
    private float baseScale()
    {
        Drawable drawable = getDrawable();
        if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0 || getWidth() == 0)
        {
            return 1f;
        }
        // Example: a 2000×1000 image in a 1000×1000 view gives min(0.5, 1) = 0.5, so it shows at
        // 1000×500.
        return Math.min((float) getWidth() / drawable.getIntrinsicWidth(), (float) getHeight() / drawable.getIntrinsicHeight());
    }

    private float imageWidth()
    {
        Drawable drawable = getDrawable();
        return drawable == null ? 0f : drawable.getIntrinsicWidth() * baseScale() * _scale;
    }

    private float imageHeight()
    {
        Drawable drawable = getDrawable();
        return drawable == null ? 0f : drawable.getIntrinsicHeight() * baseScale() * _scale;
    }

    /**
     * How far (at most dx) the image can move horizontally from where it is: 0 when it is at that
     * edge or fits in the view.
     */
    public float applyLimitX(float dx)
    {
        return limit(dx, _translateX, imageWidth(), getWidth());
    }

    public float applyLimitY(float dy)
    {
        return limit(dy, _translateY, imageHeight(), getHeight());
    }

    /**
     * The translation keeps the image's edges outside the view; an image smaller than the view
     * stays centred (translation 0).
     */
    private static float limit(float delta, float translate, float imageSize, float viewSize)
    {
        // Example: an image 1500 wide in a 1000 view may shift up to 250 either way, so its edges
        // never come inside the view. An 800-wide image gets 0.
        float max = Math.max(0f, (imageSize - viewSize) / 2f);
        float target = Math.max(-max, Math.min(max, translate + delta));
        // Returns only the part of delta that stays within bounds.
        return target - translate;
    }

    /**
     * Pans the image, within its edges.
     */
    public void move(float dx, float dy)
    {
        _translateX += applyLimitX(dx);
        _translateY += applyLimitY(dy);
    }

    /**
     * Zooms by this factor around the focus point (in view coordinates), between the fitted size
     * and MAX_SCALE, and shows the result.
     */
    public void setScaleFactor(float scaleFactor, float focusX, float focusY)
    {
        // The factor actually applied may be less than asked. Example: at 3.5 a factor of 2 is
        // capped to 4, so the factor becomes 4 / 3.5.
        float newScale = Math.max(1f, Math.min(MAX_SCALE, _scale * scaleFactor));
        float factor = newScale / _scale;
        // keep the image point under the focus in place
        float focusFromCenterX = focusX - getWidth() / 2f;
        float focusFromCenterY = focusY - getHeight() / 2f;
        // The focus's distance from the image centre grows by the factor. Example: focus 100 right
        // of centre, translation 0, factor 2 gives translation -100.
        _translateX = focusFromCenterX - (focusFromCenterX - _translateX) * factor;
        _translateY = focusFromCenterY - (focusFromCenterY - _translateY) * factor;
        _scale = newScale;
        // Pulls the image back within its edges after zooming out.
        move(0, 0);
        applyTransform();
    }

    /**
     * Shows the image at its current zoom and position.
     */
    public void applyTransform()
    {
        Drawable drawable = getDrawable();
        if (drawable == null)
        {
            return;
        }
        float scale = baseScale() * _scale;
        _matrix.setTranslate(-drawable.getIntrinsicWidth() / 2f, -drawable.getIntrinsicHeight() / 2f);
        _matrix.postScale(scale, scale);
        _matrix.postTranslate(getWidth() / 2f + _translateX, getHeight() / 2f + _translateY);
        setImageMatrix(_matrix);
    }

    /**
     * Goes back to the fitted, centred image.
     */
    public void resetPanZoom()
    {
        stopAnimationFling();
        _scale = 1f;
        _translateX = 0f;
        _translateY = 0f;
        applyTransform();
    }

    /**
     * Keeps the image moving with this velocity (pixels a second), slowing down.
     */
    public void startAnimationFling(float velocityX, float velocityY)
    {
        stopAnimationFling();
        _lastFlingX = 0;
        _lastFlingY = 0;
        // The bounds are unlimited. Edges are kept by move() on each step, so the image stops at
        // an edge while the scroller runs on until it slows down.
        _scroller.fling(0, 0, (int) velocityX, (int) velocityY, Integer.MIN_VALUE, Integer.MAX_VALUE, Integer.MIN_VALUE, Integer.MAX_VALUE);
        postOnAnimation(_flingRunnable);
    }

    public void stopAnimationFling()
    {
        _scroller.forceFinished(true);
        removeCallbacks(_flingRunnable);
    }

    @Override
    public void setImageDrawable(Drawable drawable)
    {
        super.setImageDrawable(drawable);
        // _scroller is null only while the superclass constructor runs, and this can be called
        // then.
        if (_scroller != null)
        {
            // Keeps the zoom and pan but clamps them to the new image's edges.
            move(0, 0);
            applyTransform();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        // Clamps the pan to the new view size.
        move(0, 0);
        applyTransform();
    }
}
