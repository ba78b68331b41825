package com.ralvavan.dp.kioskkit;

import com.ralvavan.dp.connection.ConnectionHelper;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.model.IssueInfo;
import com.ralvavan.dp.connection.model.SourceInfo;
import com.ralvavan.utils.CollectionsUtils;

import java.util.HashMap;
import java.util.List;

/**
 * Reads the issue and its source from the server's answer and stores them off the main thread.
 */
class IssueAndSourceRequestListener implements ConnectionHelper.ConnectionRequestListener {
  final IssueAndSourceRequest request;
  
  IssueAndSourceRequestListener (IssueAndSourceRequest request) {
    this.request = request;
  }
  
  @Override
  public void onRequestCompleted(HashMap<String, Object> answer, ConnectionError error) {
    IssueInfo issueInfo = null;
    SourceInfo sourceInfo = null;
    // A failed request has a null answer, which gives an empty list. Issue and source then stay
    // null, but the store task still runs and reports the error.
    List<IssueInfo> issueInfos = this.request.controller.connection.parseIssueInfos(answer, "issues");
    if (!issueInfos.isEmpty()) {
      issueInfo = issueInfos.get(0);
      // the server names the best source of the issue for this device
      String sourceId = CollectionsUtils.optStringFromMap(answer, "sourceId", "");
      for (SourceInfo candidate : issueInfo.getSourceInfos()) {
        // If no source matches, sourceInfo stays null. If several match, the last one wins.
        if (candidate.getId().equals(sourceId))
          sourceInfo = candidate; 
      } 
    } 
    (new IssueAndSourceStoreTask(this, issueInfo, sourceInfo, error)).submit(new Void[0]);
  }
}
