/*
 * Clears local purchase state after a reset-purchases request. In the background, every stored
 * issue loses its acquired flag and read date and is saved back. On the main side, the request's
 * listener is then told, and the controller's session is closed and reopened.
 */
package com.ralvavan.dp.kioskkit;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.utils.BaseAsyncTask;

import java.util.ArrayList;

class ResetPurchasesClearTask extends BaseAsyncTask<Void, Void, Void> {
  final ResetPurchasesRequestListener requestListener;
  
  final ConnectionError error;
  
  ArrayList<Issue> issues;
  
  ResetPurchasesClearTask (ResetPurchasesRequestListener requestListener, ConnectionError error) {
    this.requestListener = requestListener;
    this.error = error;
  }
  
  @Override
  protected Void doInBackground(Void... params) {
    this.issues = new ArrayList<Issue>();
    // The stored issues are added to a new list that this task then uses for both the save and the
    // notification.
    this.issues.addAll(this.requestListener.request.controller.getAllIssues());
    // With no stored issues, nothing is saved and notifyRemovableIssueData is not called, but the listener and
    // reconnect still run.
    if (this.issues.size() != 0) {
      for (Issue issue : this.issues) {
        issue.setAcquired(false);
        issue.setReadDate(null);
      } 
      this.requestListener.request.controller.saveIssues(this.issues, false);
      KioskKitController.notifyRemovableIssueData(this.requestListener.request.controller, this.issues); 
    } 
    return null;
  }
  
  @Override
  protected void onPostExecute(Void aVoid) {
    super.onPostExecute(aVoid);
    if (this.requestListener.request.listener != null)
      this.requestListener.request.listener.onPurchasesReset(this.error); 
    // The session is closed before connect, so the reconnect starts a new session after the reset.
    this.requestListener.request.controller.connection.closeSession();
    this.requestListener.request.controller.connect();
  }
}
