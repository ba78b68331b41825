package com.ralvavan.dp.reader.widget.pager;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ralvavan.dp.reader.engine.navigation.SubLayoutPagerPage;
import com.ralvavan.dp.reader.model.Page;

import java.util.List;

/**
 * One sub-layout screen per page of a list; the list is read at each call, so it may be refilled
 * in place.
 */
public class PageAdapter extends BaseAdapter {

    private final Context context;

    private final List<Page> pages;

    public PageAdapter(Context context, List<Page> pages) {
        this.context = context;
        this.pages = pages;
    }

    @Override
    public int getCount() {
        return this.pages.size();
    }

    @Override
    public Object getItem(int position) {
        return this.pages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids follow positions and do not stay with a page when the
        // list is refilled.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new screen is built on every call and convertView is not reused, so each call creates
        // and fills a fresh SubLayoutPagerPage.
        SubLayoutPagerPage page = new SubLayoutPagerPage(this.context);
        page.setPage(this.pages.get(position));
        return page;
    }
}
