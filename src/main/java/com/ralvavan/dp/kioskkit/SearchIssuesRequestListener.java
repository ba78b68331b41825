/*
 * Turns the server's search answer into issue infos by reading its "issues" entry. It passes them,
 * with any error, to a SearchIssuesStoreTask.
 */
package com.ralvavan.dp.kioskkit;

import com.ralvavan.dp.connection.ConnectionHelper;
import com.ralvavan.dp.connection.error.ConnectionError;

import java.util.HashMap;

/**
 * Stores the issues found off the main thread, then tells the search listeners.
 */
class SearchIssuesRequestListener implements ConnectionHelper.ConnectionRequestListener {
  final SearchIssuesRequest request;
  
  SearchIssuesRequestListener (SearchIssuesRequest request) {
    this.request = request;
  }
  
  @Override
  public void onRequestCompleted(HashMap<String, Object> answer, ConnectionError error) {
    (new SearchIssuesStoreTask(this, this.request.controller.connection.parseIssueInfos(answer, "issues"), error)).submit(new Void[0]);
  }
}
