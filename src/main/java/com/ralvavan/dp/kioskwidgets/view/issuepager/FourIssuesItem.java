package com.ralvavan.dp.kioskwidgets.view.issuepager;

import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;

import java.util.List;

/**
 * One page of the issue pager: up to four issues.
 */
public class FourIssuesItem
{
    public static final int SIZE = 4;

    private final List<IssueKiosk> issues;

    public FourIssuesItem(List<IssueKiosk> issues)
    {
        // The list is kept, not copied. IssuePagerCellView never shows issues past the fourth
        // (SIZE).
        this.issues = issues;
    }

    public List<IssueKiosk> getIssues()
    {
        return this.issues;
    }
}
