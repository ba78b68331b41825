package com.ralvavan.dp.reader.layoutelements;

import android.view.View;

import com.ralvavan.dp.reader.model.actions.AveActionDescription;

import java.util.List;

/**
 * Told of every action that a view executes.
 */
public interface ViewActionObserver {

    /**
     * A single action that sender executes.
     */
    void executeAction(View sender, AveActionDescription description);

    /**
     * Several actions that sender executes together, in list order.
     */
    void executeActions(View sender, List<AveActionDescription> actions);
}
