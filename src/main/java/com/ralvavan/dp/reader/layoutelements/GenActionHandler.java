package com.ralvavan.dp.reader.layoutelements;

import android.view.View;

import com.ralvavan.dp.reader.model.actions.AveGenAction;

/**
 * An element that runs the generic actions (AveGenAction) aimed at it; the engine calls it.
 */
public interface GenActionHandler {

    /**
     * @param sender the view that sent the action, may be null
     * @param action the generic action to run
     */
    void performGenAction(View sender, AveGenAction action);
}
