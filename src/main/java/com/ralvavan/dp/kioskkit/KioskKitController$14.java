package com.ralvavan.dp.kioskkit;

import com.ralvavan.dp.connection.ConnectionHelper;
import com.ralvavan.dp.kioskkit.listener.KioskKitIssueAndSourceListener;
import com.ralvavan.dp.kioskkit.listener.OnKioskKitInitializedListener;

import java.util.HashMap;

/**
 * Once the kit is initialized, asks the store server for an issue with its best source for this device.
 */
class KioskKitController$14 implements OnKioskKitInitializedListener {
  final KioskKitController this$0;
  
  final String val$issueId;
  
  final String val$titleId;
  
  final KioskKitIssueAndSourceListener val$listener;
  
  KioskKitController$14 (KioskKitController this$0, String paramIssueId, String paramTitleId, KioskKitIssueAndSourceListener paramListener) {
    this.this$0 = this$0;
    this.val$issueId = paramIssueId;
    this.val$titleId = paramTitleId;
    this.val$listener = paramListener;
  }
  
  @Override
  public void onKioskKitInitialized(boolean isAlreadyInitialized) {
    HashMap<String, Object> params = new HashMap<String, Object>();
    params.put("id", this.val$issueId);
    params.put("title", this.val$titleId);
    this.this$0.connection.request(ConnectionHelper.AFDPConnectionRequest.AFDPConnectionRequestIssue, params, new KioskKitController$14$1(this));
  }
}
