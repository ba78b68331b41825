/*
 * Runnable that passes one list of issues, unchanged and unchecked, to canRemoveDataForIssue of
 * every listener registered on the controller.
 */
package com.ralvavan.dp.kioskkit;

import com.ralvavan.dp.kioskkit.listener.KioskKitControllerListener;

import java.util.List;

class RemovableIssueDataNotifier implements Runnable {
  final KioskKitController controller;
  
  final List issues;
  
  RemovableIssueDataNotifier (KioskKitController controller, List issues) {
    this.controller = controller;
    this.issues = issues;
  }
  
  @Override
  public void run() {
    // All listeners share one list object, so a change one listener makes is seen by the next.
    for (KioskKitControllerListener kioskKitControllerListener : this.controller.controllerListeners)
      kioskKitControllerListener.canRemoveDataForIssue(this.issues); 
  }
}
