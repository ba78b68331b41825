/*
 * Maps gestures onto an animated image element once the base handler accepts them. A confirmed tap
 * plays one loop when autoplay is off, fires started and runs the click actions. Scroll gestures
 * along the description's axis, and down gestures, are forwarded to the image view as a synthetic
 * down event unless the view sits at the edge frame in the drag's direction. Scroll distances go
 * to the element's scrollAnimation and fling velocities to the view, while scale is absorbed and
 * gesture end is declined.
 */
package com.ralvavan.dp.reader.layoutelements.animatedimage;

import android.view.MotionEvent;

import com.ralvavan.dp.reader.engine.GestureHandler.Direction;
import com.ralvavan.dp.reader.engine.GestureHandler.GestureResult;
import com.ralvavan.dp.reader.engine.GestureHandler.GestureType;
import com.ralvavan.dp.reader.layoutelements.GestureHandler;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEAnimatedImageDescription;

import java.util.List;

/**
 * GestureListener implementation for animated images
 */
public final class AnimatedImageGestureListener extends GestureHandler<LEAnimatedImage>
{

	/**
	 * Instantiates a new AnimatedImageGestureListener.
	 *
	 * @param mediaElement the current layout element
	 */
	public AnimatedImageGestureListener(LEAnimatedImage mediaElement)
	{
		super(mediaElement);
	}

	@Override
	public final boolean beginGesture(GestureType type, Direction direction, Constants.Point point)
	{
		// The base handler gates everything; if it rejects the gesture, false is returned
		// unchanged.
		boolean result = super.beginGesture(type, direction, point);

		if (result)
		{
			if (type == GestureType.SingleTapUpConfirmed)
			{
				LEAnimatedImage layoutElement = getLayoutElement();

				// With autoplay on, the animation already runs, so a tap plays a single loop only
				// on a manually started element.
				if (!layoutElement._layoutElementDescription.isAutoPlay())
				{
					layoutElement.imageView.startOneLoop();
				}

				layoutElement.fireStarted();

				List<AveActionDescription> lstActionDescriptions = ((LEAnimatedImageDescription) getLayoutElement()
						.getLayoutElementDescription()).getAveActions(AveActionDescription.TriggerType.Click);
				for (AveActionDescription aveActionDescription : lstActionDescriptions)
				{
					getLayoutElement().performOnAveAction(aveActionDescription);
				}

				// The tap counts as handled only when at least one click action ran.
				if (lstActionDescriptions.size() > 0)
				{
					result = true;
				}
				else
				{
					result = false;
				}

			}
			else
			{
				result = false;
			}
            // A tap never enters the branches below, so it keeps the result set above; scroll and
            // down gestures start from false and may be claimed by the view.
            MotionEvent motionEvent=null;

            // direction 0: horizontal, 1: vertical
            if((type==GestureType.ScrollHorizontal && getLayoutElement().getLayoutElementDescription().getDirection()==0)||
                    (type==GestureType.ScrollVertical && getLayoutElement().getLayoutElementDescription().getDirection()==1)){
                if(getLayoutElement().getLayoutElementDescription().getDirection() != -7){
                    // At the first image dragging right, or at the last image dragging left, no
                    // down event is sent and the gesture stays unclaimed; for example, on frame 0
                    // with Direction.Right nothing is forwarded.
                    if(type == GestureType.ScrollHorizontal && (!(getLayoutElement().imageView.isAtFirstImage() && direction.equals(Direction.Right)) && !(getLayoutElement().imageView.isAtLastImage() && direction.equals(Direction.Left))))
                    {
                        motionEvent = MotionEvent.obtain(System.currentTimeMillis(), System.currentTimeMillis(),MotionEvent.ACTION_DOWN, point.x, point.y, 1, 1, 0, 0f, 0f, 0, 0);
                    }
                    else if(type == GestureType.ScrollVertical && (!(getLayoutElement().imageView.isAtFirstImage() && direction.equals(Direction.Bottom)) && !(getLayoutElement().imageView.isAtLastImage() && direction.equals(Direction.Top))))
                    {
                        motionEvent = MotionEvent.obtain(System.currentTimeMillis(), System.currentTimeMillis(),MotionEvent.ACTION_DOWN, point.x, point.y, 1, 1, 0, 0f, 0f, 0, 0);
                    }
                }
            }
            else if(type==GestureType.OnDown && getLayoutElement().getLayoutElementDescription().getDirection() != -7){
                motionEvent = MotionEvent.obtain(System.currentTimeMillis(), System.currentTimeMillis(),MotionEvent.ACTION_DOWN, point.x, point.y, 1, 1, 0, 0f, 0f, 0, 0);
            }
			if(motionEvent!=null){
				// The view's onDown answer becomes the gesture result, and the pooled event is
				// recycled right away because it is not kept.
				result=getLayoutElement().imageView.onDown(motionEvent);
				motionEvent.recycle();
			}
		}

		return result;

	}

	@Override
	public final boolean endGesture(GestureType type, Direction direction)
	{
		return false;
	}

    @Override
    public final int scrollHorizontal(MotionEvent previousDownMotionEvent, float distanceX)
    {
        // Only a horizontally configured element scrolls. The same event is passed for both events
        // and distanceX for both distances. The result is IGNORED when the view reports a scroll
        // and CONSUMED in every other case.
        if(getLayoutElement().getLayoutElementDescription().getDirection()== 0) {
            if (getLayoutElement().scrollAnimation(previousDownMotionEvent, previousDownMotionEvent, distanceX, distanceX)) {
                return GestureResult.IGNORED;
            }
        }
        else    {
            return GestureResult.CONSUMED;
        }

        return GestureResult.CONSUMED;

    }

    @Override
    public final int scrollVertical(MotionEvent previousDownMotionEvent, float distanceY)
    {
        // Vertical counterpart: only a direction of 1 scrolls, passing distanceY for both
        // distances, with the same IGNORED/CONSUMED outcome.
        if(getLayoutElement().getLayoutElementDescription().getDirection()== 1) {
            if (getLayoutElement().scrollAnimation(previousDownMotionEvent, previousDownMotionEvent, distanceY, distanceY)) {
                return GestureResult.IGNORED;
            }
        }else   {
            return GestureResult.CONSUMED;
        }
        return GestureResult.CONSUMED;
    }

    @Override
    public final boolean fling(float velocityX, float velocityY)
    {
    	// Only velocities reach the view; both motion events are passed as null.
    	return getLayoutElement().imageView.onFling(null, null, velocityX, velocityY);
    }

    @Override
    public final int scale(float scaleFactor, float focusX, float focusY)
    {
        // Pinch scaling is absorbed without zooming the image.
        return GestureResult.CONSUMED;
    }

    @Override
    public final boolean isHandledScroll(GestureType type, Direction direction)
    {
        return false;
    }
}
