/*
 * Finishes a single-issue purchase once the connection reports the issue as added. onIssueAdded
 * starts a background task that loads the issue from the controller's store, marks it acquired
 * only on NoError, clears its buying flag in either case and saves it. On the main side, the
 * purchase listener then gets a completion or failure callback.
 */
package com.ralvavan.dp.kioskkit;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.listener.issue.OnIssueAddedListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitPurchaseListener;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.utils.BaseAsyncTask;

class IssuePurchaseCompleter implements OnIssueAddedListener {
  final KioskKitController controller;
  
  final KioskKitPurchaseListener kioskKitPurchaseListener;
  
  /**
   * Set to true in the only constructor and passed unchanged to onPurchaseFailed.
   */
  final boolean clearPurchase;
  
  IssuePurchaseCompleter (KioskKitController controller, KioskKitPurchaseListener listener) {
    this.controller = controller;
    this.kioskKitPurchaseListener = listener;
    this.clearPurchase = true;
  }
  
  @Override
  public void onIssueAdded(final String issueId, final ConnectionError error, final String productId) {
    (new BaseAsyncTask<Void, Void, Issue>() {
        @Override
        protected Issue doInBackground(Void... params) {
          Issue issue = IssuePurchaseCompleter.this.controller.getIssue(issueId);
          // An issue missing from the store is not saved, but the listener is still told of
          // success or failure.
          if (issue != null) {
            if (error.getType() == ConnectionError.ConnectionErrorType.NoError)
              issue.setAcquired(true); 
            issue.setBuying(false);
            IssuePurchaseCompleter.this.controller.saveIssue(issue);
          } 
          return issue;
        }
        
        @Override
        protected void onPostExecute(Issue issue) {
          super.onPostExecute(issue);
          if (error.getType() == ConnectionError.ConnectionErrorType.NoError) {
            if (IssuePurchaseCompleter.this.kioskKitPurchaseListener != null)
              IssuePurchaseCompleter.this.kioskKitPurchaseListener.onPurchaseCompleted(productId, issueId); 
            // Issue listeners are refreshed only on success; after a failure no refresh is sent,
            // although the buying flag was still cleared and saved.
            IssuePurchaseCompleter.this.controller.notifyIssuesChanged();
          } else if (IssuePurchaseCompleter.this.kioskKitPurchaseListener != null) {
            IssuePurchaseCompleter.this.kioskKitPurchaseListener.onPurchaseFailed(productId, error, IssuePurchaseCompleter.this.clearPurchase);
          } 
        }
      }).submit(new Void[0]);
  }
}
