/*
 * MotionDispatcher.dispatch calls onMotion on every non-null registered listener.
 */
package com.ralvavan.dp.reader.motion;

public interface MotionListener
{
    void onMotion(MotionInfo animationInfo);
    void onMotionEnd();
}
