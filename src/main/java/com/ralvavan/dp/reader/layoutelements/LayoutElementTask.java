package com.ralvavan.dp.reader.layoutelements;

import com.ralvavan.dp.reader.model.actions.AveGenAction;
import com.ralvavan.utils.os.Task;

import java.util.List;

/**
 * Task that reads the actions of a generic action off the main thread and hands them to its
 * listener on the main thread.
 */
public abstract class LayoutElementTask extends Task<Object, Object> {

    /** Gets the loaded actions; may be null. */
    public ActionResultListener listener;

    public LayoutElementTask(Object data) {
        super(data);
    }

    /**
     * @return the actions read from the task's data, never null
     */
    public abstract List<?> loadActions();

    @Override
    public Object doInBackground() {
        // Runs off the main thread, so loadActions must not touch views.
        return loadActions();
    }

    @Override
    public void postExecute(Object result) {
        if (listener != null) {
            // The task's data must be an AveGenAction, or this cast throws on the main thread.
            listener.onActionResult((AveGenAction) _data, (List) result);
        }
    }
}
