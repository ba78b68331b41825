/*
 * Supplies one LayoutPagerPage per article of the document to a Pager. Each view holds the
 * article's pages in the layout the document picks for the parent's context. The listeners are
 * read when a view is built, so they must be set before the pager asks for views.
 */
package com.ralvavan.dp.reader.widget.pager;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.engine.navigation.LayoutPagerPage;
import com.ralvavan.dp.reader.engine.navigation.Pager;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Page;

import java.util.ArrayList;
import java.util.List;

/**
 * One screen per article of a document, holding the article's pages in the document's best
 * layout for the device.
 */
public final class ArticlePagerAdapter extends BaseAdapter {

    private final AVEDocument document;

    /**
     * Told directly by the containers of the article pages.
     */
    public LayoutContainer.LayoutElementsListener layoutElementsListener;

    public LayoutContainer.InteractionListener interactionListener;

    public ArticlePagerAdapter(AVEDocument document) {
        this.document = document;
    }

    @Override
    public int getCount() {
        return this.document.getArticles().size();
    }

    @Override
    public Object getItem(int position) {
        return this.document.getArticles().get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids follow the article order.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Copies the pages into a new list for the page view; the best layout is resolved again on
        // every call, and convertView is ignored, so each call builds a new view.
        List<Page> pages = new ArrayList<Page>(this.document.getArticles().get(position)
                .getLayout(this.document.getBestLayout(parent.getContext())).getPages());
        // The parent must be a Pager, otherwise the cast throws ClassCastException.
        return new LayoutPagerPage(parent.getContext(), pages, (Pager) parent, this.layoutElementsListener,
                this.interactionListener);
    }
}
