package com.ralvavan.dp.reader.layoutelements;

import com.ralvavan.dp.reader.model.actions.AveActionDescription;

import java.util.List;

/**
 * Receives the actions that a layout element sends out (to the engine that runs them).
 */
public interface LayoutElementActionListener {

    /**
     * A single action sent by layoutElement.
     */
    void onAveAction(LayoutElement<?> layoutElement, AveActionDescription aveDescription);

    /**
     * Several actions sent together by layoutElement, in list order.
     */
    void onAveActions(LayoutElement<?> layoutElement, List<AveActionDescription> aveDescriptions);
}
