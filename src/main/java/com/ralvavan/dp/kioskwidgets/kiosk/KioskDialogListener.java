package com.ralvavan.dp.kioskwidgets.kiosk;

import com.ralvavan.utils.DialogUtils;

/**
 * Shows the dialogs of the kiosk controllers, in the app's own style.
 */
public interface KioskDialogListener
{
    /**
     * @param listener gets the answer of a question, null for a plain message
     */
    void onShowInfoDialog(int iconId, String title, String message, DialogUtils.SimpleQuestionListener listener);
}
