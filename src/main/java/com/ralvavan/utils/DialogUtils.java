package com.ralvavan.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

/**
 * Simple alert dialogs.
 */
public final class DialogUtils
{
    /**
     * Answer of a question dialog.
     */
    public interface SimpleQuestionListener
    {
        /**
         * @param value true for the yes button, false for the no button
         * @param data the data given with the question (null here)
         */
        void dialogResponse(boolean value, Object data);

        /**
         * This is called when the dialog is dismissed without a button, such as by the back key.
         */
        void dialogCancelled(Object data);
    }

    private DialogUtils()
    {
    }

    /**
     * Shows a message with an OK button.
     *
     * @param icon the icon resource, or 0 or less for none
     * @param listener told when OK is pressed (may be null)
     */
    public static AlertDialog showSimpleDialog(Context context, int icon, String title, String message,
            DialogInterface.OnClickListener listener)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setMessage(message)
                .setPositiveButton(android.R.string.ok, listener);
        // Resource ids are positive, so 0 or less means no icon.
        if (icon > 0)
        {
            builder.setIcon(icon);
        }
        // A null or empty title leaves the dialog without a title area.
        if (!TextUtils.isEmpty(title))
        {
            builder.setTitle(title);
        }
        // show() needs the UI thread and a context that can show windows, such as an activity.
        return builder.show();
    }

    /**
     * Shows a question; a null button text leaves that button out.
     *
     * @param icon the icon resource, or 0 or less for none
     */
    public static AlertDialog showSimpleQuestionDial(Context context, int icon, String title, String message,
            String yes, String no, final SimpleQuestionListener listener)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setMessage(message);
        if (icon > 0)
        {
            builder.setIcon(icon);
        }
        if (!TextUtils.isEmpty(title))
        {
            builder.setTitle(title);
        }
        // With both texts null, only cancelling closes the dialog, and only dialogCancelled is
        // called.
        if (yes != null)
        {
            builder.setPositiveButton(yes, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    if (listener != null)
                    {
                        // The data is always null, since none is passed in to this method.
                        listener.dialogResponse(true, null);
                    }
                }
            });
        }
        if (no != null)
        {
            builder.setNegativeButton(no, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    if (listener != null)
                    {
                        listener.dialogResponse(false, null);
                    }
                }
            });
        }
        // Button presses dismiss the dialog without cancelling it, so each showing reports at most
        // one of the two listener calls.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener()
        {
            @Override
            public void onCancel(DialogInterface dialog)
            {
                if (listener != null)
                {
                    listener.dialogCancelled(null);
                }
            }
        });
        return builder.show();
    }
}
