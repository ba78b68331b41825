/*
 * Turns raw touch input into gesture calls on an ordered list of GestureHandler objects, and
 * reports each accepted or ended gesture to GestureListener objects. onTouchEvent sends events
 * with several pointers to the scale detector (and the clipping detector when enabled) and
 * single-pointer events to the GestureDetector. The detector callbacks then walk gestureHandlers
 * in list order and call beginGesture until a handler accepts. Scroll ownership is kept in
 * horizontalHandler and verticalHandler across onScroll calls and is released when the finger
 * lifts or the sequence is cancelled. A pinch owns scaleHandler from onScaleBegin to onScaleEnd,
 * after which single-touch scrolls and taps are suppressed until the next single-pointer event.
 */
package com.ralvavan.dp.reader.engine;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.FrameLayout;

import com.ralvavan.dp.reader.engine.GestureHandler.Direction;
import com.ralvavan.dp.reader.engine.GestureHandler.GestureType;
import com.ralvavan.dp.reader.engine.navigation.NavigationGestureHandler;
import com.ralvavan.dp.reader.engine.navigation.RestrictedGestureHandler;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.widget.pager.gesture.PagerGesture;
import com.ralvavan.events.DispatchEvent;
import com.ralvavan.events.DispatchListenersManager;
import com.ralvavan.utils.gesture.ClippingGestureDetector;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * View that consumes all touch and generates gestures from the input.
 * It passes the gestures to the gesture handlers in list order until one handles the input.
 */
public class EventWellLayout extends FrameLayout implements GestureDetector.OnDoubleTapListener, GestureDetector.OnGestureListener, ScaleGestureDetector.OnScaleGestureListener, ClippingGestureDetector.OnClippingGestureListener {

    /**
     * Static, so the setting is shared by every instance; while false, clippingDetector never
     * receives events.
     */
    private static boolean clippingGestureEnabled = false;

    /**
     * Gesture listener interface to be notified of the handled gestures.
     */
    public interface GestureListener {
        /**
         * Called right after the handler's beginGesture returned true, with the handler that
         * accepted the gesture.
         */
        public void onGestureHandled(GestureHandler handler, GestureType type, Direction direction, Constants.Point position);

        /**
         * Called from resetGestures and onScaleEnd, after endGesture was called on the handler
         * that owned the gesture.
         */
        public void onGestureEnded(GestureHandler handler, GestureType type, Direction direction);
    }

    /**
     * Values stored in gestureAxis and checked when a handler returns PASS_THROUGH; onScroll only
     * ever assigns HORIZONTAL or VERTICAL.
     */
    public static final class GestureAxis {
        /**
         * Scroll gesture is horizontal.
         */
        public static final int HORIZONTAL = 1;
        /**
         * Scroll gesture is vertical.
         */
        public static final int VERTICAL = 2;
        /**
         * Scroll gesture is both directions at once.
         */
        public static final int BOTH = 3;
    }
    
    /**
     * Axis whose search found the scroll owner; it starts at 0, which matches no constant, so
     * PASS_THROUGH is ignored until a search succeeds.
     */
    private int gestureAxis;
    /**
     * Set when the owner returned PASS_THROUGH on the gesture axis, forcing onScroll to search for
     * an owner again on the next move of the same touch sequence.
     */
    private boolean continuingScroll;
    /**
     * Owners before a repeated search, compared with the new owners to decide whether
     * continuingScroll survives.
     */
    private GestureHandler previousHorizontalHandler;
    private GestureHandler previousVerticalHandler;
    /**
     * Last computed scroll directions, reused for TouchUp and endGesture and reset to None by
     * resetGestures.
     */
    private Direction horizontalDirection = Direction.None;
    private Direction verticalDirection = Direction.None;

    /**
     * While false, onTouchEvent feeds no detector and only ends any running scroll;
     * onClippingGesture sets it false.
     */
    public boolean touchEnabled = true;

    // Single touch gestures are suppressed after a scale gesture until the next single touch event.
    private boolean gesturesSuppressed = false;

    // Makes the next onInterceptTouchEvent call intercept the event.
    protected boolean skipIntercept = false;

    public Constants.Point screenPoint = new Constants.Point();
    /**
     * The single point instance returned by getTouchPoint; every call overwrites it, so a handler
     * that keeps a position past the call has to copy it.
     */
    private Constants.Point touchPoint = new Constants.Point();
    /**
     * Filled by getLocationOnScreen inside getTouchPoint, only when positions are taken from the
     * screen.
     */
    public int[] locationOnScreen = new int[2];

