package com.ralvavan.dp.kioskkit;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.listener.issue.OnIssueAddedListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitPurchaseListener;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.utils.BaseAsyncTask;

/**
 * Completes an issue purchase: updates the stored issue off the main thread, then reports success
 * or failure.
 */
class KioskKitController$66 implements OnIssueAddedListener {
  final KioskKitController this$0;
  
  final KioskKitPurchaseListener val$kioskKitPurchaseListener;
  
  final boolean val$clearPurchase;
  
  KioskKitController$66 (KioskKitController this$0, KioskKitPurchaseListener paramKioskKitPurchaseListener) {
    this.this$0 = this$0;
    this.val$kioskKitPurchaseListener = paramKioskKitPurchaseListener;
    // Always true, so every failure report asks the listener to clear the purchase.
    this.val$clearPurchase = true;
  }
  
  @Override
  public void onIssueAdded(final String issueId, final ConnectionError error, final String productId) {
    (new BaseAsyncTask<Void, Void, Issue>() {
        @Override
        protected Issue doInBackground(Void... params) {
          // An unknown issue id skips the save, yet the listener is still notified after the task.
          Issue issue = KioskKitController$66.this.this$0.getIssue(issueId);
          if (issue != null) {
            // error is dereferenced without a check, so the connection layer must always pass an
            // error object, with NoError meaning success.
            if (error.getType() == ConnectionError.ConnectionErrorType.NoError)
              issue.setAcquired(true); 
            // The buying flag is cleared whether the purchase succeeded or failed.
            issue.setBuying(false);
            KioskKitController$66.this.this$0.saveIssue(issue);
          } 
          return issue;
        }
        
        @Override
        protected void onPostExecute(Issue issue) {
          super.onPostExecute(issue);
          // Success also notifies issue observers; failure reports only to the purchase listener.
          if (error.getType() == ConnectionError.ConnectionErrorType.NoError) {
            if (KioskKitController$66.this.val$kioskKitPurchaseListener != null)
              KioskKitController$66.this.val$kioskKitPurchaseListener.onPurchaseCompleted(productId, issueId); 
            KioskKitController$66.this.this$0.notifyIssuesChanged();
          } else if (KioskKitController$66.this.val$kioskKitPurchaseListener != null) {
            KioskKitController$66.this.val$kioskKitPurchaseListener.onPurchaseFailed(productId, error, KioskKitController$66.this.val$clearPurchase);
          } 
        }
      }).submit(new Void[0]);
  }
}
