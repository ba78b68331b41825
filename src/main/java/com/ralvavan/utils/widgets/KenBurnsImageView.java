package com.ralvavan.utils.widgets;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

/**
 * ImageView that pans and zooms its image from a start frame to an end frame (the Ken Burns
 * effect). Frames are parts of the image; each is shown fitted in the view (or filling it, in fill
 * mode). Before frames are set, the view shows its image as a plain ImageView does.
 */
public class KenBurnsImageView extends android.widget.ImageView
{
    /** Fit mode: the whole frame is shown inside the view. */
    public static final int FIT_MODE_FIT = 0;
    /** Fit mode: the frame fills the view, cropped on one side. */
    public static final int FIT_MODE_FILL = 1;

    /**
     * Null means the whole image, both here and in initWithAmplitude.
     */
    private RectF _relativeContentRect;
    /**
     * Start and end frames are in image pixels. A null start frame means plain mode, with no
     * frames and the caller's scale type.
     */
    private RectF _startFrame;
    private RectF _endFrame;
    /**
     * Filled in place on every step of the motion instead of allocating a new rect.
     */
    private final RectF _currentFrame = new RectF();
    private int _curve = 0;
    private int _fitMode = FIT_MODE_FIT;
    private long _delay = 0;
    private long _duration = 10000;
    private boolean _autoStart = false;
    private ValueAnimator _animator;
    /**
     * The caller's scale type, put back when a null image drops the frames.
     */
    private ScaleType _plainScaleType = ScaleType.FIT_CENTER;
    private final Matrix _matrix = new Matrix();

