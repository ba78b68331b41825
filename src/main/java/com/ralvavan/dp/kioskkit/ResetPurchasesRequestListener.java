package com.ralvavan.dp.kioskkit;

import com.ralvavan.dp.connection.ConnectionHelper;
import com.ralvavan.dp.connection.error.ConnectionError;

import java.util.HashMap;

/**
 * Clears the stored purchases off the main thread once the server has reset them.
 */
class ResetPurchasesRequestListener implements ConnectionHelper.ConnectionRequestListener {
  final ResetPurchasesRequest request;
  
  ResetPurchasesRequestListener (ResetPurchasesRequest request) {
    this.request = request;
  }
  
  @Override
  public void onRequestCompleted(HashMap<String, Object> answer, ConnectionError error) {
    (new ResetPurchasesClearTask(this, error)).submit(new Void[0]);
  }
}
