/*
 * Turns touch gestures into toggle-button behaviour. beginGesture acts only when the base handler
 * accepts the gesture and the element is visible. On down it can select the button and fire its
 * Click actions when the touch type is OnTouch, and it greys the image when configured. On a later
 * touch-up it fires for OnRelease and clears the grey. Both single-tap kinds are consumed. An
 * inactive gesture resets the pressed flag and clears any filter. endGesture and isHandledScroll
 * always return false.
 */
package com.ralvavan.dp.reader.layoutelements.togglebutton;

import android.graphics.PorterDuff;
import android.view.View;

import com.ralvavan.dp.reader.engine.GestureHandler.Direction;
import com.ralvavan.dp.reader.engine.GestureHandler.GestureType;
import com.ralvavan.dp.reader.layoutelements.GestureHandler;
import com.ralvavan.dp.reader.model.Constants.Point;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEToggleButtonDescription;

import java.util.List;

/**
 * Toggle button layout element event manager.
 * 
 */
public final class LEToggleButtonGestureListener extends GestureHandler<LEToggleButton> {

  /**
   * Set on down so that a touch-up counts only after a down seen by this handler.
   */
  private boolean pressed = false;

  public LEToggleButtonGestureListener(LEToggleButton layoutElement) {
    super(layoutElement);
  }

  @Override
  public boolean beginGesture(GestureType type, Direction direction, Point coords) {
    // Super returns false if no layout element is currently scrolling
    boolean isHandled = false;
    boolean isActive;
    boolean superHandled = super.beginGesture(type, direction, coords);
    if (superHandled && getLayoutElement().getVisibility() == View.VISIBLE) {
      isActive = true;
    }
    else {
      isActive = false;
    }

    if (isActive) {
      if (type == GestureType.OnDown) {

        if (getLayoutElement().getLayoutElementDescription().getTouchType() == LEToggleButtonDescription.LEToggleTouchType.OnTouch) {
          isHandled = performClickActions();

        }
        if (getLayoutElement().getLayoutElementDescription().isGrayedWhenPressed()) {
          // Semi-transparent black with alpha 0x77, or 119 of 255. SRC_ATOP darkens only the
          // image's non-transparent pixels.
          getLayoutElement().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
          isHandled = true;
        }
        pressed = true;
      }
      else if (type == GestureType.TouchUp && pressed) {

        if (getLayoutElement().getLayoutElementDescription().getTouchType() == LEToggleButtonDescription.LEToggleTouchType.OnRelease) {
          isHandled = performClickActions();
        }
        if (getLayoutElement().getLayoutElementDescription().isGrayedWhenPressed()) {
          getLayoutElement().clearColorFilter();
          isHandled = true;
        }

      }
      else if (type == GestureType.SingleTapUpConfirmed || type == GestureType.SingleTapUp) {
        // Taps are reported as handled so they go no further, though no action runs for them.
        isHandled = true;
      }

    } else {
      // A gesture that becomes inactive, such as one the base handler rejects or one on a hidden
      // element, drops any grey press state.
      pressed = false;
      getLayoutElement().clearColorFilter();
    }
    return isHandled;
  }

  /**
   * Called to peform all the on click AveActions
   * 
   * @return true if at least one action is performed.
   */
  private boolean performClickActions() {

    // Always selects the button and never toggles it off. The Click actions run in list order, and
    // the result is true only if there was at least one.
    getLayoutElement().setSelectedState(true);
    List<AveActionDescription> listAveAction = getLayoutElement().getLayoutElementDescription().getAveActions(
            AveActionDescription.TriggerType.Click);

    for (AveActionDescription descAction : listAveAction) {
      getLayoutElement().performOnAveAction(descAction);
    }
    return listAveAction.size() > 0;
  }

  @Override
  public boolean endGesture(GestureType type, Direction direction) {
    return false;
  }

  @Override
  public boolean isHandledScroll(GestureType type, Direction direction) {
    return false;
  }
}
