/*
 * Finishes a subscription purchase when the connection reports it added. Only a NoError result has
 * any effect. It marks the subscription valid in the user data, requests the title's issues and
 * clears the purchasing state. It then notifies subscription listeners and tells the purchase
 * listener of completion.
 */
package com.ralvavan.dp.kioskkit;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.listener.title.OnSubscriptionAddedListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitIssuesListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitPurchaseListener;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Title;

import java.util.List;

class SubscriptionPurchaseCompleter implements OnSubscriptionAddedListener {
  final KioskKitController controller;
  
  final KioskKitPurchaseListener kioskKitPurchaseListener;
  
  SubscriptionPurchaseCompleter (KioskKitController controller, KioskKitPurchaseListener listener) {
    this.controller = controller;
    this.kioskKitPurchaseListener = listener;
  }
  
  @Override
  public void onSubscriptionAdded(final String titleId, final String subscriptionId, ConnectionError error, final String productId) {
    // On any error this method does nothing, so no failure callback reaches the purchase listener.
    if (error.getType() == ConnectionError.ConnectionErrorType.NoError) {
      this.controller.connection.getUserData().setSubscriptionValid(subscriptionId, true);
      this.controller.requestIssuesForTitleWithId(titleId, new KioskKitIssuesListener() {
            @Override
            public void onIssuesUpdated(Title title, List<Issue> issues, ConnectionError error) {
              SubscriptionPurchaseCompleter.this.controller.notifyIssuesChanged();
            }
          });
      this.controller.clearSubscriptionPurchasing(subscriptionId);
      this.controller.notifySubscriptionsChanged();
      if (this.kioskKitPurchaseListener != null)
        this.kioskKitPurchaseListener.onPurchaseCompleted(productId, subscriptionId); 
    } 
  }
}
