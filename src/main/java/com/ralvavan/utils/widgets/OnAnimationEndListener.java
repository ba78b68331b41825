package com.ralvavan.utils.widgets;

import android.view.View;

/**
 * Told when a view has finished its appearing or disappearing animation.
 */
public interface OnAnimationEndListener
{
    void onFinishedAppear(View view);

    /**
     * In RemoveableLinearLayout this comes after the view has left its parent.
     */
    void onFinishedDisappear(View view);
}
