/*
 * Runs a search once the kit reports it is ready. The term goes in a parameter map under the key
 * "term". The connection's search request is sent with a SearchIssuesRequestListener that keeps a
 * reference back to this object.
 */
package com.ralvavan.dp.kioskkit;

import com.ralvavan.dp.connection.ConnectionHelper;
import com.ralvavan.dp.kioskkit.listener.OnKioskKitInitializedListener;

import java.util.HashMap;

/**
 * Once the kit is initialized, asks the store server for the issues matching a search term.
 */
class SearchIssuesRequest implements OnKioskKitInitializedListener {
  final KioskKitController controller;
  
  final String searchTerm;
  
  SearchIssuesRequest (KioskKitController controller, String searchTerm) {
    this.controller = controller;
    this.searchTerm = searchTerm;
  }
  
  @Override
  public void onKioskKitInitialized(boolean isAlreadyInitialized) {
    HashMap<String, Object> params = new HashMap<String, Object>();
    params.put("term", this.searchTerm);
    // The listener is given this object so that it can later reach the controller's connection and
    // the search term.
    this.controller.connection.request(ConnectionHelper.AFDPConnectionRequest.AFDPConnectionRequestSearch, params, new SearchIssuesRequestListener(this));
  }
}
