package com.ralvavan.dp.kioskkit;

import com.ralvavan.dp.connection.ConnectionHelper;
import com.ralvavan.dp.connection.error.ConnectionError;

import java.util.HashMap;

/**
 * Clears the stored purchases off the main thread once the server has reset them.
 */
class KioskKitController$19$1 implements ConnectionHelper.ConnectionRequestListener {
  final KioskKitController$19 this$1;
  
  KioskKitController$19$1 (KioskKitController$19 paramKioskKitController$19) {
    this.this$1 = paramKioskKitController$19;
  }
  
  @Override
  public void onRequestCompleted(HashMap<String, Object> answer, ConnectionError error) {
    (new KioskKitController$19$1$1(this, error)).submit(new Void[0]);
  }
}
