package com.ralvavan.dp.kioskwidgets.kiosk;

import android.content.Context;

import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.utils.DialogUtils;

/**
 * Parent of the kiosk widget controllers: holds the kiosk kit and follows the lifecycle of the screen that
 * hosts it.
 */
public abstract class KioskController
{
    protected Context _context;

    protected KioskKitController _kkController;

    protected KioskDialogListener _kioskDialogListener;

    public KioskController(Context context)
    {
        // Only the application context is kept, so a controller that outlives its screen does not
        // hold on to that screen.
        this._context = context.getApplicationContext();
        // Fetched once here and kept for the controller's life.
        this._kkController = KioskKitController.getInstance(this._context);
    }

    public void setKioskDialogListener(KioskDialogListener kioskDialogListener)
    {
        this._kioskDialogListener = kioskDialogListener;
    }

    /**
     * Has the dialog listener, if any, show a dialog.
     */
    protected void performShowInfoDialog(int iconId, String title, String message, DialogUtils.SimpleQuestionListener listener)
    {
        // With no listener set, the dialog is dropped and the question's listener is never called.
        if (this._kioskDialogListener != null)
        {
            this._kioskDialogListener.onShowInfoDialog(iconId, title, message, listener);
        }
    }

    public abstract void onStart();

    public abstract void onResume();

    public abstract void onPause();

    public abstract void onStop();
}
