/*
 * Provides the glasspane's full-text search panel, built only for documents that have a search
 * index database. initView creates an anonymous SearchBarImpl first and then a SearchView around
 * it, and hands the view back afterwards because the implementation's constructor runs before the
 * view exists. The implementation runs each query as a background Task against a SearchState and
 * fills the view's list with the results. Picking a result looks up matches on its PDF page,
 * navigates there, and highlights the text after a delay. The anonymous subclass navigates through
 * the ReaderView and highlights on LEBackgroundPDF elements, at once if the page is already shown
 * and otherwise on the next page load.
 */
package com.ralvavan.dp.reader.glasspane;

import android.content.Context;
import android.graphics.RectF;
import android.text.TextUtils;
import android.view.View;

import com.ralvavan.dp.reader.engine.EngineExecutors;
import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.engine.search.SearchItemView;
import com.ralvavan.dp.reader.engine.search.SearchResult;
import com.ralvavan.dp.reader.engine.search.SearchState;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.pdf.LEBackgroundPDF;
import com.ralvavan.dp.reader.layoutelements.pdf.tile.PdfContainerNewLib;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.locations.PagePositionLocation;
import com.ralvavan.dp.reader.model.locations.ReaderLocation;
import com.ralvavan.utils.adapter.AFGenAdapter;
import com.ralvavan.utils.os.Task;

import java.util.List;

public class SearchBar extends Glasspane.GlasspaneBar
{
	private SearchView _searchView;

	public SearchBar(Glasspane glasspane)
	{
		super(glasspane, 4, 0);
	}

	@Override
	public View initView(Context context, String configKey, AVEDocument document, ReaderView readerView)
	{
		// Without a search index no view is built, and null is returned on this and every later
		// call.
		if (_searchView == null && document.hasSearchIndexDB())
		{
			SearchBarImpl impl = buildImpl(context, configKey, document, readerView);
			_searchView = new SearchView(context, impl);
			// The constructor saw a null view, so initializeDB skipped opening there; the database
			// is opened later inside the search task.
			impl._searchView = _searchView;
		}
		return _searchView;
	}

	@Override
	public View getView()
	{
		return _searchView;
	}

	@Override
	public void onFadeOut(boolean animated)
	{
		// The view may never have been built for documents without a search index.
		if (_searchView != null)
		{
			_searchView.setState(false);
			// Removing the adapter empties the result list before the panel is shown again.
			_searchView._listView.setAdapter(null);
		}
	}

	@Override
	public void onFadeIn(boolean animated)
	{
	}

	@Override
	public void setFeatureState(boolean visible, boolean animated, Object data)
	{
		super.setFeatureState(visible, animated, data);
		// Unlike onFadeOut, this has no null check and fails for documents without a search index.
		_searchView.setState(visible, animated);
	}

	@Override
	public boolean getBarState()
	{
		// isShown is true only while the view and all its ancestors are visible.
		return _searchView.isShown();
	}

	private SearchBarImpl buildImpl(final Context context, final String configKey, final AVEDocument document, final ReaderView readerView)
	{
		// _searchView is still null while buildImpl runs from initView, so initView hands the
		// view to the implementation once it is built.
		return new SearchBarImpl(_searchView, document)
		{
			@Override
			public void processSearch(SearchResult searchResult)
			{
				super.processSearch(searchResult);

				// Runs after the lookup task has been started and toggles the glasspane's
				// visibility.
				SearchBar.this._associatedGlasspane.toggleVisibility();
			}

			@Override
			public void onGoToLocation(ReaderLocation location)
			{
				readerView.resolveLocation(location, true);
			}

			@Override
			public void onHighlight(final SearchResult result)
			{
				// Matching article and page indexes mean the target page is already on screen, so
				// the text is highlighted right away.
				if (readerView.getCurrentArticleIndex() == result.articleIndex && readerView.getCurrentPageIndex() == result.pageIndex)
				{
					LayoutContainer currentLayoutContainer = readerView.getCurrentLayoutContainer();
					for (LayoutElement layoutElement : currentLayoutContainer.getLayoutElements())
					{
						if (layoutElement instanceof LEBackgroundPDF)
						{
							((LEBackgroundPDF) layoutElement).highlightText(result.text);
						}
					}
				} else
				{
					/*
					 * Highlight once the target page has loaded, since the navigation has to happen first.
					 */
					readerView.addGlobalPageListener(new ReaderView.PageLoadedListener()
					{
						@Override
						public void currentPageLoaded(LayoutContainer layoutContainer, int articleIndex)
						{
							// The listener removes itself first, so it fires only for the first
							// page load after navigation.
							readerView.removeGlobalPageListener(this);

							for (LayoutElement layoutElement : layoutContainer.getLayoutElements())
							{
								if (layoutElement instanceof LEBackgroundPDF)
								{
									((LEBackgroundPDF) layoutElement).highlightText(result.text);
								}
							}
						}
					});
				}
			}
		};
	}

