package com.ralvavan.dp.kioskkit;

import com.ralvavan.dp.connection.ConnectionHelper;
import com.ralvavan.dp.kioskkit.listener.OnKioskKitInitializedListener;

/**
 * Once the kit is initialized, asks the store server to forget the purchases of this user.
 */
class KioskKitController$19 implements OnKioskKitInitializedListener {
  final KioskKitController this$0;
  
  final KioskKitController.KioskKitResetPurchasesListener val$listener;
  
  KioskKitController$19 (KioskKitController this$0, KioskKitController.KioskKitResetPurchasesListener paramListener) {
    this.this$0 = this$0;
    this.val$listener = paramListener;
  }
  
  @Override
  public void onKioskKitInitialized(boolean isAlreadyInitialized) {
    this.this$0.connection.request(ConnectionHelper.AFDPConnectionRequest.AFDPConnectionRequestReset, null, new KioskKitController$19$1(this));
  }
}
