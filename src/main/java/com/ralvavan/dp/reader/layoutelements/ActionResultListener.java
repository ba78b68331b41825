package com.ralvavan.dp.reader.layoutelements;

import com.ralvavan.dp.reader.model.actions.AveGenAction;

import java.util.List;

/**
 * Receives, on the main thread, what a background task read from a generic action.
 *
 * @param <T> the type of one result
 */
public interface ActionResultListener<T> {

    /**
     * results is the task's list for this action and may be empty.
     */
    void onActionResult(AveGenAction action, List<T> results);
}
