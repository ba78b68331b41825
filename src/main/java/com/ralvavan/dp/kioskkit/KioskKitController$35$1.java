package com.ralvavan.dp.kioskkit;

import com.ralvavan.dp.connection.ConnectionHelper;
import com.ralvavan.dp.connection.error.ConnectionError;

import java.util.HashMap;

/**
 * Stores the issues found off the main thread, then tells the search listeners.
 */
class KioskKitController$35$1 implements ConnectionHelper.ConnectionRequestListener {
  final KioskKitController$35 this$1;
  
  KioskKitController$35$1 (KioskKitController$35 paramKioskKitController$35) {
    this.this$1 = paramKioskKitController$35;
  }
  
  @Override
  public void onRequestCompleted(HashMap<String, Object> answer, ConnectionError error) {
    (new KioskKitController$35$1$1(this, this.this$1.this$0.connection.parseIssueInfos(answer, "issues"), error)).submit(new Void[0]);
  }
}