	public static interface SearchBarImplementation
	{
		void search(String anSearch);

		void processSearch(SearchResult searchResult);
	}

	public static abstract class SearchBarImpl implements SearchBarImplementation
	{
		protected SearchView _searchView;
		protected SearchState _db;
		/**
		 * The query currently running; it is replaced and cancelled whenever a new search starts.
		 */
		protected Task<String, List<SearchResult>> _task;
		protected AFGenAdapter<SearchResult> _adapter;
		protected AVEDocument _doc;

		public SearchBarImpl(SearchView searchView, AVEDocument document)
		{
			_searchView = searchView;
			_doc = document;

			initializeDB();
		}

		private void initializeDB()
		{
			// Opens the database at most once, and only when a view is available for its context
			// and the document has an index. This is called from both the constructor and the
			// background task.
			if (_db == null && _searchView != null && _doc.hasSearchIndexDB())
			{
				_db = new SearchState(_searchView.getContext(), _doc);
				_db.open();
			}
		}

		@Override
		public void search(String anStringSearch)
		{
			// Cancels the earlier query before starting the new one.
			if (_task != null)
			{
				_task.cancel();
			}

			_task = new Task<String, List<SearchResult>>(anStringSearch)
			{
				@Override
				public List<SearchResult> doInBackground()
				{
					initializeDB();
					// _data is the query string passed to the Task constructor. With no database
					// the result is null.
					return _db != null ? _db.search(_searchView.getContext(), _doc, _data) : null;
				}

				@Override
				public void postExecute(List<SearchResult> value)
				{
					// A null result leaves the previous adapter and list contents in place.
					if (value != null)
					{
						_adapter = new AFGenAdapter<SearchResult>(_searchView.getContext(), value, SearchItemView.class);
						_searchView._listView.setAdapter(_adapter);
					}
				}
			};

			// An empty query also sends an empty SearchResult to onHighlight; the search still
			// runs afterwards.
			if (TextUtils.isEmpty(anStringSearch))
			{
				onHighlight(new SearchResult());
			}

			_task.executeOnExecutor(EngineExecutors.getExecutor());
		}

		@Override
		public void processSearch(final SearchResult result)
		{
			if (result != null)
			{
				new Task<Object, List<RectF>>(null)
				{
					@Override
					public List<RectF> doInBackground()
					{
						// Runs on the PDF container's own executor: it opens the result's PDF,
						// then collects the match rectangles on the result's page.
						PdfContainerNewLib.getInstance().open(result.pdfPath);

						return PdfContainerNewLib.getInstance().searchAll(result.pdfPageIndex, result.text);
					}

					@Override
					public void postExecute(List<RectF> value)
					{
						value.toString();

						// With no location a new PagePositionLocation is built. Otherwise the
						// location is rewritten as "article/layout/page", so article 3, layout 0
						// and page 12 give "3/0/12". Both branches cast to PagePositionLocation
						// with sections disabled.
						if (result.location == null)
						{
							result.location = new PagePositionLocation(result.articleIndex, result.layoutIndex, result.pageIndex);
							((PagePositionLocation) result.location).isSectionEnabled(false);
						} else
						{
							result.location.setLocation(String.format("%d/%d/%d", result.articleIndex, result.layoutIndex, result.pageIndex));
							((PagePositionLocation) result.location).isSectionEnabled(false);
						}

						onGoToLocation(result.location);

						// Highlighting waits 500 ms after the navigation request is made.
						_searchView.postDelayed(new Runnable()
						{
							@Override
							public void run()
							{
								onHighlight(result);
							}
						}, 500);
					}
				}.executeOnExecutor(PdfContainerNewLib.getExecutor());
			}
		}

		/**
		 * This method declare a goTo to the searched page.<br />
		 * The given {@link ReaderLocation} is a {@link PagePositionLocation} with section disabled. Please override this method to do your custom goto.
		 * 
		 * @param location
		 *            : {@link ReaderLocation}
		 */
		abstract public void onGoToLocation(ReaderLocation location);

		/**
		 * This method declare the current highlighted section
		 * 
		 * @param result
		 *            : {@link SearchResult}
		 */
		abstract public void onHighlight(SearchResult result);
	}
}
