package com.ralvavan.dp.reader.engine;

import android.content.Context;
import android.widget.FrameLayout;

import com.ralvavan.dp.reader.engine.navigation.ContentIndexController;
import com.ralvavan.dp.reader.engine.navigation.Pager;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.crashlytics.android.Crashlytics;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps current and previous article/page indices to classify each page change for
 * PageSelectionListeners.
 */
public abstract class ReaderViewAbs extends FrameLayout implements ContentIndexController{
	
	static public final class PageTransition {
		/**
		 * Indicates that the current page didn't change
		 */
		public static final int SAME_PAGE = 1;
		
		/**
		 * Indicates that a document was displayed before and now is displaying the next article.
		 */
		public static final int NEXT_ARTICLE = 2;

		/**
		 * Indicates that a document was displayed before and now is displaying the previous article.
		 */
		public static final int PREVIOUS_ARTICLE = 3;

		/**
		 * Indicates that a document was displayed before and now is displaying the next page.
		 */
		public static final int NEXT_PAGE = 4;

		/**
		 * Indicates that a document was displayed before and now is displaying the previous page.
		 */
		public static final int PREVIOUS_PAGE = 5;

		/**
		 * Indicates that it is the first display of a document or that a article / page jump occured but they cannot be determined relative to their previous position.
		 */
		public static final int OTHER = 6;
	}

	protected AVEDocument document;
	
	protected int pageTransition = PageTransition.SAME_PAGE;
	
	/**
	 * -1 means nothing shown yet; the first isAtIndex then reports OTHER.
	 */
	protected int currentArticleIndex = -1;
	protected int currentPageIndex = -1;
	protected int previousArticleIndex = -1;
	protected int previousPageIndex = -1;
	
	CopyOnWriteArrayList<PageSelectionListener> listeners = new CopyOnWriteArrayList<PageSelectionListener>();

	public ReaderViewAbs(Context context, AVEDocument document) {
		super(context);
		
		this.document = document;
	}
	
	public final void addPageSelectionListener(PageSelectionListener listener) {
		// Duplicates are ignored; the contains-then-add check is not atomic.
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}
	
	protected void notifyPageSelected(int articleIndex, int pageIndex, boolean isManual, int transition) {
		if (listeners.size() > 0) {
			for (PageSelectionListener listener : listeners) {
				listener.onPageSelected(this, articleIndex, pageIndex, isManual, transition);
			}
		}
		
		// Also sets the indices as crash-report keys, so the last page shown is attached to crash
		// reports.
		Crashlytics.setInt("articleIndex", articleIndex);
		Crashlytics.setInt("pageIndex", pageIndex);
	}

	@Override
	public void isAtIndex(Pager pager, int controllerIndex, GestureHandler scrollHandler) {
		previousArticleIndex = currentArticleIndex;
		previousPageIndex = currentPageIndex;
		int newArticle = getCurrentArticleIndex();
		int newPage = getCurrentPageIndex();
		currentArticleIndex = newArticle;
		currentPageIndex = newPage;

		int transition = PageTransition.SAME_PAGE;
		// Only the both -1 case counts as a first display.
		if (previousArticleIndex >= 0 || previousPageIndex >= 0) {
			if (currentPageIndex == previousPageIndex && currentArticleIndex == previousArticleIndex) {
				transition = PageTransition.SAME_PAGE;
			} else if (currentArticleIndex == previousArticleIndex + 1) {
				transition = PageTransition.NEXT_ARTICLE;
			} else if (currentArticleIndex == previousArticleIndex - 1) {
				transition = PageTransition.PREVIOUS_ARTICLE;
			} else if (currentPageIndex == previousPageIndex + 1 && currentArticleIndex == previousArticleIndex) {
				transition = PageTransition.NEXT_PAGE;
			} else if (currentPageIndex == previousPageIndex - 1 && currentArticleIndex == previousArticleIndex) {
				transition = PageTransition.PREVIOUS_PAGE;
			} else {
				transition = PageTransition.OTHER;
			}
		} else {
			transition = PageTransition.OTHER;
		}
		
		pageTransition = transition;
		// A page change is marked manual when a scroll handler caused it; null means programmatic.
		notifyPageSelected(currentArticleIndex, currentPageIndex, scrollHandler != null, pageTransition);
	}

	public abstract int getCurrentArticleIndex();
	public abstract int getCurrentPageIndex();
}
