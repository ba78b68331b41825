package com.ralvavan.utils.wrapper;

import android.content.pm.ActivityInfo;
import android.view.View;

/**
 * Platform values and calls that differ between OS versions.
 */
public final class AFMultiOSWrapper
{
    /**
     * Holds only static calls and is not meant to be instantiated.
     */
    private AFMultiOSWrapper()
    {
    }

    /**
     * @return the orientation that follows the sensor between both landscapes
     */
    public static int getScreenOrientationLandscapeSensor()
    {
        return ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
    }

    /**
     * @return the orientation that follows the sensor between both portraits
     */
    public static int getScreenOrientationPortraitSensor()
    {
        return ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
    }

    /**
     * Shows or hides the status bar while the view is shown.
     */
    @SuppressWarnings("deprecation")
    public static void setSystemUiStatusBarVisible(View view, boolean visible)
    {
        // The flag replaces every system UI flag on the view. Showing passes VISIBLE, which is
        // zero, so it also clears any flag set before.
        view.setSystemUiVisibility(visible ? View.SYSTEM_UI_FLAG_VISIBLE : View.SYSTEM_UI_FLAG_FULLSCREEN);
    }
}
