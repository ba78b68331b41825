/*
 * Fills one pager page from a FourIssuesItem, showing each issue in a fixed cell with its name and
 * cover. The cover view is created lazily, sized from the attributes set, and is reused on later
 * updates. Each visible cell gets a new click handler that passes its issue to every registered
 * IssuePagerListener. Listeners must be added through addRootActionListener before taps are
 * reported.
 */
package com.ralvavan.dp.kioskwidgets.view.issuepager;

import android.content.Context;
import android.graphics.Point;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvavan.dp.kioskwidgets.R;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.dp.kioskwidgets.utils.CoverManager;
import com.ralvavan.utils.widgets.AsyncImageView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A page of the issue pager: four cells, each with the cover and the name of an issue; a tap on a cell tells
 * the listeners.
 */
public class IssuePagerCellView extends LinearLayout
{
    /**
     * Index i of the page's issue list goes to the cell at index i here; the four ids match
     * FourIssuesItem.SIZE.
     */
    private static final int[] CELL_IDS = {R.id.afdpkw_issue_pager_cell_1, R.id.afdpkw_issue_pager_cell_2, R.id.afdpkw_issue_pager_cell_3,
            R.id.afdpkw_issue_pager_cell_4};

    private final IssuePagerViewAttributesSet attributes;

    /**
     * Copy-on-write, so a click iterates a snapshot even if listeners are added meanwhile;
     * addAllAbsent keeps a listener added twice from being told twice.
     */
    private final CopyOnWriteArrayList<IssuePagerListener> listeners = new CopyOnWriteArrayList<IssuePagerListener>();

    public IssuePagerCellView(Context context, IssuePagerViewAttributesSet attributes)
    {
        super(context);
        this.attributes = attributes;
        // The page layout is attached to this view, which lets updateModel find the four cells by
        // id.
        inflate(context, R.layout.afdpkw_issue_pager_page, this);
    }

    public void addRootActionListener(List<IssuePagerListener> listeners)
    {
        this.listeners.addAllAbsent(listeners);
    }

    /**
     * Shows the issues of the page; cells without an issue are hidden.
     */
    public void updateModel(FourIssuesItem item)
    {
        List<IssueKiosk> issues = item.getIssues();
        Point coverSize = new Point(this.attributes.getCoverWidth(), this.attributes.getCoverHeight());
        for (int i = 0; i < CELL_IDS.length; i++)
        {
            View cell = findViewById(CELL_IDS[i]);
            // For example, with three issues the fourth cell is made INVISIBLE, which keeps its
            // space so the other cells do not move.
            if (i >= issues.size())
            {
                cell.setVisibility(View.INVISIBLE);
                continue;
            }
            final IssueKiosk issue = issues.get(i);
            // Visibility is set again because an earlier update with fewer issues may have hidden
            // this cell.
            cell.setVisibility(View.VISIBLE);
            ((TextView) cell.findViewById(R.id.afdpkw_issue_pager_cell_name)).setText(issue.getName());
            // the cover view is made here, in the frame that the layout keeps for it
            FrameLayout coverFrame = (FrameLayout) cell.findViewById(R.id.afdpkw_issue_pager_cell_cover);
            // The cover is added only on the first update of a cell, so its size stays the one the
            // attributes gave then.
            if (coverFrame.getChildCount() == 0)
            {
                coverFrame.addView(new AsyncImageView(getContext()), coverSize.x, coverSize.y);
            }
            AsyncImageView cover = (AsyncImageView) coverFrame.getChildAt(0);
            // The cover URL is asked for at the cell's cover size.
            cover.setUrl(CoverManager.getInstance(getContext()).getCoverURL(issue, coverSize));
            cover.reload();
            // The handler is replaced on each update and holds the final issue, so a tap reports
            // the issue shown by the latest update.
            cell.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    for (IssuePagerListener listener : IssuePagerCellView.this.listeners)
                    {
                        listener.onIssueSelected(issue);
                    }
                }
            });
        }
    }
}
