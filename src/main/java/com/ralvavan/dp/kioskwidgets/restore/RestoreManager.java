/*
 * A singleton built on the application context that runs a purchase restore behind a progress
 * dialog. startRestore opens an indeterminate dialog that cannot be cancelled and asks
 * KioskKitController to restore transactions. Each restoring step replaces the message with a
 * "current / total" count. When all transactions are retrieved, the dialog is closed and the
 * caller's listener is told.
 */
package com.ralvavan.dp.kioskwidgets.restore;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.dp.kioskkit.listener.KioskKitRestoreTransactionsListener;
import com.ralvavan.dp.kioskwidgets.R;
import com.ralvavan.store.inapp.model.TransactionData;

import java.util.List;

/**
 * Restores the user's app store purchases, with a progress dialog.
 */
public class RestoreManager
{
    /**
     * Told once the restore has ended.
     */
    public interface RestoreListener
    {
        void onRestoreFinished();
    }

    /**
     * Created lazily by getInstance and kept for the life of the process.
     */
    private static RestoreManager instance;

    private final Context context;

    public static synchronized RestoreManager getInstance(Context context)
    {
        if (instance == null)
        {
            // The application context is kept instead of the caller's context, so the singleton
            // does not hold on to an Activity.
            instance = new RestoreManager(context.getApplicationContext());
        }
        return instance;
    }

    private RestoreManager(Context context)
    {
        this.context = context;
    }

    /**
     * @return the name of the app store the purchases are made in
     */
    public String getMarketName()
    {
        // Read from the string resource afdpkw_market_name each time it is called.
        return this.context.getString(R.string.afdpkw_market_name);
    }

    /**
     * Shows the message while the purchases are restored, then tells the listener.
     */
    public void startRestore(Activity activity, String message, final RestoreListener listener)
    {
        // The two booleans make the dialog indeterminate and not cancelable, so the user cannot
        // close it with Back while the restore runs.
        final ProgressDialog dialog = ProgressDialog.show(activity, null, message, true, false);
        // The kit is reached through the stored application context; only the dialog uses the
        // Activity.
        KioskKitController.getInstance(this.context).restoreTransactions(new KioskKitRestoreTransactionsListener()
        {
            @Override
            public void onAllTransactionsRetrieved(List<TransactionData> transactions, ConnectionError error)
            {
                // The dialog is closed on success and on error alike. The transactions and the
                // error are not passed on to RestoreListener.
                dialog.dismiss();
                if (listener != null)
                {
                    listener.onRestoreFinished();
                }
            }

            @Override
            public void onTransactionRestoring(TransactionData data, int current, int total)
            {
                // For example, step 3 of 10 shows "3 / 10", replacing the message first passed to
                // startRestore.
                dialog.setMessage(current + " / " + total);
            }
        });
    }
}
