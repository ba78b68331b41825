/*
 * Background task that turns one fetched IssueInfo into a stored Issue and its Sources, then
 * reports back to the request's listener. doInBackground builds the Issue against the title named
 * by the request's titleId and saves it. It then saves one Source per source info the issue
 * carries and refreshes the price for the issue's SKU. onPostExecute hands the issue, the
 * SourceInfo given to the constructor and the error to the listener. All shared state comes
 * through requestListener.request, which supplies the controller, the title id and the callback.
 */
package com.ralvavan.dp.kioskkit;

import android.text.TextUtils;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.model.IssueInfo;
import com.ralvavan.dp.connection.model.SourceInfo;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Source;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.utils.BaseAsyncTask;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashSet;

class IssueAndSourceStoreTask extends BaseAsyncTask<Void, Void, Void> {
  final IssueAndSourceRequestListener requestListener;
  
  final IssueInfo issueInfo;
  
  final SourceInfo sourceInfo;
  
  final ConnectionError error;
  
  /**
   * Stays null when issueInfo is null or the conversion returns null, and the listener then
   * receives null.
   */
  Issue issue;
  
  IssueAndSourceStoreTask (IssueAndSourceRequestListener requestListener, IssueInfo issueInfo, SourceInfo sourceInfo, ConnectionError error) {
    this.requestListener = requestListener;
    this.issueInfo = issueInfo;
    this.sourceInfo = sourceInfo;
    this.error = error;
  }
  
  @Override
  protected Void doInBackground(Void... params) {
    Title title = this.requestListener.request.controller.getTitleWithId(this.requestListener.request.titleId);
    if (this.issueInfo != null) {
      this.issue = Issue.getIssueFromIssueInfo(this.issueInfo, title, new Gson());
      if (this.issue != null) {
        KioskKitController.handleIssueInfo(this.requestListener.request.controller, this.issueInfo);
        this.requestListener.request.controller.saveIssue(this.issue);
        final ArrayList<Source> sourceList = new ArrayList();
        // The loop variable shadows the sourceInfo field: these are the issue's own source infos,
        // not the one passed to the constructor.
        for (SourceInfo sourceInfo : this.issueInfo.getSourceInfos())
          sourceList.add(new Source(this.issue, sourceInfo)); 
        this.requestListener.request.controller.saveSources(sourceList);
        if (this.issue != null && !TextUtils.isEmpty(this.issue.getSku())) {
          final HashSet<String> skusToUpdate = new HashSet();
          skusToUpdate.add(this.issue.getSku());
          KioskKitProductController.getInstance().updatePricesForIssues(this.requestListener.request.controller.context, skusToUpdate);
        } 
      } 
    } 
    return null;
  }
  
  @Override
  protected void onPostExecute(Void aVoid) {
    super.onPostExecute(aVoid);
    if (this.requestListener.request.listener != null)
      this.requestListener.request.listener.onIssueAndSourceRetrieved(this.issue, this.sourceInfo, this.error); 
  }
}
