/*
 * Shows one search result as a list row: the inflated layout supplies two text views, and
 * updateModel fills them from a SearchResult each time the adapter binds the row.
 */
package com.ralvavan.dp.reader.engine.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ralvavan.dp.reader.engine.R;
import com.ralvavan.utils.adapter.AFIGenItem;

/**
 * A row of the search results: the page and the text around the match.
 */
public final class SearchItemView extends FrameLayout implements AFIGenItem {

    private final TextView title;

    private final TextView text;

    public SearchItemView(Context context) {
        super(context);
        // The layout is inflated into this frame with attach set to true, so the lookups below
        // find its text views among the frame's children.
        LayoutInflater.from(context).inflate(R.layout.afdpreaderengine_search_item_view, this, true);
        this.title = (TextView) this.findViewById(R.id.afdpreaderengine_search_item_view_title_text);
        this.text = (TextView) this.findViewById(R.id.afdpreaderengine_search_item_view_text);
    }

    @Override
    public void updateModel(Object model) {
        SearchResult result = (SearchResult) model;
        // The indexes are zero-based and shown one-based: article 0 with spread 2 passes the
        // format arguments 1 and 3.
        this.title.setText(this.getResources().getString(R.string.afdpreaderengine_search_item_page,
                result.articleIndex + 1, result.layoutIndex + 1));
        this.text.setText(result.excerpt);
    }
}
