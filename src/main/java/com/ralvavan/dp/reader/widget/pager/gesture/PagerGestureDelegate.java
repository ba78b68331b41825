/*
 * Wraps another PagerGesture on the same pager and offers it each gesture first. A gesture it
 * refuses runs through the inherited PagerGesture logic, which subclasses shape through the move,
 * bounds and finishScroll methods. Once such an own scroll has begun, the horizontalScrolling or
 * verticalScrolling flag routes its movement and end to the inherited code. With the timeout on, a
 * stamp from recordGestureStart can make beginGesture refuse a new own scroll.
 */
package com.ralvavan.dp.reader.widget.pager.gesture;

import android.os.Handler;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.utils.SafeHandler;

/**
 * Forwards gestures to a wrapped {@link PagerGesture} and scrolls the pager itself when the wrapped gesture doesn't take a gesture.
 */
public abstract class PagerGestureDelegate extends PagerGesture {
	/**
	 * Last direction the wrapped gesture took; a change clears the recorded start time.
	 */
	protected Direction direction = Direction.None;

    protected Handler handler = SafeHandler.getInstance().createHandler();

	/**
	 * -1 means no automatic scroll is recorded.
	 */
	protected long gestureStartTime = -1L;
	
	protected boolean timeoutEnabled;
	private PagerGesture delegate;
	
	public PagerGestureDelegate(PagerGesture delegate) {
		// The wrapped gesture must be non-null, since its pager is read here.
		super(delegate.getPagerLayout());
		this.delegate = delegate;
	}
	
	public PagerGestureDelegate(PagerGesture delegate, byte flag) {
		super(delegate.getPagerLayout());
		this.timeoutEnabled = true;
		this.delegate = delegate;
	}
	
	/**
	 * Records the time of an automatic scroll. When the timeout is enabled, {@link #beginGesture} refuses a scroll that starts between 700ms and 2000ms after it.
	 */
	protected void recordGestureStart() {
		this.gestureStartTime = SystemClock.elapsedRealtime();
	}

	@Override
	public final ViewGroup getContainer() {
		return this.delegate.getContainer();
	}

	@Override
	public final AVEDocument.NavigationModeType getNavigationMode() {
		return this.delegate.getNavigationMode();
	}

	@Override
	public boolean isContainsGesture(Constants.Point point) {
		return this.delegate.isContainsGesture(point);
	}

	@Override
	public boolean beginGesture(GestureType gesture, Direction direction, Constants.Point startPoint) {
		boolean handled = this.delegate.beginGesture(gesture, direction, startPoint);

		if(handled) {
			if (this.direction != direction) {
				this.direction = direction;
				this.gestureStartTime = -1L;
			}
		}

		// If the delegate didn't take on the gesture, we'll attempt to make one of our own.
		if(!handled) {
			handled = super.beginGesture(gesture, direction, startPoint);

			// Example with a stamp at 10000ms: a scroll at 10500 is kept and the stamp stays. At
			// 11500 it is refused and the stamp dropped. At 12500 it is accepted and the stamp
			// dropped.
			if (timeoutEnabled && handled && this.gestureStartTime > 0) {
				long startElapse = SystemClock.elapsedRealtime() - this.gestureStartTime;

				if (startElapse > 2000) {
					this.gestureStartTime = -1L;
				} else if (startElapse <= 2000 && startElapse > 700) {
					// Clearing the flags the inherited beginGesture set keeps the refused
					// gesture's movement and end from being routed to the inherited code.
					this.horizontalScrolling = false;
					this.verticalScrolling = false;

					handled = false;
					this.gestureStartTime = -1L;
				}
			}
		}
		
		return handled;
	}

	@Override
	public boolean endGesture(GestureType gesture, Direction direction) {
		boolean endGesture = false;
		
		// The end of an own scroll goes to the inherited code, which runs finishScroll and clears
		// both flags. Every other end, taps and flings included, goes to the wrapped gesture.
		if((this.horizontalScrolling && gesture == GestureType.ScrollHorizontal) || 
								(this.verticalScrolling && gesture == GestureType.ScrollVertical)) {
			endGesture = super.endGesture(gesture, direction);
		} else {
			endGesture = this.delegate.endGesture(gesture, direction);
		}
		
		return endGesture;
	}

	@Override
	public int scale(float scaleFactor, float focusX, float focusY) {
		return this.delegate.scale(scaleFactor, focusX, focusY);
	}

	@Override
	public int scrollHorizontal(MotionEvent event, float amount) {
		int result = GestureResult.CONSUMED;
		
		if(this.horizontalScrolling) {
			result = super.scrollHorizontal(event, amount);
		} else {
			result = this.delegate.scrollHorizontal(event, amount);
		}
		
		return result;
	}

	@Override
	public int scrollVertical(MotionEvent event, float amount) {
		int result = GestureResult.CONSUMED;
		
		if(this.verticalScrolling) {
			result = super.scrollVertical(event, amount);
		} else {
			result = this.delegate.scrollVertical(event, amount);
		}
		
		return result;
	}

	@Override
	public boolean fling(float velocityX, float velocityY) {
		return this.delegate.fling(velocityX, velocityY);
	}
	
	public static final class Mode {
		public static final int FIRST = 1;
		public static final int SECOND = 2;
		public static final int THIRD = 3;
		
		protected Mode() {
			
		}
	}
}
