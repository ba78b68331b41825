package com.ralvavan.dp.kioskkit;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.utils.BaseAsyncTask;

import java.util.ArrayList;

/**
 * Background task that clears the acquired flag and read date on every stored issue, then restarts
 * the session.
 */
class KioskKitController$19$1$1 extends BaseAsyncTask<Void, Void, Void> {
  final KioskKitController$19$1 outer$2;
  
  final ConnectionError error;
  
  ArrayList<Issue> issues;
  
  KioskKitController$19$1$1 (KioskKitController$19$1 paramKioskKitController$19$1, ConnectionError paramConnectionError) {
    this.outer$2 = paramKioskKitController$19$1;
    this.error = paramConnectionError;
  }
  
  @Override
  protected Void doInBackground(Void... params) {
    this.issues = new ArrayList<Issue>();
    this.issues.addAll(this.outer$2.this$1.this$0.getAllIssues());
    // With no stored issues, nothing is saved and access$8700 is not called, but the listener and
    // reconnect still run.
    if (this.issues.size() != 0) {
      for (Issue issue : this.issues) {
        issue.setAcquired(false);
        issue.setReadDate(null);
      } 
      this.outer$2.this$1.this$0.saveIssues(this.issues, false);
      KioskKitController.access$8700(this.outer$2.this$1.this$0, this.issues); 
    } 
    return null;
  }
  
  @Override
  protected void onPostExecute(Void aVoid) {
    super.onPostExecute(aVoid);
    if (this.outer$2.this$1.val$listener != null)
      this.outer$2.this$1.val$listener.onPurchasesReset(this.error); 
    // The session is closed and reopened only after the listener is told, so listeners run against
    // the old session.
    this.outer$2.this$1.this$0.connection.closeSession();
    this.outer$2.this$1.this$0.connect();
  }
}
