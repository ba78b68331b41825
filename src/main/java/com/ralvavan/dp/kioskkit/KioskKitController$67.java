package com.ralvavan.dp.kioskkit;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.listener.title.OnSubscriptionAddedListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitIssuesListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitPurchaseListener;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Title;

import java.util.List;

/**
 * Completes a subscription purchase; errors are ignored entirely and nobody is notified of them.
 */
class KioskKitController$67 implements OnSubscriptionAddedListener {
  final KioskKitController this$0;
  
  final KioskKitPurchaseListener val$kioskKitPurchaseListener;
  
  KioskKitController$67 (KioskKitController this$0, KioskKitPurchaseListener paramKioskKitPurchaseListener) {
    this.this$0 = this$0;
    this.val$kioskKitPurchaseListener = paramKioskKitPurchaseListener;
  }
  
  @Override
  public void onSubscriptionAdded(final String titleId, final String subscriptionId, ConnectionError error, final String productId) {
    if (error.getType() == ConnectionError.ConnectionErrorType.NoError) {
      // The subscription is marked valid in the user data before issues are refetched, so the
      // request runs with the new rights.
      this.this$0.connection.getUserData().setSubscriptionValid(subscriptionId, true);
      // The refetch is asynchronous; its callback triggers a second issues-changed notification
      // once the new issues arrive.
      this.this$0.requestIssuesForTitleWithId(titleId, new KioskKitIssuesListener() {
            @Override
            public void onIssuesUpdated(Title param1Title, List<Issue> param1List, ConnectionError param1ConnectionError) {
              KioskKitController$67.this.this$0.notifyIssuesChanged();
            }
          });
      // Purchasing state is cleared and observers are told before the listener hears of
      // completion.
      this.this$0.clearSubscriptionPurchasing(subscriptionId);
      this.this$0.notifySubscriptionsChanged();
      if (this.val$kioskKitPurchaseListener != null)
        this.val$kioskKitPurchaseListener.onPurchaseCompleted(productId, subscriptionId); 
    } 
  }
}
