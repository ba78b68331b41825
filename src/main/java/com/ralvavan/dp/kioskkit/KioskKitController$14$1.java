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
class KioskKitController$14$1 implements ConnectionHelper.ConnectionRequestListener {
  final KioskKitController$14 this$1;
  
  KioskKitController$14$1 (KioskKitController$14 paramKioskKitController$14) {
    this.this$1 = paramKioskKitController$14;
  }
  
  @Override
  public void onRequestCompleted(HashMap<String, Object> answer, ConnectionError error) {
    IssueInfo issueInfo = null;
    SourceInfo sourceInfo = null;
    List<IssueInfo> issueInfos = this.this$1.this$0.connection.parseIssueInfos(answer, "issues");
    if (!issueInfos.isEmpty()) {
      issueInfo = issueInfos.get(0);
      // the server names the best source of the issue for this device
      String sourceId = CollectionsUtils.optStringFromMap(answer, "sourceId", "");
      for (SourceInfo candidate : issueInfo.getSourceInfos()) {
        if (candidate.getId().equals(sourceId))
          sourceInfo = candidate; 
      } 
    } 
    (new KioskKitController$14$1$1(this, issueInfo, sourceInfo, error)).submit(new Void[0]);
  }
}
