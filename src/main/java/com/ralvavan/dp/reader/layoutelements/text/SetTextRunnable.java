package com.ralvavan.dp.reader.layoutelements.text;

import com.ralvavan.dp.reader.layoutelements.ActionExecutor;
import com.ralvavan.dp.reader.model.actions.AveGenAction;

/**
 * Reads the parameters of a "setText" action, then gives them to the text element
 * (LEText.onActionResult).
 */
final class SetTextRunnable implements Runnable {

    private final LEText text;

    private final AveGenAction action;

    SetTextRunnable(LEText text, AveGenAction action) {
        this.text = text;
        this.action = action;
    }

    @Override
    public void run() {
        ActionExecutor executor = new ActionExecutor(this.action);
        // The text element is set as listener before execute, so results reported during it reach
        // the element.
        executor.listener = this.text;
        executor.execute();
    }
}
