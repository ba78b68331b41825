/*
 * Declares a callback that receives the new viewport rectangle and its scale.
 */
package com.ralvavan.dp.reader.motion;

import com.ralvavan.dp.reader.model.Constants;

public interface ViewportListener
{
    void onViewportChanged(Constants.Rect viewport, double scale);
}
