package com.ralvavan.dp.reader.layoutelements.motioncomposer;

import com.ralvavan.dp.reader.layoutelements.ActionListener;
import com.ralvavan.dp.reader.model.actions.AveGenAction;
import com.ralvavan.dp.reader.model.actions.motioncomposer.MotionComposerAction;
import com.ralvavan.utils.os.Task;

import java.util.List;

/**
 * Reads the motion composer actions of a generic action off the main thread and gives them to
 * its listener on the main thread.
 */
final class MotionComposerTask extends Task<AveGenAction, List<MotionComposerAction>> {

    /**
     * Read only in postExecute; when it is null the parsed actions are dropped.
     */
    ActionListener<MotionComposerAction> actionListener;

    MotionComposerTask(AveGenAction action) {
        super(action);
    }

    @Override
    public List<MotionComposerAction> doInBackground() {
        // Runs off the main thread, so it must not touch views.
        return MotionComposerAction.fromParams(_data.getParams());
    }

    @Override
    public void postExecute(List<MotionComposerAction> actions) {
        // The listener may be set after construction; with none, the result is discarded.
        if (actionListener != null) {
            actionListener.onActionResult(_data, actions);
        }
    }
}
