package com.ralvavan.stubs.billing;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.ralvavan.store.inapp.model.TransactionData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * A stand-in for the app store billing service, which is not here. It answers every purchase unpaid; only a
 * test's own call to {@link #answerPaidForTest(boolean)} makes it answer paid, and then it keeps the purchase
 * with a receipt so that a restore finds it.
 */
public final class BillingStandIn
{
    /**
     * Told on the main thread whether the product was paid, with the receipt of a paid one.
     */
    public interface PurchaseCallback
    {
        void onPurchaseResult(String productId, boolean paid, String receipt);
    }

    private static boolean paidForTest = false;

    private static final List<TransactionData> purchases = new ArrayList<TransactionData>();

    private BillingStandIn()
    {
    }

    public static void purchase(Activity activity, final String productId, final PurchaseCallback callback)
    {
        // The activity is not used and no purchase screen is shown; the store's billing flow needs
        // an activity to show its screen.
        final boolean paid = paidForTest;
        final String receipt = paid ? UUID.randomUUID().toString() : null;
        if (paid)
        {
            synchronized (purchases)
            {
                purchases.add(new TransactionData(productId, receipt));
            }
        }
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            @Override
            public void run()
            {
                callback.onPurchaseResult(productId, paid, receipt);
            }
        });
    }

    /**
     * @return the purchases made (none unless a test made the stand-in answer paid)
     */
    public static List<TransactionData> getPurchases()
    {
        synchronized (purchases)
        {
            return new ArrayList<TransactionData>(purchases);
        }
    }

    /**
     * @return the local prices of these products; the stand-in lists no product for sale, so there are none
     */
    public static Map<String, String> getPrices(Collection<String> productIds)
    {
        return new HashMap<String, String>();
    }

    /**
     * For tests only: whether the next purchases are paid.
     */
    public static void answerPaidForTest(boolean paid)
    {
        paidForTest = paid;
    }
}
