package com.ralvavan.dp.kioskkit;

import com.ralvavan.dp.connection.ConnectionHelper;
import com.ralvavan.dp.kioskkit.listener.OnKioskKitInitializedListener;

import java.util.HashMap;

/**
 * Once the kit is initialized, asks the store server for the issues matching a search term.
 */
class KioskKitController$35 implements OnKioskKitInitializedListener {
  final KioskKitController this$0;
  
  final String val$searchTerm;
  
  KioskKitController$35 (KioskKitController this$0, String paramSearchTerm) {
    this.this$0 = this$0;
    this.val$searchTerm = paramSearchTerm;
  }
  
  @Override
  public void onKioskKitInitialized(boolean isAlreadyInitialized) {
    HashMap<String, Object> params = new HashMap<String, Object>();
    params.put("term", this.val$searchTerm);
    this.this$0.connection.request(ConnectionHelper.AFDPConnectionRequest.AFDPConnectionRequestSearch, params, new KioskKitController$35$1(this));
  }
}