    /**
     * Cache used by getInstance, keyed by the Context passed in.
     */
    public static final Map<Context, EventWellLayout> instances = new HashMap<Context, EventWellLayout>();

    /**
     * Priority order: index 0 is asked first. Copy-on-write iteration runs over a snapshot, so a
     * handler may add or remove handlers while a gesture loop is running.
     */
    public CopyOnWriteArrayList<GestureHandler> gestureHandlers = new CopyOnWriteArrayList<GestureHandler>();
    public CopyOnWriteArrayList<GestureListener> gestureListeners = new CopyOnWriteArrayList<GestureListener>();
    /**
     * Handler owning the current pinch, or null when no pinch is running or no handler accepted
     * it.
     */
    private GestureHandler scaleHandler = null;
    /**
     * Scroll owners; after each search in onScroll both are the same handler or both are null.
     */
    private GestureHandler horizontalHandler = null;
    private GestureHandler verticalHandler = null;

    private GestureDetector gestureDetector;
    
    private ScaleGestureDetector scaleDetector;

	private ClippingGestureDetector clippingDetector;

    /**
     * True until the first onScroll of a touch sequence runs the owner search; resetGestures and
     * PASS_THROUGH set it back to true.
     */
    private boolean newGesture;
    private boolean positionFromScreen;