    private final Runnable _startRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            startAnimation();
        }
    };

    public KenBurnsImageView(Context context)
    {
        super(context);
    }

    /**
     * The part of the image that holds its content, relative to its size (0 to 1); it is the
     * first frame shown.
     */
    public void setRelativeContentRect(RectF relativeContentRect)
    {
        _relativeContentRect = relativeContentRect;
    }

    /**
     * Easing of the motion: 0 linear, 1 accelerating, 2 decelerating, 3 both.
     */
    public void setCurve(int curve)
    {
        _curve = curve;
    }

    public void setFitMode(int fitMode)
    {
        _fitMode = fitMode;
    }

    /** Wait before the motion starts, in milliseconds. */
    public void setDelay(long delay)
    {
        _delay = delay;
    }

    /** Duration of the motion, in milliseconds. */
    public void setDuration(long duration)
    {
        _duration = duration;
    }

    /**
     * Whether the motion starts by itself once its frames are set.
     */
    public void setAutoStart(boolean autoStart)
    {
        _autoStart = autoStart;
    }

    @Override
    public void setScaleType(ScaleType scaleType)
    {
        // Always remembered. While frames are set the view stays in MATRIX mode, and this type
        // takes effect only once the frames are dropped.
        _plainScaleType = scaleType;
        if (_startFrame == null)
        {
            super.setScaleType(scaleType);
        }
    }

    /**
     * Frames given in pixels of the image.
     */
    public void initWithStartEndFrames(RectF startFrame, RectF endFrame)
    {
        // Copied, so later changes to the caller's rects do not move the frames.
        setFrames(new RectF(startFrame), new RectF(endFrame));
    }

    /**
     * Frames given relative to the image size (0 to 1).
     *
     * @param adjustToView
     *            whether each frame is widened to the view's aspect ratio, so it fills the view
     *            without showing more than it
     */
    public void initWithStartEndRelativeFrames(RectF relativeStartFrame, RectF relativeEndFrame, boolean adjustToView)
    {
        Drawable drawable = getDrawable();
        // Relative frames cannot become pixels without an image size, so nothing changes.
        if (drawable == null)
        {
            return;
        }
        RectF start = toImageFrame(relativeStartFrame, drawable);
        RectF end = toImageFrame(relativeEndFrame, drawable);
        if (adjustToView)
        {
            adjustToViewRatio(start);
            adjustToViewRatio(end);
        }
        setFrames(start, end);
    }

    /**
     * Zooms from the content by the given amplitude (0.2: the end frame is 20% smaller), toward
     * the centre of the content.
     */
    public void initWithAmplitude(float amplitude)
    {
        Drawable drawable = getDrawable();
        if (drawable == null)
        {
            return;
        }
        RectF start = toImageFrame(_relativeContentRect != null ? _relativeContentRect : new RectF(0, 0, 1, 1), drawable);
        // The start frame is (1 + amplitude) times the end frame. With 0.2, a 1200×800 start gives
        // a 1000×666.7 end on the same centre.
        float scale = 1f / (1f + amplitude);
        float width = start.width() * scale;
        float height = start.height() * scale;
        RectF end = new RectF(start.centerX() - width / 2f, start.centerY() - height / 2f, start.centerX() + width / 2f, start.centerY() + height / 2f);
        setFrames(start, end);
    }

    private static RectF toImageFrame(RectF relative, Drawable drawable)
    {
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        return new RectF(relative.left * width, relative.top * height, relative.right * width, relative.bottom * height);
    }

    private void adjustToViewRatio(RectF frame)
    {
        // The view has no size before layout. A zero-height frame would divide by zero, so the
        // frame is left as it is.
        if (getWidth() == 0 || getHeight() == 0 || frame.height() == 0)
        {
            return;
        }
        float viewRatio = (float) getWidth() / getHeight();
        // The frame only ever grows, about its centre. Example: a 400×400 frame in an 800×400 view
        // (ratio 2) is inset by -200 on each side and becomes 800×400.
        if (frame.width() / frame.height() < viewRatio)
        {
            float width = frame.height() * viewRatio;
            frame.inset((frame.width() - width) / 2f, 0);
        }
        else
        {
            float height = frame.width() / viewRatio;
            frame.inset(0, (frame.height() - height) / 2f);
        }
    }

    private void setFrames(RectF start, RectF end)
    {
        // Stops a running motion or pending start first, so it cannot overwrite the new frames.
        stopAnimation();
        _startFrame = start;
        _endFrame = end;
        // Calls super so that _plainScaleType keeps the caller's choice.
        super.setScaleType(ScaleType.MATRIX);
        // The start frame is shown at once, before any motion or delay.
        showFrame(0f);
        if (_autoStart)
        {
            startDelayedAnimation();
        }
    }

    /**
     * True once the frames are set and the image is there.
     */
    public boolean isKenBurnsReady()
    {
        return _startFrame != null && getDrawable() != null;
    }

    public boolean isAnimationRunning()
    {
        // The delay is a posted runnable, not part of the animator, so this is false while
        // waiting.
        return _animator != null && _animator.isStarted();
    }

    /**
     * Starts the motion from the start frame after the delay.
     */
    public void startDelayedAnimation()
    {
        // Removing first makes a repeated call restart the wait instead of queuing a second start.
        removeCallbacks(_startRunnable);
        if (isKenBurnsReady())
        {
            postDelayed(_startRunnable, _delay);
        }
    }

    private void startAnimation()
    {
        if (!isKenBurnsReady())
        {
            return;
        }
        stopAnimation();
        _animator = ValueAnimator.ofFloat(0f, 1f);
        _animator.setDuration(_duration);
        _animator.setInterpolator(interpolator());
        _animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {
            @Override
            public void onAnimationUpdate(ValueAnimator animation)
            {
                showFrame((Float) animation.getAnimatedValue());
            }
        });
        _animator.addListener(new AnimatorListenerAdapter()
        {
            @Override
            public void onAnimationEnd(Animator animation)
            {
                // Cleared so isAnimationRunning turns false once the motion ends.
                _animator = null;
            }
        });
        _animator.start();
    }

    private Interpolator interpolator()
    {
        // Any other value, including 0, gives linear motion.
        switch (_curve)
        {
        case 1:
            return new AccelerateInterpolator();
        case 2:
            return new DecelerateInterpolator();
        case 3:
            return new AccelerateDecelerateInterpolator();
        default:
            return new LinearInterpolator();
        }
    }

    private void stopAnimation()
    {
        removeCallbacks(_startRunnable);
        if (_animator != null)
        {
            // cancel() runs the end listener. The frame reached so far stays shown, since nothing
            // resets it.
            ValueAnimator animator = _animator;
            _animator = null;
            animator.cancel();
        }
    }

    /**
     * Stops the motion where it is; the current frame stays shown.
     */
    public void stopAnimationWithCurrent()
    {
        stopAnimation();
    }

    /**
     * Stops the motion and goes back to the start frame.
     */
    public void reinit()
    {
        stopAnimation();
        if (isKenBurnsReady())
        {
            showFrame(0f);
        }
    }

    /** Shows the frame at this point (0 to 1) of the way from the start frame to the end frame. */
    private void showFrame(float t)
    {
        // Each edge moves linearly. At t = 0.5, a left edge going from 0 to 200 is at 100.
        _currentFrame.set(_startFrame.left + (_endFrame.left - _startFrame.left) * t, _startFrame.top + (_endFrame.top - _startFrame.top) * t,
                _startFrame.right + (_endFrame.right - _startFrame.right) * t, _startFrame.bottom + (_endFrame.bottom - _startFrame.bottom) * t);
        applyFrame();
    }

    private void applyFrame()
    {
        // Skipped before layout or for an empty frame, which would divide by zero. onSizeChanged
        // applies the frame once there is a size.
        if (getWidth() == 0 || getHeight() == 0 || _currentFrame.isEmpty())
        {
            return;
        }
        float scaleX = getWidth() / _currentFrame.width();
        float scaleY = getHeight() / _currentFrame.height();
        // Example: a 400×200 frame in an 800×800 view gives scaleX 2 and scaleY 4. Fit uses 2 and
        // leaves bands above and below; fill uses 4 and crops the sides.
        float scale = _fitMode == FIT_MODE_FILL ? Math.max(scaleX, scaleY) : Math.min(scaleX, scaleY);
        // The frame centre goes to the origin, is scaled, then moves to the view centre, so the
        // frame is centred in the view.
        _matrix.setTranslate(-_currentFrame.centerX(), -_currentFrame.centerY());
        _matrix.postScale(scale, scale);
        _matrix.postTranslate(getWidth() / 2f, getHeight() / 2f);
        setImageMatrix(_matrix);
    }

    @Override
    public void setImageDrawable(Drawable drawable)
    {
        super.setImageDrawable(drawable);
        // Only a null image drops the frames. A new non-null image keeps the current frames in
        // pixels.
        if (drawable == null)
        {
            // a new image needs new frames
            stopAnimation();
            _startFrame = null;
            _endFrame = null;
            super.setScaleType(_plainScaleType);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        // Refits the current frame to the new size.
        if (_startFrame != null)
        {
            applyFrame();
        }
    }

    @Override
    protected void onDetachedFromWindow()
    {
        // Neither the pending start nor the animator may run after detach.
        stopAnimation();
        super.onDetachedFromWindow();
    }
}
