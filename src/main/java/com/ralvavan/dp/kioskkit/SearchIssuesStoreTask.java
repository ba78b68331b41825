/*
 * Stores the results of an issue search and reports them to the controller's search listeners.
 * doInBackground converts each IssueInfo whose title is already stored into an Issue and collects
 * one Source per source info along with the non-empty SKUs. It then saves the issues and sources
 * and asks for prices on those SKUs in one batch. onPostExecute delivers the built issues with the
 * request's search term and error, unless the controller's current issueRequestType is year or
 * month.
 */
package com.ralvavan.dp.kioskkit;

import android.text.TextUtils;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.model.IssueInfo;
import com.ralvavan.dp.connection.model.SourceInfo;
import com.ralvavan.dp.kioskkit.listener.KioskKitSearchIssuesListener;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Source;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.utils.BaseAsyncTask;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

class SearchIssuesStoreTask extends BaseAsyncTask<Void, Void, Void> {
  final SearchIssuesRequestListener requestListener;
  
  /**
   * Raw list of IssueInfo objects, cast element by element in doInBackground.
   */
  final List issueInfos;
  
  final ConnectionError error;
  
  ArrayList<Issue> issues;
  
  SearchIssuesStoreTask (SearchIssuesRequestListener requestListener, List issueInfos, ConnectionError error) {
    this.requestListener = requestListener;
    this.issueInfos = issueInfos;
    this.error = error;
  }
  
  @Override
  protected Void doInBackground(Void... params) {
    this.issues = new ArrayList<Issue>();
    HashMap<String, Title> titlesById = KioskKitController.titlesById(this.requestListener.request.controller.getTitles());
    // A set, so issues sharing one SKU add only one entry to the price request.
    HashSet<String> skusToUpdate = new HashSet();
    final ArrayList<Source> sourceList = new ArrayList();
    Gson gson = new Gson();
    for (IssueInfo issueInfo : (List<IssueInfo>) this.issueInfos) {
      Title title = titlesById.get(issueInfo.getTitleBundleId());
      // Infos whose title bundle id has no stored title are skipped: with three infos and one
      // unknown title, two issues are saved and reported.
      if (title != null) {
        Issue issue = Issue.getIssueFromIssueInfo(issueInfo, title, gson);
        if (issue != null) {
          this.issues.add(issue);
          for (SourceInfo sourceInfo : issueInfo.getSourceInfos())
            sourceList.add(new Source(issue, sourceInfo)); 
          if (!TextUtils.isEmpty(issue.getSku()))
            skusToUpdate.add(issue.getSku()); 
        } 
      } 
    } 
    // handleIssueInfos receives the full list, including the infos skipped above.
    this.requestListener.request.controller.handleIssueInfos(this.issueInfos);
    this.requestListener.request.controller.saveIssues(this.issues);
    this.requestListener.request.controller.saveSources(sourceList);
    KioskKitProductController.getInstance().updatePricesForIssues(this.requestListener.request.controller.context, skusToUpdate);
    return null;
  }
  
  @Override
  protected void onPostExecute(Void aVoid) {
    super.onPostExecute(aVoid);
    switch (this.requestListener.request.controller.issueRequestType) {
      // Every other request type reaches the search listeners, even when the list is empty; the
      // year and month cases leave the switch and notify no one.
      default:
        Iterator i = this.requestListener.request.controller.searchIssuesListeners.iterator();
        while (i.hasNext()) {
          KioskKitSearchIssuesListener kioskKitSearchIssuesListener = (KioskKitSearchIssuesListener) i.next();
          kioskKitSearchIssuesListener.onIssuesWithSearchTermRetrieved(this.issues, this.requestListener.request.searchTerm, this.error);
        } 
        return;
      case ControllerIssueRequestYear:
      case ControllerIssueRequestMonth:
        break;
    } 
  }
}
