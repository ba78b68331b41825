/*
 * WebView subclass that filters touches before the web view handles them. Each event is first fed
 * to a GestureDetector whose onDown records the time since the last accepted down; with double tap
 * disabled, a down within 500 ms of that one is swallowed with its whole gesture. For touches
 * inside the parent container's bounds, ACTION_DOWN walks the EventWellLayout's gesture handlers
 * that sit below this element's handler, and if one contains the point, every event up to UP or
 * CANCEL is withheld from the web view. setLayoutElementEventWellRef must be called before touches
 * arrive, because onTouchEvent reads the handler first.
 */
package com.ralvavan.dp.reader.layoutelements.webview;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import com.ralvavan.dp.reader.engine.EventWellLayout;
import com.ralvavan.dp.reader.engine.ReaderConfig;
import com.ralvavan.dp.reader.layoutelements.GestureHandler;
import com.ralvavan.dp.reader.model.Constants;

/**
 * Overrides Android WebView to give possibility to control touch events.
 * 
 */
@TargetApi(19)
public class WebViewTouch extends WebView implements GestureDetector.OnGestureListener
{
    /**
     * Set on ACTION_DOWN when a lower handler claims the point; cleared on ACTION_UP or
     * ACTION_CANCEL.
     */
    private boolean touchIgnored;

    private boolean gestureEnabled;

    /**
     * Reused buffer for this view's screen position, filled on each accepted event.
     */
    private int[] locationOnScreen;

    private Constants.Point touchPoint;

    private GestureHandler<?> layoutElementRef;

    private EventWellLayout eventWellLayout;

    private long currentTapTime;
    private long previousTapTime;
    private long lastTapTime;

    /**
     * Milliseconds between the last two downs; -1 until the first down, which always passes the
     * check in onTouchEvent.
     */
    private long tapInterval;

    private GestureDetector gestureDetector;

    private boolean doubleTapEnabled;

    public WebViewTouch(Context context)
    {
        super(context);
        // setWebContentsDebuggingEnabled is static, so it applies to every WebView in the process;
        // only this one-argument constructor calls it.
        if (ReaderConfig.preloadPages && Build.VERSION.SDK_INT >= 19) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
        initialize();
    }

    public WebViewTouch(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        initialize();
    }

    public WebViewTouch(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initialize();
    }

    private void initialize()
    {
        locationOnScreen = new int[2];
        touchPoint = new Constants.Point();

        gestureEnabled = true;
        touchIgnored = false;
        eventWellLayout = EventWellLayout.getInstance(getContext());

        gestureDetector = new GestureDetector(getContext(), this);

        doubleTapEnabled = true;
        tapInterval = -1;
    }

    /**
     * Set the GestureHandler
     * 
     * @param layoutElementEventWell
     */
    public void setLayoutElementEventWellRef(GestureHandler<?> layoutElementEventWell)
    {
        this.layoutElementRef = layoutElementEventWell;
    }

    /**
     * Enable/Disable gesture.
     * 
     * @param enable
     */
    public void setGestureEnable(boolean enable)
    {
        gestureEnabled = enable;
    }

    /**
     * Get if gesture has been enabled
     */
    public boolean getGestureEnable()
    {
        return gestureEnabled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        if (gestureEnabled && layoutElementRef.getLayoutElement().getVisibility() == View.VISIBLE)
        {
            gestureDetector.onTouchEvent(event);

            // Example with double tap disabled: an accepted down at 1000 ms, then a down at 1300
            // ms gives an interval of 300 and is consumed, lastTapTime going back to 1000; a later
            // down at 1600 ms gives 600 and passes.
            if (doubleTapEnabled || tapInterval <= -1 || tapInterval > 500)
            {
                // Save the tapTime in order to calculate the tapInterval in the next onTouchEvent
                previousTapTime = lastTapTime;

                // Touch location on screen
                this.getLocationOnScreen(locationOnScreen);

                // Screen coordinates: this view's screen origin plus the touch offset within it.
                touchPoint.x = locationOnScreen[0] + event.getX();
                touchPoint.y = locationOnScreen[1] + event.getY();

                if (layoutElementRef != null)
                {
                    if (layoutElementRef.getLayoutElement().getLayoutContainerParent() != null && layoutElementRef.getLayoutElement().getLayoutContainerParent().getBoundsWithoutPadding().contains(touchPoint))
                    {
                        // Check super Events
                        if (event.getAction() == MotionEvent.ACTION_DOWN && layoutElementRef != null)
                        {
                            EventWellLayout eventWell = eventWellLayout;
                            GestureHandler<?> elementHandler = layoutElementRef;
                            // Writes the element's screen origin into the well's shared
                            // locationOnScreen array.
                            elementHandler.getLayoutElement().getLocationOnScreen(eventWell.locationOnScreen);
                            // The touch on screen, given to the well relative to the well itself
                            int[] wellLocation = new int[2];
                            eventWell.getLocationOnScreen(wellLocation);
                            // Example: element at (100, 200) on screen, touch at (10, 20) in the
                            // view and well at (0, 50) give the point (110, 170).
                            Constants.Point point = eventWell.getTouchPoint(eventWell.locationOnScreen[0] + (int) event.getX() - wellLocation[0], eventWell.locationOnScreen[1] + (int) event.getY() - wellLocation[1]);

                            // Walk the handlers from the top; once this element is reached,
                            // check whether a handler below it claims the gesture
                            boolean elementReached = false;
                            boolean caught = false;
                            // If this element's handler is not in the list, nothing below it is
                            // checked and caught stays false.
                            for (int index = eventWell.gestureHandlers.size() - 1; index >= 0; index--)
                            {
                                com.ralvavan.dp.reader.engine.GestureHandler handler = eventWell.gestureHandlers.get(index);
                                if (handler != null && elementHandler == handler)
                                {
                                    elementReached = true;
                                }
                                else if (elementReached)
                                {
                                    caught = handler.isContainsGesture(point);
                                    if (caught)
                                    {
                                        break;
                                    }
                                }
                            }
                            touchIgnored = caught;
                        }

                        // Super events managed
                        if (touchIgnored)
                        {
                            // Clearing on the last event lets the next gesture decide afresh;
                            // returning false keeps every event of the claimed gesture from the
                            // web view.
                            if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP)
                            {
                                touchIgnored = false;
                            }
                            return false;
                        }
                        else
                        {
                            return super.onTouchEvent(event);
                        }
                    }
                    else if (layoutElementRef.getLayoutElement().getLayoutContainerParent() != null)
                    {
                        return false;
                    }
                }

                    return super.onTouchEvent(event);
            }
            else
            {
                lastTapTime = previousTapTime;
                return true;
            }
        }
        else
        {
            // A disabled or invisible element refuses the touch without feeding the detector, so
            // no tap times are recorded.
            return false;
        }
    }

    @Override
    public boolean onDown(MotionEvent e)
    {
        // Wall-clock time, so tapInterval also spans any time in which gestures were disabled.
        currentTapTime = System.currentTimeMillis();
        tapInterval = currentTapTime - lastTapTime;
        lastTapTime = currentTapTime;
        return true;
    }

    /**
     * onTouchEvent discards the detector's result, so the values these callbacks return do not
     * change what it returns.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
    {
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e)
    {

    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
    {
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e)
    {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e)
    {
        return true;
    }

    /**
     * Enable the double tap
     * 
     * @param enable
     */
    public void setDoubleTapEnable(boolean enable)
    {
        // With false, a down within 500 ms of the last accepted one is consumed, along with the
        // rest of its gesture.
        doubleTapEnabled = enable;
    }
}
