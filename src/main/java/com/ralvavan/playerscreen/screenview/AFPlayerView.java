package com.ralvavan.playerscreen.screenview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import com.ralvavan.playerscreen.screenview.ComicNavigationController.ComicPage;
import com.ralvavan.playerscreen.screenview.zoom.ZoomModel;
import com.ralvavan.playerscreen.settings.PlayerSettings;

import java.util.List;

/**
 * Shows the pages of a comic, one at a time. In guided navigation the page fits the screen and
 * taps on its sides turn pages (with a slide); a pinch or a drag from the centre enters zoom mode,
 * where the page is zoomed up to 3 times, panned and flung, and a tap goes back to guided
 * navigation. Touches go through a PlayerGestureHandler.
 */
public class AFPlayerView extends FrameLayout
{
    /**
     * Hears the player's events.
     */
    public interface PlayerListener
    {
        void onDoubleTapPage(String pageId);
    }

    /**
     * A position of the page: its top left corner on the screen and its scale.
     */
    public static final class Transform
    {
        public float x;
        public float y;
        public float scale = 1f;
    }

    /** Names of the animations; the gesture handler compares them by reference. */
    static final String ANIMATION_FORWARD = "Animation Forward Page Changing";
    static final String ANIMATION_BACK = "Animation Back Page Changing";
    /** Default duration of an animation, in milliseconds. */
    private static final int DEFAULT_ANIMATION_DURATION = 300;
    /** Animation mode of a fling. */
    private static final int ANIMATION_MODE_FLING = 4;

    boolean zoomMode = false;
    String animationName;
    boolean animating = false;
    /**
     * Set before startAnimation to change one run only; endAnimation puts it back to 300 ms.
     */
    int animationDuration = DEFAULT_ANIMATION_DURATION;
    /**
     * ANIMATION_MODE_FLING picks a decelerating curve; endAnimation resets this to 0.
     */
    int animationMode = 0;
    /**
     * Non-null while zoomed makes onDraw use the pinch drawing path.
     */
    Point pinchCenter;
    float pinchStartX;
    float pinchStartY;
    float pinchOffsetX;
    float pinchOffsetY;
    float lastScale = 1f;
    int screenMargin = 0;
    final ZoomModel zoomModel = new ZoomModel();
    /**
     * Where the next transform animation ends; it is copied when the animation starts, so later
     * changes do not affect a run in progress.
     */
    final Transform targetTransform = new Transform();
    /**
     * Always set together with zoomModel's x, y and scale.
     */
    final Transform currentTransform = new Transform();
    final Rect topEdge = new Rect();
    final Rect bottomEdge = new Rect();
    final Rect leftEdge = new Rect();
    final Rect rightEdge = new Rect();
    final PlayerMessageView messageView;
    PlayerListener playerListener;

    private final ComicNavigationController _navigation;
    private final PlayerGestureHandler _gestureHandler;
    private final GestureDetector _gestureDetector;
    private final GestureHost _gestureHost;
    private Bitmap _pageBitmap;
    /**
     * Set even when decoding fails, so a failed page is not decoded again on every size change.
     */
    private ComicPage _loadedPage;
    /** Offset of the page during a page turn, in screen widths. */
    private float _pageSlide = 0f;
    private ValueAnimator _animator;