    @SuppressWarnings("deprecation")
	public EventWellLayout(Context context) {
        super(context);

        // This view is the listener, so the detector calls onScaleBegin, onScale and onScaleEnd.
        scaleDetector = new ScaleGestureDetector(getContext(), this);
        clippingDetector = new ClippingGestureDetector(getContext(), this, this);
            	
        gestureDetector = new GestureDetector(context, this);
        // Routes taps to onDoubleTap, onDoubleTapEvent and onSingleTapConfirmed.
        gestureDetector.setOnDoubleTapListener(this);

        // With file logging on, long-press detection is turned off, so onLongPress is not called.
        if (ReaderConfig.logEnabled) {
            gestureDetector.setIsLongpressEnabled(false);
        }
        newGesture = true;

        positionFromScreen = false;

        setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * Returns the EventWellLayout associated with the given activity, creating it if needed.
     *
     * @param activity The given activity.
     * @return The EventWellLayout associated with the given activity.
     */
    public static EventWellLayout getInstance(Context activity) {
        // Creates the layout lazily on the first call for a Context; later calls with the same
        // Context return that same view.
        EventWellLayout l = instances.get(activity);
        if (l == null) {
            l = new EventWellLayout(activity);
            instances.put(activity, l);
        }
        return l;
    }

    /**
     * Sets the given view as a receiver of events.
     * The list must be sorted by receiving order.
     *
     * @param list The list of views to receive the events.
     */
    public void setViewToReceiveEventsInOrder(List<GestureHandler> list) {
        // Replaces the list with a copy, so later changes to the passed list have no effect and
        // handlers added earlier with addGestureHandler are dropped.
        gestureHandlers = new CopyOnWriteArrayList<GestureHandler>(list);
    }

    /**
     * Adds the given handler to the top of the list.
     */
    public final void addGestureHandler(GestureHandler handler) {
        if (handler != null) {
            // Index 0 makes the new handler the first one asked; null is ignored, and adding a
            // handler twice gives it two slots.
            gestureHandlers.add(0, handler);
        }
    }

    /**
     * Removes the given handler from the list.
     */
    public final void removeGestureHandler(GestureHandler handler) {
        // Removes only the first occurrence; removing a handler that is not in the list changes
        // nothing.
        gestureHandlers.remove(handler);
    }

    private void notifyGestureHandled(GestureHandler view, GestureType type, Direction direction, Constants.Point position) {
        // Listeners are notified in registration order and have no way to change the dispatch
        // result.
        for (GestureListener l : gestureListeners) {
            l.onGestureHandled(view, type, direction, position);
        }
    }

    private void notifyGestureEnded(GestureHandler view, GestureType type, Direction direction) {
        for (GestureListener l : gestureListeners) {
            l.onGestureEnded(view, type, direction);
        }
    }

    /**
     * Set the touch point coordinates to be relative to the screen.
     * Else the coordinates will be relative to this view.
     *
     * @param value True for coordinates relative to the screen.
     */
    public void setPositionFromScreen(boolean value) {
        // Takes effect on later getTouchPoint calls only.
        positionFromScreen = value;
    }

    /*
     * Dispatches the touches to the gesture detectors and invokes the TouchUp gesture manually,
     * as none of the GestureListener callbacks is triggered on every lift of a finger.
     */
    @SuppressWarnings("deprecation")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returns what the detectors report, and false while touch is disabled.
        boolean retValue = false;
        if (touchEnabled) {
            try {
                // Handle multitouch
                if (event.getPointerCount() > 1) {
                    // With two or more pointers only the scale and clipping detectors see the
                    // event; the GestureDetector does not receive these moves.
                    retValue = scaleDetector.onTouchEvent(event);
                    if (clippingGestureEnabled)
                    	retValue |= clippingDetector.onTouchEvent(event);
                } else if (event.getPointerCount() == 1) {
                    retValue = gestureDetector.onTouchEvent(event);
                    // Re-enable the single touch gestures which were suppressed after a scale gesture.
                    if (gesturesSuppressed) {
                        // Cleared only after the GestureDetector processed this event, so
                        // callbacks fired by this very event still see the suppression.
                        gesturesSuppressed = false;
                    }
                }

                // Handle the release of a single touch
                if (event.getPointerCount() == 1 && event.getAction() == MotionEvent.ACTION_UP) {
                    // Ends the scroll first, so owners get endGesture before TouchUp; the owners
                    // are not cleared yet because TouchUp is still sent to them.
                    resetGestures();

                    // Manually invoke a touch gesture for the handlers.
                    Constants.Point pos = getTouchPoint(event.getX(), event.getY());
                    // TouchUp goes to the horizontal owner if there is one, else to the vertical
                    // owner; its answer does not stop the loop below.
                    if (horizontalHandler != null) {
                        if (horizontalHandler.beginGesture(GestureType.TouchUp, horizontalDirection, pos)) {
                            notifyGestureHandled(horizontalHandler, GestureType.TouchUp, horizontalDirection, pos);
                        }
                    } else if (verticalHandler != null) {
                        if (verticalHandler.beginGesture(GestureType.TouchUp, verticalDirection, pos)) {
                            notifyGestureHandled(verticalHandler, GestureType.TouchUp, verticalDirection, pos);
                        }
                    }
                    // Then the first other handler that accepts TouchUp gets it; the owners are
                    // skipped even if they declined, so none gets TouchUp twice.
                    for (GestureHandler v : gestureHandlers) {
                        if (v != null && v != horizontalHandler && v != verticalHandler) {
                            if (v.beginGesture(GestureType.TouchUp, Direction.None, pos)) {
                                notifyGestureHandled(v, GestureType.TouchUp, Direction.None, pos);
                                break;
                            }
                        }
                    }

                    // Clearing the owners here makes the next touch sequence start with no scroll
                    // owner.
                    horizontalHandler = null;
                    verticalHandler = null;
                } else if (event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                    // A cancelled sequence ends the scroll on the owners without sending TouchUp.
                    resetGestures();
                    horizontalHandler = null;
                    verticalHandler = null;
                }

            } catch (Exception e) {
                e.toString();
            }
        } else {
            // Re-enable the single touch gestures which were suppressed after a scale gesture.
            if (gesturesSuppressed) {
                gesturesSuppressed = false;
            }
            // Still ends a running scroll and sets newGesture, so the next enabled sequence starts
            // a fresh owner search.
            resetGestures();
        }

        return retValue;
    }

    /**
     * Event last passed to onDoubleTapEvent; GestureDetector passes the same object to
     * onDoubleTapEvent and then onDown on a double tap's second press, so onDown can skip it.
     */
    private MotionEvent lastEvent = null;

    @Override
    public boolean onDown(MotionEvent event) {
        // Identity comparison; on a match OnDown is not dispatched and the marker is cleared.
        if (lastEvent != event) {
            // The int casts drop fractional pixels, unlike the other callbacks, which pass float
            // coordinates.
            Constants.Point pos = getTouchPoint((int) event.getX(), (int) event.getY());
            boolean retValue = false;
            for (GestureHandler v : gestureHandlers) {
                // Unlike other gestures OnDown does not stop at the first acceptor. Once retValue
                // is true, only NavigationGestureHandler instances are still asked, and a refusal
                // resets retValue. For example, with [A accepts, N navigation declines, C], A and
                // N are asked and C is asked too.
                if (v != null && (!retValue || v instanceof NavigationGestureHandler)) {
                    retValue = v.beginGesture(GestureType.OnDown, Direction.None, pos);
                    if (retValue) {
                        notifyGestureHandled(v, GestureType.OnDown, Direction.None, pos);
                    }
                }
            }
        } else {
            lastEvent = null;
        }
        // Always true, so the GestureDetector reports the down as handled and the rest of the
        // touch sequence keeps coming to this view.
        return true;
    }

