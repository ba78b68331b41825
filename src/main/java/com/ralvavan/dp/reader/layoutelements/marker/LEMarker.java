/*
 * Represents a marker element that has an order position, a start position and an end position,
 * and that sorts by its order position. It paints its description's colour when preloaded and
 * treats its content as loaded straight away. It keeps a clipped visible rectangle that is updated
 * whenever the parent's visible area changes. It runs its description's enter and leave actions
 * only while loaded. If the description is missing at that moment, it remembers the request and
 * replays it once a description is set.
 */
package com.ralvavan.dp.reader.layoutelements.marker;

import android.content.Context;
import android.graphics.Rect;

import com.ralvavan.dp.reader.layoutelements.GestureHandler;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.Status;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEMarkerDescription;

public class LEMarker extends LayoutElement<LEMarkerDescription> implements Comparable{
	/**
	 * Sort key read by compareTo. The constructor sets it, together with the start and end
	 * positions, to -1.
	 */
	private int orderPosition;
    
    public int getOrderPosition() {
		return orderPosition;
	}

	public void setOrderPosition(int orderPosition) {
		this.orderPosition = orderPosition;
	}
	    
    public int getStartPosition() {
		return startPosition;
	}

	public void setStartPosition(int startPosition) {
		this.startPosition = startPosition;
	}

	public int getEndPosition() {
		return endPosition;
	}

	public void setEndPosition(int endPosition) {
		this.endPosition = endPosition;
	}

	private int startPosition;
    private int endPosition;


    /**
     * Sorts ascending by order position, so 2 against 5 gives a negative result. Passing an
     * argument that is not an LEMarker fails at the cast.
     */
    @Override
    public int compareTo(Object marker) {
        LEMarker leMarker = (LEMarker) marker;
        return Integer.valueOf(orderPosition).compareTo(Integer.valueOf(leMarker.getOrderPosition()));
    }

	/**
	 * Set when actions are requested while the marker is loaded but has no description.
	 * setLayoutElementDescription then replays them.
	 */
	private boolean enterPending = false;
    private boolean leavePending = false;
	/**
	 * True from onLoad until onUnload. Both action methods do nothing while it is false, and they
	 * record no pending request.
	 */
	private boolean loaded = false;

	/**
	 * Starts as an empty Rect, so hasVisibleArea is false until the first parent visible-rect
	 * change.
	 */
	private Rect visibleRect = new Rect();
	
	public LEMarker(Context context) {
		super(context);
        orderPosition = startPosition = endPosition = -1;
	}
	
	@Override
	protected long onComputeMemorySize() { return 0; }
	
	/**
	 * Reads the description's colour, so a description must be set before preload.
	 */
	@Override
	public void onPreload() {
        int color = _layoutElementDescription.getColor();
        setBackgroundColor(color);
		setLoadContentState(Status.LoadState.Loaded);
	}
	
	@Override
	public void onLoad() {
		loaded = true;
	}

	@Override
	public void onStart() {
	}
	
	@Override
	public void onPause() {
	}
	
	@Override
	public void onUnload() {
		loaded = false;
	}
	
	@Override
	public void onDestroy() {
		// Once the description is cleared, action requests made while still loaded only set the
		// pending flags.
		_layoutElementDescription = null;
	}

	@Override
	public GestureHandler<?> getEventWellListener() {
		return null;
	}
	
	@Override
	public void onParentVisibleRectChange(Constants.Rect visibleRect, Constants.Rect parentBounds) {
		super.onParentVisibleRectChange(visibleRect, parentBounds);
		
		// Clips to the element's own bounds: with visible origin x 50, bounds origin x 80 and parent
		// width 100, left is max(0, -30) = 0 and right is min(70, bounds width); 0.5 rounds to
		// nearest for non-negative values.
		int left = (int)(Math.max(0.0, visibleRect.origin.x + (-_bounds.origin.x)) + 0.5);
		int top = (int)(Math.max(0.0, visibleRect.origin.y + (-_bounds.origin.y)) + 0.5);
		int right = (int)(Math.min(visibleRect.origin.x + (-_bounds.origin.x) + parentBounds.size.width, _bounds.size.width) + 0.5);
		int bottom = (int)(Math.min(visibleRect.origin.y + (-_bounds.origin.y) + parentBounds.size.height, _bounds.size.height) + 0.5);
		
		// Right less than or equal to left, or bottom less than or equal to top, leaves the Rect
		// empty, which hasVisibleArea reports as no visible area.
		this.visibleRect.set(left, top, right, bottom);
	}

	public final boolean hasVisibleArea() {
		return !visibleRect.isEmpty();
	}
	
	/**
	 * Clears enterPending only on the path that actually runs the actions, which it does in list
	 * order.
	 */
	public final void performAllActions() {
		if (loaded) {
			if (_layoutElementDescription != null) {
				enterPending = false;
				for (AveActionDescription action : _layoutElementDescription.getAllAveActions()) {
					performOnAveAction(action);
				}
			}
			else
				enterPending = true;
		}
	}

	public final void performOnLeaveActions() {
		if (loaded) {
			if (_layoutElementDescription != null) {
				leavePending = false;
				for (AveActionDescription action : _layoutElementDescription.getOnLeaveMarkerActions()) {
					performOnAveAction(action);
				}
			}
			else
				leavePending = true;
		}
	}

    /**
     * The super call stores the new description first, so the replayed actions read it. Enter
     * actions are replayed before leave actions, and each replay still requires loaded to be true.
     */
    @Override
    public void setLayoutElementDescription(LayoutElementDescription layoutElementDescription) {
        super.setLayoutElementDescription(layoutElementDescription);

		if (enterPending) {
			performAllActions();
		}

		if (leavePending) {
			performOnLeaveActions();
		}
    }
}
