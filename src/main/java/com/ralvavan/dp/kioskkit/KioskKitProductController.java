package com.ralvavan.dp.kioskkit;

import android.content.Context;

import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.stubs.billing.BillingStandIn;

import java.util.HashSet;
import java.util.Map;

/**
 * Keeps the issues' prices as the app store billing gives them for their SKUs.
 */
class KioskKitProductController
{
    /**
     * Created on first use by getInstance; there is only one per process.
     */
    private static KioskKitProductController instance;

    /**
     * Synchronized so that two threads calling this at once cannot create two instances.
     */
    static synchronized KioskKitProductController getInstance()
    {
        if (instance == null)
        {
            instance = new KioskKitProductController();
        }
        return instance;
    }

    /**
     * Asks the billing for the prices of these SKUs and stores each one on the issues sold under it.
     */
    void updatePricesForIssues(Context context, HashSet<String> skus)
    {
        // The billing is queried on the calling thread, which is the background thread when called
        // from SearchIssuesStoreTask.
        Map<String, String> prices = BillingStandIn.getPrices(skus);
        // An empty result returns before the controller is touched, so no issue is read or saved.
        if (prices.isEmpty())
        {
            return;
        }
        KioskKitController controller = KioskKitController.getInstance(context);
        // Every stored issue is scanned, not only those whose SKU was asked for. An issue whose
        // SKU got no price keeps its old price.
        for (Issue issue : controller.getAllIssues())
        {
            String price = prices.get(issue.getSku());
            if (price != null)
            {
                issue.setPrice(price);
                // Each changed issue is saved on its own as soon as its price is set.
                controller.saveIssue(issue);
            }
        }
    }
}
