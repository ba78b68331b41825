/*
 * Declares one callback that takes a reading motion along with its layout container, a point and a
 * gesture type.
 */
package com.ralvavan.dp.reader.motion;

import com.ralvavan.dp.reader.engine.GestureHandler;
import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.ReadingMotion;

public interface MotionHandler
{
     void handleReadingMotion(LayoutContainer container, ReadingMotion motion, Constants.Point point, GestureHandler.GestureType gesture);
}
