package com.ralvavan.dp.kioskkit;

import com.ralvavan.dp.connection.ConnectionHelper;
import com.ralvavan.dp.kioskkit.listener.OnKioskKitInitializedListener;

/**
 * Once the kit is initialized, asks the store server to forget the purchases of this user.
 */
class ResetPurchasesRequest implements OnKioskKitInitializedListener {
  final KioskKitController controller;
  
  final KioskKitController.KioskKitResetPurchasesListener listener;
  
  /**
   * The listener may be null. ResetPurchasesClearTask checks it before calling it.
   */
  ResetPurchasesRequest (KioskKitController controller, KioskKitController.KioskKitResetPurchasesListener listener) {
    this.controller = controller;
    this.listener = listener;
  }
  
  @Override
  public void onKioskKitInitialized(boolean isAlreadyInitialized) {
    // The reset is sent with no parameters, whatever isAlreadyInitialized says.
    this.controller.connection.request(ConnectionHelper.AFDPConnectionRequest.AFDPConnectionRequestReset, null, new ResetPurchasesRequestListener(this));
  }
}
