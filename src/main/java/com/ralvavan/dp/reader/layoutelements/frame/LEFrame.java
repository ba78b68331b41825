/*
 * Sets a frame element's background from its description in onPreload and does nothing in the
 * other lifecycle callbacks.
 */
package com.ralvavan.dp.reader.layoutelements.frame;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.widget.Toast;

import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.GestureHandler;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.Status;
import com.ralvavan.dp.reader.model.layoutelements.LEFrameDescription;

/**
 * @see LEFrameDescription
 */
public class LEFrame extends LayoutElement<LEFrameDescription> {

	public LEFrame(Context context) {
		super(context);
	}

	@Override
	public void onPreload() {
		// A frame type other than these three leaves the background unchanged but the content is
		// still marked loaded below.
		int frameType = _layoutElementDescription.getFrameType();
		// 0: single color, 1: two color gradient, 2: shape
		if (frameType == 0) {
			setBackgroundColor(_layoutElementDescription.getColor());
		} else if (frameType == 1) {
			int[] colors = {_layoutElementDescription.getColor1(), _layoutElementDescription.getColor2()};
            GradientDrawable.Orientation gradOrient;
            // The literal is the receiver, so a null direction is allowed and, like any value
            // other than "top", gives a left-to-right gradient.
            if("top".equals(_layoutElementDescription.getGradientDirection()))
            {
                gradOrient = GradientDrawable.Orientation.TOP_BOTTOM;
            }
            else
            {
                gradOrient = GradientDrawable.Orientation.LEFT_RIGHT;
            }
			
			setBackgroundDrawable(new GradientDrawable(gradOrient, colors));
		} else if (frameType == 2) {
			// The context must be an Activity; the toast is posted through runOnUiThread so it
			// appears on the UI thread whichever thread onPreload runs on.
			Activity activity = (Activity) getContext();
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(getContext(), "complex frame shapes not implemented yet !", Toast.LENGTH_LONG).show();
				}
			});
		}

		setLoadContentState(Status.LoadState.Loaded);
	}

	@Override
	public void onLoad() {
	}

	@Override
	public void onStart() {
	}

	@Override
	public void onPause() {
	}

	@Override
	public void onUnload() {
	}

	@Override
	public void onDestroy() {
	}

	@Override
	public void onParentVisibleRectChange(Constants.Rect visibleRect, Constants.Rect parentBounds) {
	}

	@Override
	public GestureHandler<?> getEventWellListener() {
		return null;
	}

	@Override
	protected long onComputeMemorySize() {
		return 0;
	}
}
