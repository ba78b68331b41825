/*
 * Holds an issue id, a title id and a listener until the controller reports it is initialized,
 * then sends one issue request through the controller's connection. The answer goes to
 * IssueAndSourceRequestListener, which reads these same fields back.
 */
package com.ralvavan.dp.kioskkit;

import com.ralvavan.dp.connection.ConnectionHelper;
import com.ralvavan.dp.kioskkit.listener.KioskKitIssueAndSourceListener;
import com.ralvavan.dp.kioskkit.listener.OnKioskKitInitializedListener;

import java.util.HashMap;

/**
 * Once the kit is initialized, asks the store server for an issue with its best source for this device.
 */
class IssueAndSourceRequest implements OnKioskKitInitializedListener {
  final KioskKitController controller;
  
  final String issueId;
  
  final String titleId;
  
  final KioskKitIssueAndSourceListener listener;
  
  IssueAndSourceRequest (KioskKitController controller, String issueId, String titleId, KioskKitIssueAndSourceListener listener) {
    this.controller = controller;
    this.issueId = issueId;
    this.titleId = titleId;
    this.listener = listener;
  }
  
  @Override
  public void onKioskKitInitialized(boolean isAlreadyInitialized) {
    // The flag is ignored, so the request goes out the same way whether initialization just
    // finished or was already done. A null id or title is left out of the URL by buildURLRequest.
    HashMap<String, Object> params = new HashMap<String, Object>();
    params.put("id", this.issueId);
    params.put("title", this.titleId);
    this.controller.connection.request(ConnectionHelper.AFDPConnectionRequest.AFDPConnectionRequestIssue, params, new IssueAndSourceRequestListener(this));
  }
}
