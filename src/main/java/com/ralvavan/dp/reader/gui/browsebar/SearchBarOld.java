package com.ralvavan.dp.reader.gui.browsebar;

import android.content.Context;

import com.ralvavan.dp.reader.engine.search.SearchResult;
import com.ralvavan.dp.reader.glasspane.SearchBar;
import com.ralvavan.dp.reader.glasspane.SearchView;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.locations.ReaderLocation;

/**
 * Search view for the browse bar; jumping to a result keeps the current display state, and
 * highlighting is forwarded unchanged. The panel closes once a result is chosen.
 */
public class SearchBarOld extends SearchView {

	public SearchBarOld(Context context, AVEDocument doc, final BrowseBar.BrowseBarListener listener) {
		super(context);
		setSearchImpl(new SearchBar.SearchBarImpl(this, doc) {

			@Override
			public void processSearch(SearchResult searchResult) {
				super.processSearch(searchResult);
				SearchBarOld.this.setState(false, true);
			}

			@Override
			public final void onGoToLocation(ReaderLocation location) {
				listener.goToLocation(location, false);
			}

			@Override
			public final void onHighlight(SearchResult result) {
				listener.highlightSearch(result);
			}
		});
	}
}
