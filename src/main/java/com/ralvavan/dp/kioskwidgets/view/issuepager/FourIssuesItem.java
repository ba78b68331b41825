package com.ralvavan.dp.kioskwidgets.view.issuepager;

import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;

import java.util.ArrayList;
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
        this.issues = issues;
    }

    public List<IssueKiosk> getIssues()
    {
        return this.issues;
    }

    /**
     * @return the issues cut into pages of four
     */
    public static List<FourIssuesItem> buildPages(List<IssueKiosk> issues)
    {
        List<FourIssuesItem> pages = new ArrayList<FourIssuesItem>();
        for (int i = 0; i < issues.size(); i += SIZE)
        {
            pages.add(new FourIssuesItem(new ArrayList<IssueKiosk>(issues.subList(i, Math.min(i + SIZE, issues.size())))));
        }
        return pages;
    }
}
