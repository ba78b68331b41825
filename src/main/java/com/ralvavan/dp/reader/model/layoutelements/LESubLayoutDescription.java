package com.ralvavan.dp.reader.model.layoutelements;

import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.locations.ReaderLocation;

import java.util.ArrayList;
import java.util.List;

/**
 * Description of a sublayout: nested pages shown in a pager (or a single page), where it starts,
 * how it scrolls (direction 0 is none) and which arrows and scroll bars it shows. A page
 * navigation mode of -1 shows the pages one at a time without a pager.
 */
public class LESubLayoutDescription extends LayoutElementDescription {

	private static final long serialVersionUID = 1L;
	/**
	 * Getter only, so readers add the pages to this list in place.
	 */
	private List<Page> _pages = new ArrayList<Page>();
	/**
	 * Null until setStartLocation is called.
	 */
	private ReaderLocation _startLocation;
	/**
	 * Defaults to 0, so a new sublayout does not scroll until a direction is set.
	 */
	private int _scrollDirection;
	private boolean _scaleGestureEnable;
	/**
	 * Defaults to 0, not -1, so a new sublayout is not in the one-page-at-a-time mode.
	 */
	private int _pageNavigationMode;
	private boolean _vertical;
	private boolean _flipped;
	private boolean _scrollBarShown;
	private boolean _arrowsShown;

	public List<Page> getPages() {
		return _pages;
	}

	public ReaderLocation getStartLocation() {
		return _startLocation;
	}

	public void setStartLocation(ReaderLocation startLocation) {
		_startLocation = startLocation;
	}

	public int getScrollDirection() {
		return _scrollDirection;
	}

	public void setScrollDirection(int scrollDirection) {
		_scrollDirection = scrollDirection;
	}

	public boolean isScaleGestureEnable() {
		return _scaleGestureEnable;
	}

	public void setScaleGestureEnable(boolean scaleGestureEnable) {
		_scaleGestureEnable = scaleGestureEnable;
	}

	public int getPageNavigationMode() {
		return _pageNavigationMode;
	}

	public void setPageNavigationMode(int pageNavigationMode) {
		_pageNavigationMode = pageNavigationMode;
	}

	public boolean isVertical() {
		return _vertical;
	}

	public void setVertical(boolean vertical) {
		_vertical = vertical;
	}

	public boolean isFlipped() {
		return _flipped;
	}

	public void setFlipped(boolean flipped) {
		_flipped = flipped;
	}

	public boolean isScrollBarShown() {
		return _scrollBarShown;
	}

	public void setScrollBarShown(boolean scrollBarShown) {
		_scrollBarShown = scrollBarShown;
	}

	public boolean isArrowsShown() {
		return _arrowsShown;
	}

	public void setArrowsShown(boolean arrowsShown) {
		_arrowsShown = arrowsShown;
	}
}
