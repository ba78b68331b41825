/*
 * Handles gestures for the map layout element by passing scrolls, scaling and gesture end straight
 * to the base handler, and by adding its own step when a gesture begins. On a confirmed single tap
 * that the base handler accepts, it shows an error toast if the map has neither map flag set. When
 * the base handler declines the gesture, it refreshes the map's bounds instead.
 */
package com.ralvavan.dp.reader.layoutelements.map;

import android.view.MotionEvent;
import android.widget.Toast;

import com.ralvavan.dp.reader.AppResources;
import com.ralvavan.dp.reader.engine.GestureHandler.Direction;
import com.ralvavan.dp.reader.engine.GestureHandler.GestureType;
import com.ralvavan.dp.reader.layoutelements.GestureHandler;
import com.ralvavan.dp.reader.model.Constants;

public final class MapGestureHandler extends com.ralvavan.dp.reader.layoutelements.GestureHandler<LEMap> {

    public MapGestureHandler(LEMap layoutElement) {
        super(layoutElement);
    }

    /**
     * Reports no scroll as handled, whatever the gesture type or direction.
     */
    @Override
    public final boolean isHandledScroll(GestureType gestureType, Direction scrollDirection) {
        return false;
    }

    /**
     * Passes the scroll to the base handler unchanged. The vertical scroll and scale overrides
     * below do the same.
     */
    @SuppressWarnings("UnusedParameters")
    @Override
    public final int scrollHorizontal(MotionEvent event, float distance) {
        return super.scrollHorizontal(event, distance);
    }

    @SuppressWarnings("UnusedParameters")
    @Override
    public final int scrollVertical(MotionEvent event, float distance) {
        return super.scrollVertical(event, distance);
    }

    @SuppressWarnings("UnusedParameters")
    @Override
    public final int scale(float scaleFactor, float focusX, float focusY) {
        return super.scale(scaleFactor, focusX, focusY);
    }

    /**
     * Always returns false, whatever the base handler decides, so the base result only chooses
     * between the toast branch and the bounds refresh.
     */
    @Override
    public final boolean beginGesture(GestureType gestureType, Direction direction, Constants.Point eventLocation) {
        boolean result = super.beginGesture(gestureType, direction, eventLocation);

        if (result) {
            LEMap map = getLayoutElement();
            // Only a confirmed single tap can raise the toast. Other accepted gestures do nothing
            // further here.
            if (gestureType == GestureType.SingleTapUpConfirmed) {
                if (!map.useAmazonMap && !map.useGoogleMap) {
                    Toast.makeText(
                            map.getContext(),
                            AppResources.Strings.afdpreaderengine_lemap_map_error_text_view,
                            Toast.LENGTH_LONG
                    ).show();
                }
            }
        }
        else {
            // Le geste n'a pas besoin d'être éxécuté
            getLayoutElement().updateBounds();
        }

        return false;
    }

    @Override
    public final boolean endGesture(GestureType gestureType, Direction direction) {
        return super.endGesture(gestureType, direction);
    }

}
