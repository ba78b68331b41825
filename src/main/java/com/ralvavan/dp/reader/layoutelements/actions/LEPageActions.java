package com.ralvavan.dp.reader.layoutelements.actions;

import android.content.Context;

import com.ralvavan.dp.reader.layoutelements.LEDefault;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;

/**
 * Invisible element that runs its actions each time its page starts (becomes the shown page).
 */
public class LEPageActions extends LEDefault {

    public LEPageActions(Context context) {
        super(context);
    }

    @Override
    public void onStart() {
        // Only Default trigger actions run, and they run again every time the page is shown once
        // more.
        performOnAveActions(getLayoutElementDescription().getAveActions(AveActionDescription.TriggerType.Default));
    }
}