    @Override
    public void onShowPress(MotionEvent event) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent event) {
        // Fires on the first tap's lift even if it later turns into a double tap; it is blocked
        // after a pinch.
        if (!gesturesSuppressed) {
            Constants.Point pos = getTouchPoint((int) event.getX(), (int) event.getY());
            boolean retValue = false;
            for (GestureHandler v : gestureHandlers) {
                if (v != null) {
                    retValue = v.beginGesture(GestureType.SingleTapUp, Direction.None, pos);
                    if (retValue) {
                        notifyGestureHandled(v, GestureType.SingleTapUp, Direction.None, pos);
                        break;
                    }
                }
            }

            return retValue;
        }

        return false;
    }

    /**
     * Ends the scroll on each owner with its last direction but leaves the owners set; if both
     * fields hold one handler, it receives endGesture twice, once per scroll type.
     */
    private void resetGestures() {
        newGesture = true;
        if (horizontalHandler != null) {
            horizontalHandler.endGesture(GestureType.ScrollHorizontal, horizontalDirection);
            notifyGestureEnded(horizontalHandler, GestureType.ScrollHorizontal, horizontalDirection);
        }
        if (verticalHandler != null) {
            verticalHandler.endGesture(GestureType.ScrollVertical, verticalDirection);
            notifyGestureEnded(verticalHandler, GestureType.ScrollVertical, verticalDirection);
        }
        horizontalDirection = Direction.None;
        verticalDirection = Direction.None;
    }

    /**
     * distanceX is the previous x minus the current x, so a negative value means the finger moved
     * right: -12 gives Right, 12 gives Left, and 0 gives None.
     */
    private boolean handleHorizontalScroll(float distanceX, Constants.Point screenCoords) {
        boolean gestureRetval = false;

        horizontalDirection = Direction.None;
        if (distanceX < 0) {
            horizontalDirection = Direction.Right;
        } else if (distanceX > 0) {
            horizontalDirection = Direction.Left;
        }

        // Only the horizontal owner is cleared; a vertical owner present on entry is kept.
        horizontalHandler = null;
        // Use and keep the current vertical scroller if it is a pager.
        if (verticalHandler != null && verticalHandler instanceof PagerGesture) {
            horizontalHandler = verticalHandler;
            if (horizontalHandler.beginGesture(GestureType.ScrollHorizontal, horizontalDirection, screenCoords)) {
                notifyGestureHandled(horizontalHandler, GestureType.ScrollHorizontal, horizontalDirection, screenCoords);
            }
            gestureRetval = true;
        }

        if (horizontalHandler == null) {
            // Otherwise the first handler accepting ScrollHorizontal becomes the owner; if none
            // accepts, the result is false and the owner stays null.
            for (GestureHandler v : gestureHandlers) {
                if (v != null) {
                    gestureRetval = v.beginGesture(GestureType.ScrollHorizontal, horizontalDirection, screenCoords);
                    if (gestureRetval) {
                        horizontalHandler = v;
                        notifyGestureHandled(horizontalHandler, GestureType.ScrollHorizontal, horizontalDirection, screenCoords);
                        break;
                    }
                }
            }
        }

        return gestureRetval;
    }

    /**
     * As for x, a negative distanceY means the finger moved down: -8 gives Bottom, 8 gives Top.
     */
    private boolean handleVerticalScroll(float distanceY, Constants.Point screenCoords) {
        boolean gestureRetval = false;

        verticalDirection = Direction.None;
        if (distanceY < 0) {
            verticalDirection = Direction.Bottom;
        } else if (distanceY > 0) {
            verticalDirection = Direction.Top;
        }

        verticalHandler = null;
        // Use and keep the current horizontal scroller if it is a pager.
        if (horizontalHandler != null && horizontalHandler instanceof PagerGesture) {
            verticalHandler = horizontalHandler;
            if (verticalHandler.beginGesture(GestureType.ScrollVertical, verticalDirection, screenCoords)) {
                notifyGestureHandled(verticalHandler, GestureType.ScrollVertical, verticalDirection, screenCoords);
            }
            gestureRetval = true;
        }

        // If we scroll vertically but the horizontal handler is a navigation one, we will pass the vertical scroll to the navigation one
        if (horizontalHandler != null && horizontalHandler instanceof NavigationGestureHandler) {

            // Restricted handlers don't receive the vertical scroll gesture
            boolean canHandleVerticalGesture = !(horizontalHandler instanceof RestrictedGestureHandler);


            // The vertical scroll is only passed to the navigation handler when it is not zoomed.
            NavigationGestureHandler navHandler = (NavigationGestureHandler) horizontalHandler;
			// Scale is compared exactly with 1.0; a container at 1.5 falls through to the list
			// search below.
			if (canHandleVerticalGesture && navHandler.getLayoutContainer().getScale() == 1.0) {
				verticalHandler = horizontalHandler;
				if (verticalHandler.beginGesture(GestureType.ScrollVertical, verticalDirection, screenCoords)) {
					notifyGestureHandled(verticalHandler, GestureType.ScrollVertical, verticalDirection, screenCoords);
				}
				gestureRetval = true;
			}
        }


        // Falls back to the first handler in list order that accepts ScrollVertical.
        if (verticalHandler == null) {
            for (GestureHandler v : gestureHandlers) {
                if (v != null) {
                    gestureRetval = v.beginGesture(GestureType.ScrollVertical, verticalDirection, screenCoords);
                    if (gestureRetval) {
                        verticalHandler = v;
                        notifyGestureHandled(verticalHandler, GestureType.ScrollVertical, verticalDirection, screenCoords);
                        break;
                    }
                }
            }
        }

        return gestureRetval;
    }

    @Override
    public boolean onScroll(MotionEvent downEvent, MotionEvent event, float distanceX, float distanceY) {
    	// While suppressed, moves are reported as handled without reaching any handler.
    	boolean retValue = true;
    	if (!gesturesSuppressed) {
    		retValue = false;
    	
    		// Uses the current move position, not the position of the down event.
    		Constants.Point screenCoords = getTouchPoint(event.getX(), event.getY());

    		// The owner search runs on the first move of a sequence or after a PASS_THROUGH; other
    		// moves go straight to the current owners.
    		if (newGesture || continuingScroll) {
            previousHorizontalHandler = horizontalHandler;
            previousVerticalHandler = verticalHandler;

            // Cleared so the handle methods start without owners from the previous search.
            horizontalHandler = null;
            verticalHandler = null;

            boolean gestureRetval;
				// Try the dominant axis first, then the other one.
            if (Math.abs(distanceX) > Math.abs(distanceY)) {
					gestureRetval = handleHorizontalScroll(distanceX, screenCoords);
					if (!gestureRetval){
						gestureRetval = handleVerticalScroll(distanceY, screenCoords);
						if (gestureRetval) {
	            		// Only the secondary axis found an owner, so the same handler is copied to
	            		// the other axis and receives both scroll calls.
	            		gestureAxis = GestureAxis.VERTICAL;
	            		horizontalHandler = verticalHandler;
							}	
					} else {
						// The dominant axis won; mirroring the owner keeps both fields on one
						// handler, which onFling relies on.
						gestureAxis = GestureAxis.HORIZONTAL;
						verticalHandler = horizontalHandler;
					}

            } else {
            	gestureRetval = handleVerticalScroll(distanceY, screenCoords);
					if (!gestureRetval){
						gestureRetval = handleHorizontalScroll(distanceX, screenCoords);
						if (gestureRetval){
							gestureAxis = GestureAxis.HORIZONTAL;
	              verticalHandler = horizontalHandler;
	            	}
					} else {
						// The vertical owner is copied to the horizontal field as well, keeping
						// both owners the same.
						gestureAxis = GestureAxis.VERTICAL;
              	horizontalHandler = verticalHandler;
					}
            }
             
            
            // We don't want to be stuck with one handler but need to let the motion pass to others if necessary.
            if (!newGesture && (previousHorizontalHandler != horizontalHandler || previousVerticalHandler != verticalHandler)) {
            	// A repeated search that chose a different owner stops the re-searching, so the
            	// new owner keeps the rest of the scroll.
            	continuingScroll = false;
            }
            
            if (continuingScroll) {
                // Re-searching only continues while the owner is a NavigationGestureHandler; a
                // null owner also ends it, as instanceof is false for null.
                if (!(horizontalHandler instanceof NavigationGestureHandler)) {
                	continuingScroll = false;
                }
            }
            
            retValue = gestureRetval;
            // Later moves skip the search until resetGestures or a PASS_THROUGH sets newGesture
            // again.
            newGesture = false;
    		}   

        if (horizontalHandler != null) {
        	// Each move reaches both owners, normally one handler that gets scrollHorizontal and
        	// then scrollVertical with the raw distances.
        	int ret = horizontalHandler.scrollHorizontal(event, distanceX);
        	// PASS_THROUGH only triggers a new search when it comes from the gesture's own axis;
        	// with gestureAxis VERTICAL, a PASS_THROUGH from scrollHorizontal changes nothing.
        	if (ret == GestureHandler.GestureResult.PASS_THROUGH 
        			&& (gestureAxis == GestureAxis.HORIZONTAL || gestureAxis == GestureAxis.BOTH)) {
        		newGesture = true;
        		continuingScroll = true;
        	}
        }
            if (verticalHandler != null) {
            	int ret = verticalHandler.scrollVertical(event, distanceY);
            	if (ret == GestureHandler.GestureResult.PASS_THROUGH 
            			&& (gestureAxis == GestureAxis.VERTICAL || gestureAxis == GestureAxis.BOTH)) {
            		newGesture = true;
            		continuingScroll = true;
            	}
            }
        }
        // True after a successful search or while suppressed, false on other moves and when no
        // owner was found.
        return retValue;
    }

    @Override
    public void onLongPress(MotionEvent event) {
        // Manually invoke the gesture for the handlers.
        Constants.Point pos = getTouchPoint(event.getX(), event.getY());
        // Goes to the first accepting handler; unlike taps and scrolls, it is not blocked after a
        // pinch.
        for (GestureHandler v : gestureHandlers) {
            if (v != null) {
                if (v.beginGesture(GestureType.LongPress, Direction.None, pos)) {
                    notifyGestureHandled(v, GestureType.LongPress, Direction.None, pos);
                    break;
                }
            }
        }
    }

    @Override
    public boolean onFling(MotionEvent downEvent, MotionEvent upEvent, float velocityX, float velocityY) {
        // onFling runs inside gestureDetector.onTouchEvent, before the ACTION_UP branch clears the
        // owners, so the scroll owner is still set here; fling is not offered to other handlers.
        if (horizontalHandler == verticalHandler && horizontalHandler != null) {
            horizontalHandler.fling(velocityX, velocityY);
            return true;
        }
        return false;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        boolean retValue = true;

        // Without an owner from onScaleBegin, the event is reported as not handled.
        if (scaleHandler != null) {
            int ret = scaleHandler.scale(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
            if (ret == GestureHandler.GestureResult.PASS_THROUGH) {
                // On PASS_THROUGH, only handlers after the passer in list order are asked: with
                // [A, B, C] and passer B, only C is tried.
                GestureHandler passer = scaleHandler;

                Constants.Point pos = getTouchPoint(detector.getFocusX(), detector.getFocusY());

                // Find the scale handler to pass the gesture to, among the handlers after the passer.
                boolean foundPasser = false;
                GestureHandler nextHandler = null;

                for (GestureHandler v : gestureHandlers) {
                    if (!foundPasser) {
                        // Don't use the GestureHandler if it is already used by the scaler.
                        foundPasser = passer == v;
                    } else {
                        if (v.beginGesture(GestureType.Scale, Direction.None, pos)) {
                            notifyGestureHandled(v, GestureType.Scale, Direction.None, pos);
                            nextHandler = v;
                            break;
                        }
                    }
                }

                // Becomes null when no later handler accepts, and later onScale calls then return
                // false until a new pinch begins.
                scaleHandler = nextHandler;
                ret = GestureHandler.GestureResult.CONSUMED;

                // Request granted for pass-through.
                if (scaleHandler != null) {
                    ret = scaleHandler.scale(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                }

            }

            // Per ScaleGestureDetector, returning false makes the detector keep accumulating, so
            // after CONSUMED the next scale factor is measured from the last handled event.
            if (ret == GestureHandler.GestureResult.CONSUMED) {
                retValue = false;
            }
        } else {
            retValue = false;
        }
        return retValue;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        Constants.Point pos = getTouchPoint(detector.getFocusX(), detector.getFocusY());
        // Manually invoke the scale gesture for the handlers.
        for (GestureHandler v : gestureHandlers) {
            // The first handler accepting Scale owns the pinch; the method returns true even when
            // none accepts, so the detector keeps tracking the pinch.
            if (v.beginGesture(GestureType.Scale, Direction.None, pos)) {
                notifyGestureHandled(v, GestureType.Scale, Direction.None, pos);
                scaleHandler = v;
                break;
            }
        }
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        if (scaleHandler != null) {
            // endGesture is only called when a handler owned the pinch.
            scaleHandler.endGesture(GestureType.Scale, Direction.None);
            notifyGestureEnded(scaleHandler, GestureType.Scale, Direction.None);
        }
        scaleHandler = null;

        // Suppress the single touch gestures until the next single touch event.
        gesturesSuppressed = true;
    }

    @Override
    public boolean onDoubleTap(MotionEvent event) {

        // The first accepting handler takes the double tap; unlike single taps, it is not blocked
        // after a pinch.
        Constants.Point pos = getTouchPoint(event.getX(), event.getY());
        boolean retValue = false;
        for (GestureHandler v : gestureHandlers) {
            if (v == null) {
                continue;
            }

            retValue = v.beginGesture(GestureType.DoubleTap, Direction.None, pos);
            if (retValue) {
                notifyGestureHandled(v, GestureType.DoubleTap, Direction.None, pos);
                break;
            }
        }

        return retValue;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent event) {
        // Also called for later moves and the lift of the second tap, so lastEvent ends up holding
        // the newest of these.
        lastEvent = event;
        return false;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent event) {
        // Called once the detector has ruled out a double tap; blocked after a pinch like
        // SingleTapUp.
        if (!gesturesSuppressed) {
            Constants.Point pos = getTouchPoint(event.getX(), event.getY());
            boolean retValue = false;
            for (GestureHandler v : gestureHandlers) {
                if (v != null) {
                    retValue = v.beginGesture(GestureType.SingleTapUpConfirmed, Direction.None, pos);
                    if (retValue) {
                        notifyGestureHandled(v, GestureType.SingleTapUpConfirmed, Direction.None, pos);
                        break;
                    }
                }
            }

            return retValue;
        }

        return false;
    }

    /**
     * @param x The x coordinate relative to this view.
     * @param y The y coordinate relative to this view.
     * @return The coordinates relative to this view, or to the screen if the position is taken from the screen.
     */
    public final Constants.Point getTouchPoint(float x, float y) {
        // With screen positions on, the view's screen offset is added: a view at (0, 120) and a
        // touch at (40, 50) give (40, 170).
        touchPoint.x = x;
        touchPoint.y = y;

        if (positionFromScreen) {
            getLocationOnScreen(locationOnScreen);
            touchPoint.x += locationOnScreen[0];
            touchPoint.y += locationOnScreen[1];
        }

        return touchPoint;
    }

    @Override
    public void onClippingGesture(final Rect clippingRect) {
        // Sends the rectangle to every ClippingToolListener through the dispatch manager, then
        // disables touch here until touchEnabled is set true again.
        DispatchListenersManager.getInstance().perform(new DispatchEvent(ClippingToolListener.class){
            @Override
            public final void dispatch(Object aListener) {
                ((ClippingToolListener)aListener).requestClippingTool(clippingRect);
            }
        });
        touchEnabled = false;
    }

    public static void setClippingGestureEnabled(boolean isEnabled) {
		// Static, so it applies to every instance at once.
		clippingGestureEnabled = isEnabled;
	}

	public static boolean isClippingGestureEnabled() {
		return clippingGestureEnabled;
	}

    /**
     * Makes the next onInterceptTouchEvent call intercept the event.
     */
    public final void skipNextIntercept() {
        // One-shot: only the next onInterceptTouchEvent call intercepts.
        skipIntercept = true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Intercepting sends the rest of the touch stream to this view's onTouchEvent instead of
        // its children; the flag is cleared so only one event is affected.
        if (skipIntercept) {
            skipIntercept = false;
            return true;
        }
        // Otherwise FrameLayout's default decision applies, which normally lets child views
        // receive the touches.
        return super.onInterceptTouchEvent(ev);
    }
}
