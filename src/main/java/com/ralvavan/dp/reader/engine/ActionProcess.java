package com.ralvavan.dp.reader.engine;

import android.content.Context;
import android.view.View;

import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;

/**
 * How the engine runs one type of action on the elements it targets: prepare once per action, then
 * execute for each element, then finish.
 */
public abstract class ActionProcess {

    /**
     * This does nothing by default, so subclasses override it only when they need setup before the
     * elements are run.
     */
    public void prepare(AveActionDescription description) {
    }

    /**
     * Runs the action on one element; the sender is the view that sent it.
     */
    public void executeWithSender(Context context, View sender, LayoutElement<?> layoutElement,
            AveActionDescription description) {
        // By default the sender is dropped; override this to use it.
        this.execute(context, layoutElement, description);
    }

    public abstract void execute(Context context, LayoutElement<?> layoutElement, AveActionDescription description);

    /**
     * This does nothing by default. It runs once, after every element.
     */
    public void finish(Context context, AveActionDescription description) {
    }
}
