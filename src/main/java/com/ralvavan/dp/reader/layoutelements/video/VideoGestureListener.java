/*
 * Turns touch gestures on a video element into playback actions by reading LEVideo's
 * package-private state. A confirmed single tap fires finished-media actions after an error,
 * starts inline playback or opens full screen, and toggles the controls. A double tap opens full
 * screen when the description allows it.
 */
package com.ralvavan.dp.reader.layoutelements.video;

import android.view.View;

import com.ralvavan.dp.reader.engine.GestureHandler.Direction;
import com.ralvavan.dp.reader.engine.GestureHandler.GestureType;
import com.ralvavan.dp.reader.layoutelements.GestureHandler;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;

import java.util.List;

public final class VideoGestureListener extends GestureHandler<LEVideo> {

	public VideoGestureListener(LEVideo layoutElement) {
		super(layoutElement);
	}
	
	@Override
	public final boolean isHandledScroll(GestureType gestureType, Direction direction) {
		return false;
	}

	@Override
	public final boolean beginGesture(GestureType gestureType, Direction direction, Constants.Point touchPointInLayoutElement)
	{
		// Gestures are interpreted only when the superclass accepts them. Otherwise the element's
		// bounds are updated instead.
		boolean returnValue = super.beginGesture(gestureType, direction, touchPointInLayoutElement);
		if (returnValue)
		{
			LEVideo layoutElement = getLayoutElement();

			if (gestureType == GestureType.SingleTapUpConfirmed)
			{

				if (layoutElement.error) {
					// Fire the finishedMedia AveActions in case of error
					List<AveActionDescription> finishedMediaActions = layoutElement.getLayoutElementDescription().getAveActions(AveActionDescription.TriggerType.FinishedMedia);
					for (AveActionDescription aveActionDescription : finishedMediaActions) {
						layoutElement.performOnAveAction(aveActionDescription);
					}
					
				}

				// When the video is not playing visibly, allowedStart is set and an unprepared
				// inline video starts playback. A prepared but paused one is not restarted here.
				if (!layoutElement.isPlayingVisible()) {
					layoutElement.setAllowedStart(true);
					boolean fullScreenOnly = layoutElement.getLayoutElementDescription().isFullScreenOnly();
					if (!fullScreenOnly) {
						if (!layoutElement.prepared) {
							layoutElement.startPlayback();
						}
					} else {
						layoutElement.openFullScreen();
					}
				}

				// Controls are toggled only once the video view is prepared and visible, so a tap
				// that just started playback leaves them alone.
				if (layoutElement.prepared && layoutElement.videoView.getView().getVisibility() == View.VISIBLE) {
					boolean visible = layoutElement.mediaController.getVisibility() != View.VISIBLE;
					layoutElement.setControlsVisible(visible);
				}
			} else if (gestureType == GestureType.DoubleTap) {
				if (layoutElement.getLayoutElementDescription().isCanGoFullScreen()) {
					layoutElement.openFullScreen();
				} else {
					returnValue = false;
				}
			} else {
				// SingleTapUp is claimed without any action, and every other gesture type is
				// reported as not handled.
				switch (gestureType) {
					case SingleTapUp: {
						break;
					}
				default:
					returnValue = false;
				}
			}

		} else {
			getLayoutElement().updateBounds();
		}
		return returnValue;
	}
}