    public AFPlayerView(Context context, List<ComicPage> pages)
    {
        super(context);
        // A ViewGroup skips onDraw by default; without this the page bitmap would never be drawn.
        setWillNotDraw(false);
        setBackgroundColor(Color.BLACK);
        // Built before any layout, so currentPage is already set when onSizeChanged decodes it.
        _navigation = new ComicNavigationController(this, pages);
        _gestureHandler = new PlayerGestureHandler(this);
        _gestureDetector = new GestureDetector(context, _gestureHandler);
        // GestureDetector delivers taps and double taps only through this listener.
        _gestureDetector.setOnDoubleTapListener(_gestureHandler);
        _gestureHost = new GestureHost(context, _gestureHandler);
        messageView = new PlayerMessageView(context);
        addView(messageView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public ComicNavigationController getComicNavigationController()
    {
        return _navigation;
    }

    /**
     * Touches are handled once the view is laid out (its page areas are set then), whether or not
     * the page's image could be shown.
     */
    public boolean isTouchEnabled()
    {
        return isLaidOut();
    }

    public Rect getBoundsScreen()
    {
        return new Rect(0, 0, getWidth(), getHeight());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        // a quarter of the width on each side turns pages, the middle is the centre area
        _gestureHandler.previousPageArea = new Rect(0, 0, w / 4, h);
        _gestureHandler.nextPageArea = new Rect(w - w / 4, 0, w, h);
        _gestureHandler.centerArea = new Rect(w / 4, 0, w - w / 4, h);
        // The width is 0 before the first layout, so the first decode happens here.
        loadCurrentPage();
        // A new screen size can leave a zoomed page off screen, so it is clamped again.
        if (zoomMode)
        {
            clamp(targetTransform);
            applyTransform(targetTransform.x, targetTransform.y, targetTransform.scale, 0, 0, true);
        }
    }

    /** Decodes the current page, at most twice the screen size. */
    private void loadCurrentPage()
    {
        ComicPage page = _navigation.currentPage;
        // The sample size depends on the view size, so decoding waits until the view is laid out.
        if (page == null || page == _loadedPage || getWidth() == 0)
        {
            return;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first pass reads only the image size and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(page.path, options);
        int sampleSize = 1;
        // Halves while both sides stay at least twice the screen. For example, a 4000x3000 image
        // on a 1000x700 screen gives sampleSize 2, decoded as 2000x1500. When the bounds cannot be
        // read, the sizes are -1 and this stays 1.
        while (options.outWidth / (sampleSize * 2) >= getWidth() * 2 && options.outHeight / (sampleSize * 2) >= getHeight() * 2)
        {
            sampleSize *= 2;
        }
        // New options, so inJustDecodeBounds is false for the real decode.
        options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        _pageBitmap = BitmapFactory.decodeFile(page.path, options);
        _loadedPage = page;
        if (_pageBitmap != null)
        {
            zoomModel.width = _pageBitmap.getWidth();
            zoomModel.height = _pageBitmap.getHeight();
        }
        else
        {
            messageView.setMessage(PlayerSettings.getInstance().getString("afdpreaderengine_cant_read_file"));
            messageView.show();
        }
        invalidate();
    }

    /**
     * Shows the new current page, sliding in from the side it comes from.
     */
    void onPageChanged(boolean forward)
    {
        // Stops any running animation before the slide is reset to a full screen width.
        stopAnimation(true);
        // A new page always starts fitted, in guided navigation.
        zoomMode = false;
        loadCurrentPage();
        _pageSlide = forward ? 1f : -1f;
        startAnimation(forward ? ANIMATION_FORWARD : ANIMATION_BACK);
    }

    /** The transform that fits the page in the screen, centred. */
    private Transform fitTransform()
    {
        Transform fit = new Transform();
        // With an unknown size (0) the scale stays 1.
        if (zoomModel.width > 0 && zoomModel.height > 0)
        {
            // For example, 2000x1500 on 1000x700: min(0.5, 0.467) = 0.467, giving about 933x700, x
            // about 33 and y 0.
            fit.scale = Math.min(getWidth() / zoomModel.width, getHeight() / zoomModel.height);
        }
        fit.x = (getWidth() - zoomModel.width * fit.scale) / 2f;
        fit.y = (getHeight() - zoomModel.height * fit.scale) / 2f;
        return fit;
    }

    /** Keeps the page over the screen: centred on a side where it is smaller than the screen. */
    private void clamp(Transform transform)
    {
        float width = zoomModel.width * transform.scale;
        float height = zoomModel.height * transform.scale;
        // Wider than the screen: x stays between getWidth() - width and 0. For example, width 2000
        // on 1000 keeps x in [-1000, 0], so no gap shows at either edge.
        transform.x = width <= getWidth() ? (getWidth() - width) / 2f : Math.max(getWidth() - width, Math.min(0f, transform.x));
        transform.y = height <= getHeight() ? (getHeight() - height) / 2f : Math.max(getHeight() - height, Math.min(0f, transform.y));
    }

    /**
     * Starts zoom mode from the page as it is fitted on the screen.
     */
    public void enterZoomMode()
    {
        Transform fit = fitTransform();
        zoomMode = true;
        zoomModel.pinchScale = 1f;
        applyTransform(fit.x, fit.y, fit.scale, 0, 0, true);
        // The target starts at the fitted position, so later pinches and animations start from it.
        targetTransform.x = fit.x;
        targetTransform.y = fit.y;
        targetTransform.scale = fit.scale;
    }

    /**
     * Puts the page at (x - dx, y - dy) with this scale: within the screen when immediate,
     * otherwise as given (the target transform is then brought within the screen, for an
     * animation to settle on).
     */
    public void applyTransform(float x, float y, float scale, float dx, float dy, boolean immediate)
    {
        Transform transform = new Transform();
        transform.x = x - dx;
        transform.y = y - dy;
        transform.scale = scale;
        if (immediate)
        {
            clamp(transform);
        }
        else
        {
            // The given position is left as it is, so a drag can go past an edge; only the target
            // is clamped, for an animation to come back to.
            clamp(targetTransform);
        }
        zoomModel.x = transform.x;
        zoomModel.y = transform.y;
        zoomModel.scale = transform.scale;
        currentTransform.x = transform.x;
        currentTransform.y = transform.y;
        currentTransform.scale = transform.scale;
    }

    /**
     * Runs an animation: a page turn for the page changing names, otherwise a move of the page
     * from its current transform to the target transform.
     */
    public void startAnimation(String name)
    {
        // Cancelling makes the old animator's end listener run while it is still the current one.
        if (_animator != null)
        {
            _animator.cancel();
        }
        animationName = name;
        animating = true;
        // A page turn only animates _pageSlide and leaves the zoom transform alone.
        final boolean pageTurn = ANIMATION_FORWARD.equals(name) || ANIMATION_BACK.equals(name);
        // The start and end are copied here, so one run interpolates between fixed values.
        final float fromSlide = _pageSlide;
        final Transform from = new Transform();
        from.x = zoomModel.x;
        from.y = zoomModel.y;
        from.scale = zoomModel.scale;
        final Transform to = new Transform();
        to.x = targetTransform.x;
        to.y = targetTransform.y;
        to.scale = targetTransform.scale;
        _animator = ValueAnimator.ofFloat(0f, 1f);
        _animator.setDuration(animationDuration);
        // A fling slows to a stop; every other animation eases in and out.
        _animator.setInterpolator(animationMode == ANIMATION_MODE_FLING ? new DecelerateInterpolator() : new AccelerateDecelerateInterpolator());
        _animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {
            @Override
            public void onAnimationUpdate(ValueAnimator animation)
            {
                float t = (Float) animation.getAnimatedValue();
                if (pageTurn)
                {
                    _pageSlide = fromSlide * (1f - t);
                }
                else
                {
                    zoomModel.x = from.x + (to.x - from.x) * t;
                    zoomModel.y = from.y + (to.y - from.y) * t;
                    zoomModel.scale = from.scale + (to.scale - from.scale) * t;
                    currentTransform.x = zoomModel.x;
                    currentTransform.y = zoomModel.y;
                    currentTransform.scale = zoomModel.scale;
                }
                invalidate();
            }
        });
        _animator.addListener(new AnimatorListenerAdapter()
        {
            @Override
            public void onAnimationEnd(Animator animation)
            {
                // An animator that was replaced or stopped is no longer _animator, so its end does
                // not reset the state of a newer one.
                if (_animator == animation)
                {
                    endAnimation();
                }
            }
        });
        _animator.start();
    }

    private void endAnimation()
    {
        _animator = null;
        animating = false;
        animationName = null;
        animationMode = 0;
        animationDuration = DEFAULT_ANIMATION_DURATION;
    }

    /**
     * Stops the running animation where it is, or at its end when keepCurrent is false.
     */
    public void stopAnimation(boolean keepCurrent)
    {
        if (_animator != null)
        {
            ValueAnimator animator = _animator;
            // Cleared before cancel or end, so the end listener skips endAnimation; it is called
            // below instead. end() still runs a last update at t = 1.
            _animator = null;
            if (keepCurrent)
            {
                animator.cancel();
            }
            else
            {
                animator.end();
            }
        }
        // When keepCurrent is false the slide goes to 0, its final value.
        _pageSlide = keepCurrent ? _pageSlide : 0f;
        if (animating)
        {
            endAnimation();
        }
    }

    /**
     * Back to guided navigation: the page goes back to fit the screen.
     */
    public void refreshNavigation(boolean animated)
    {
        Transform fit = fitTransform();
        targetTransform.x = fit.x;
        targetTransform.y = fit.y;
        targetTransform.scale = fit.scale;
        _pageSlide = 0f;
        if (animated)
        {
            // Any name other than the two page-turn names animates the transform to the fitted
            // target.
            startAnimation("Animation Other");
        }
        else
        {
            applyTransform(fit.x, fit.y, fit.scale, 0, 0, true);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // Both detectors see every event: the scale detector for pinches, the gesture detector for
        // taps, scrolls and flings.
        _gestureHost.onTouchEvent(event);
        _gestureDetector.onTouchEvent(event);
        // Returning true keeps the rest of the gesture coming to this view.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        if (_pageBitmap == null)
        {
            return;
        }
        canvas.save();
        if (zoomMode && pinchCenter != null)
        {
            // during a pinch the page is scaled around the screen origin from the target
            canvas.scale(zoomModel.pinchScale, zoomModel.pinchScale);
            canvas.translate(targetTransform.x, targetTransform.y);
            canvas.scale(zoomModel.scale, zoomModel.scale);
        }
        else if (zoomMode || animating && !ANIMATION_FORWARD.equals(animationName) && !ANIMATION_BACK.equals(animationName))
        {
            canvas.translate(zoomModel.x, zoomModel.y);
            canvas.scale(zoomModel.scale, zoomModel.scale);
        }
        else
        {
            Transform fit = fitTransform();
            // The slide is in screen widths, so 1 puts the page one full width to the right.
            canvas.translate(fit.x + _pageSlide * getWidth(), fit.y);
            canvas.scale(fit.scale, fit.scale);
        }
        canvas.drawBitmap(_pageBitmap, 0, 0, null);
        canvas.restore();
    }
}
