package com.ralvavan.dp.reader.glasspane;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.ralvavan.dp.reader.model.TocContent;
import com.ralvavan.dp.reader.model.locations.ReaderLocation;
import com.ralvavan.utils.widgets.treelistview.BaseTreeAdapter;

import java.util.List;

/**
 * Table of contents pieces: the navigation that a TocView hands its leaves to, and the tree
 * adapter over the TocContent entries.
 */
public class TocBar
{
	public static interface TocBarImplementation
	{
		void goToLocation(ReaderLocation location);
	}

	/**
	 * One level of the table of contents; each entry's children make the level below it.
	 */
	public static class TocContentAdapter extends BaseTreeAdapter<TocContent>
	{
		protected TocView _tocView;

		public TocContentAdapter(Context context, TocView tocView, List<TocContent> boundItems)
		{
			// The public constructor always starts at the top level, 0.
			this(context, tocView, boundItems, 0);
		}

		protected TocContentAdapter(Context context, TocView tocView, List<TocContent> boundItems, int level)
		{
			super(context, boundItems, level);
			_tocView = tocView;
		}

		@Override
		public BaseTreeAdapter<TocContent> abstractGetChildAdapter(int groupPos, int level)
		{
			// groupPos selects the parent entry; its children become the next level's items.
			return new TocContentAdapter(_context, _tocView, _boundItems.get(groupPos).getChildren(), level);
		}

		@Override
		public View abstractGetView(int groupPos, int childPos, View oldView, ViewGroup group)
		{
			// TocEntryView is an inner class of TocView, so a new one needs the _tocView instance.
			TocView.TocEntryView view = oldView instanceof TocView.TocEntryView ? (TocView.TocEntryView) oldView : _tocView.new TocEntryView(_context);
			TocContent content = _boundItems.get(childPos);
			// the entry's position in the whole tree list, which tells whether it is expanded
			int position = 0;
			// The search compares by identity over the whole tree list, one pass per row drawn;
			// when no match is found, position ends equal to the count.
			while (position < _tocView._listView.getAdapter().getCount() && _tocView._listView.getAdapter().getItem(position) != content)
				position++;
			view.reuse(content, position);
			return view;
		}
	}
}
