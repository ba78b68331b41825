package com.ralvavan.dp.kioskwidgets.view.issuepager;

import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;

/**
 * Told when the user selects an issue of the pager.
 */
public interface IssuePagerListener
{
    /**
     * Called from the cell's click handler, on the UI thread.
     */
    void onIssueSelected(IssueKiosk issue);
}
