/*
 * Finds the character index a dragged selection end should move to by searching text segments
 * inside small screen rectangles around the cursor. getIndex takes the character box at the
 * excerpt's anchored end, converts its corners to device coordinates and stores them with the
 * cursor in a SegmentFinderInfo. A subclass builds keyed rectangles and returns the order in which
 * to search them. findInWidenedRect then asks the helper for the segments in each rectangle and
 * lets the subclass pick an index, stopping at the first hit.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.selection;

import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.SparseArray;

import com.ralvavan.dp.reader.layoutelements.pdf.selection.PDFTextSelector.SelectionDirection;
import com.ralvavan.dp.reader.layoutelements.pdf.selection.SegmentHelper.Segment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class FoxitTextSelectionSegmentFinder implements SelectionFinder {

	/**
	 * These are keys into the SparseArray from buildRects and the list from order(); the vertical
	 * finder uses only the two top keys.
	 */
	protected final int			TOP_LEFT		= 0;
	protected final int			TOP_RIGHT		= 1;
	protected final int			BOTTOM_LEFT		= 2;
	protected final int			BOTTOM_RIGHT	= 3;

	/**
	 * Both fields are replaced on every getIndex call and read by findInWidenedRect within that
	 * same call.
	 */
	private SparseArray<Rect>	_surroundingRects;

	private List<Integer>		_order;

	@Override
	public int getIndex(TextExcerpt selection, PointF end, SelectionDirection direction, PDFTextHelper helper) {
		int index = -1;
		if (selection != null) {
			SegmentFinderInfo info = new SegmentFinderInfo();
			info.direction = direction;
			info.helper = helper;
			info.excerpt = selection;
			// Forward drags measure from the start character and backward drags from the end
			// character; a character with no box leaves the result at -1.
			RectF reference = direction == SelectionDirection.FORWARD ? helper.getCharBox(selection.getStartIndex()) : helper.getCharBox(selection
					.getEndIndex());
			if (reference != null) {
				info.pdfLeftReference = new PointF(reference.left, reference.top);
				info.pdfRightReference = new PointF(reference.right, reference.bottom);
				helper.convertFromPDFToDevicePosition(info.pdfLeftReference);
				helper.convertFromPDFToDevicePosition(info.pdfRightReference);
				// The reference is the converted top-left corner going forward and the
				// bottom-right corner going backward; order() compares it with the cursor to
				// choose which side to search first.
				if (direction == SelectionDirection.FORWARD) {
					info.reference = new Point((int) info.pdfLeftReference.x, (int) info.pdfLeftReference.y);
				} else {
					info.reference = new Point((int) info.pdfRightReference.x, (int) info.pdfRightReference.y);
				}
				info.cursorPosition = new Point((int) end.x, (int) end.y);
				_surroundingRects = buildRects(info);
				_order = order(info);
				// A null order means the cursor lies where the subclass does not search, so no
				// index is returned.
				if (_order != null) {
					index = findInWidenedRect(info);
				}
			}
		}
		return index;
	}

	private int findInWidenedRect(SegmentFinderInfo info) {
		int i = 0;
		while (i < _order.size()) {
			int currentRectIndex = _order.get(i);
			Rect surroundingRect = _surroundingRects.get(currentRectIndex, null);
			if (surroundingRect != null) {
				// A rectangle missing from the array, or one that yields no segments, is skipped
				// and the next key in the order is tried.
				Segment[] segments = info.helper.getSegments(surroundingRect);
				if (segments != null) {
					int findIndex = findIndex(info, currentRectIndex, segments);
					if (findIndex != -1) {
						return findIndex;
					}
				}
			}
			i++;
		}
		return -1;
	}

	protected abstract SparseArray<Rect> buildRects(SegmentFinderInfo descriptor);

	/**
	 * @return 
	 * 	return <code>null</code> to not find it !
	 */
	protected abstract List<Integer> order(SegmentFinderInfo descriptor);

	protected abstract int findIndex(SegmentFinderInfo info, int currentRect, Segment[] segments);

	public static class VerticalIndexFinder extends FoxitTextSelectionSegmentFinder {

		protected final int	MIN_RECT_HEIGHT	= 30;
		protected final int	RECT_WIDTH		= 20;

		@Override
		protected SparseArray<Rect> buildRects(SegmentFinderInfo info) {
			// Each column runs upward from the cursor past the reference box's converted bottom,
			// plus 30 pixels. With cursor y 500 and reference bottom 420, dy is 110, so TOP_LEFT
			// spans x-20..x and y 390..500.
			int dy = (int) Math.abs(info.cursorPosition.y - info.pdfRightReference.y) + MIN_RECT_HEIGHT;
			SparseArray<Rect> sorroundingRects = new SparseArray<Rect>();
			sorroundingRects.append(TOP_LEFT,
					new Rect(info.cursorPosition.x - RECT_WIDTH, info.cursorPosition.y - dy, info.cursorPosition.x, info.cursorPosition.y));
			sorroundingRects.append(TOP_RIGHT,
					new Rect(info.cursorPosition.x, info.cursorPosition.y - dy, info.cursorPosition.x + RECT_WIDTH, info.cursorPosition.y));
			return sorroundingRects;
		}
		
		@Override
		protected List<Integer> order(SegmentFinderInfo info) {
			Point reference = info.reference;
			Point end = info.cursorPosition;

			// Only cursors at or below the reference are searched, starting with the column on the
			// reference's side; a cursor above the reference yields null.
			if (reference.x <= end.x && reference.y <= end.y) {
				return new ArrayList<Integer>(Arrays.asList(	TOP_LEFT,
																TOP_RIGHT));

			} else if (reference.x >= end.x && reference.y <= end.y) {
				return new ArrayList<Integer>(Arrays.asList(	TOP_RIGHT, 
																TOP_LEFT));
			}

			return null;
		}

		@Override
		protected int findIndex(SegmentFinderInfo info, int currentRect, Segment[] segments) {
			int find = -1;
			// Expands each segment into its character indexes: a segment at 40 with length 3 adds
			// 40, 41 and 42.
			List<Integer> _indexes = new ArrayList<Integer>();
			for (Segment s : segments) {
				int i = 0;
				int charIndex = s.getIndex();
				while (i < s.getLength()) {
					_indexes.add(charIndex);
					charIndex++;
					i++;
				}
			}

			if (_indexes.size() == 0) {
				return find;
			} else {
				// min starts at 0 but has no effect until find is set, because the find == -1 test
				// always accepts the first valid index.
				double min = 0;
				for (int i : _indexes) {
					if (isValidIndex(info, i)) {
						RectF c = info.helper.getCharBox(i);
						if (c != null) {
							RectF d = info.helper.convertRectFFromPageToDevice(c);
							// Distance runs from the cursor to the bottom-center of the character
							// box in device coordinates, and the nearest valid character is kept.
							PointF dPoint = new PointF(d.left + ((d.right - d.left) / 2), d.bottom);
							double distance = Math.sqrt(((info.cursorPosition.x - dPoint.x) * (info.cursorPosition.x - dPoint.x))
															+ ((info.cursorPosition.y - dPoint.y) * (info.cursorPosition.y - dPoint.y)));
							if (find == -1 || min > distance) {
								find = i;
								min = distance;
							}
						}
					}
				}
				// With no valid candidate, find is still -1, which isValidIndex rejects.
				if (!isValidIndex(info, find)) {
					find = -1;
				}
			}

			return find;
		}

		/**
		 * Going forward, an index may not come before the excerpt's start; going backward, it may
		 * not come after its end.
		 */
		private boolean isValidIndex(SegmentFinderInfo info, int index) {
			return index != -1
							&& ((info.direction == SelectionDirection.FORWARD && index >= info.excerpt.getStartIndex()) || (info.direction == SelectionDirection.BACKWARD && index <= info.excerpt
												.getEndIndex()));
		}
	}

	public static class HorizontalIndexFinder extends FoxitTextSelectionSegmentFinder {

		protected final int	RECT_HEIGHT		= 20;
		protected final int	MIN_RECT_WIDTH	= 30;

		@Override
		protected SparseArray<Rect> buildRects(SegmentFinderInfo info) {
			// Each band reaches sideways from the cursor past the reference's converted right
			// edge, plus 30 pixels, and is 20 pixels tall above or below the cursor.
			int dx = (int) Math.abs(info.cursorPosition.x - info.pdfRightReference.x) + MIN_RECT_WIDTH;
			SparseArray<Rect> sorroundingRects = new SparseArray<Rect>();
			sorroundingRects.append(TOP_LEFT,
					new Rect(info.cursorPosition.x - dx, info.cursorPosition.y - RECT_HEIGHT, info.cursorPosition.x, info.cursorPosition.y));

			sorroundingRects.append(TOP_RIGHT,
					new Rect(info.cursorPosition.x, info.cursorPosition.y - RECT_HEIGHT, info.cursorPosition.x + dx, info.cursorPosition.y));

			sorroundingRects.append(BOTTOM_LEFT,
					new Rect(info.cursorPosition.x - dx, info.cursorPosition.y, info.cursorPosition.x, info.cursorPosition.y + RECT_HEIGHT));

			sorroundingRects.append(BOTTOM_RIGHT, new Rect(info.cursorPosition.x, info.cursorPosition.y, info.cursorPosition.x + dx,
					info.cursorPosition.y + RECT_HEIGHT));

			return sorroundingRects;
		}

		@Override
		protected List<Integer> order(SegmentFinderInfo info) {
			Point reference = info.reference;
			Point end = info.cursorPosition;

			// The four tests cover every position, so this order never returns null; the two
			// rectangles on the reference's horizontal side come first, the one on its vertical
			// side leading.
			if (reference.x <= end.x && reference.y <= end.y) {
				return new ArrayList<Integer>(Arrays.asList(TOP_LEFT, BOTTOM_LEFT, TOP_RIGHT, BOTTOM_RIGHT));
			} else if (reference.x >= end.x && reference.y <= end.y) {
				return new ArrayList<Integer>(Arrays.asList(TOP_RIGHT, BOTTOM_RIGHT, TOP_LEFT, BOTTOM_LEFT));
			} else if (reference.x >= end.x && reference.y >= end.y) {
				return new ArrayList<Integer>(Arrays.asList(BOTTOM_RIGHT, TOP_RIGHT, BOTTOM_LEFT, TOP_LEFT));
			} else if (reference.x <= end.x && reference.y >= end.y) {
				return new ArrayList<Integer>(Arrays.asList(BOTTOM_LEFT, TOP_LEFT, BOTTOM_RIGHT, TOP_RIGHT));
			}

			return null;
		}

		@Override
		protected int findIndex(SegmentFinderInfo info, int currentRect, Segment[] segments) {
			// Segments (10, 4) and (20, 3) give 10 in a right rectangle and 22 in a left one; with
			// no segments, -1 is returned.
			int greatestIndex = -1;
			for (Segment index : segments) {
				if (currentRect != TOP_LEFT && currentRect != BOTTOM_LEFT) {
					// right rects: keep the smallest start index
					int startIndex = index.getIndex();
					greatestIndex = startIndex < greatestIndex && startIndex >= 0 || greatestIndex < 0 ? startIndex : greatestIndex;
				} else {
					// left rects: keep the greatest end index
					int endIndex = index.getIndex() + index.getLength() - 1;
					greatestIndex = endIndex > greatestIndex ? endIndex : greatestIndex;
				}
			}

			// A forward drag that lands in a left rectangle snaps to the last index of that line,
			// and a backward drag that lands in a right rectangle snaps to the line's first index.
			if (greatestIndex != -1) {
				// si end et a gauche
				if ((currentRect == TOP_LEFT || currentRect == BOTTOM_LEFT) && info.direction == SelectionDirection.FORWARD) {
					int lilastValidIndex = info.helper.getLineLastIndexFor(greatestIndex);
					greatestIndex = lilastValidIndex;
				}

				if ((currentRect == TOP_RIGHT || currentRect == BOTTOM_RIGHT) && info.direction == SelectionDirection.BACKWARD) {
					int lilastValidIndex = info.helper.getLineStartIndexFor(greatestIndex);
					greatestIndex = lilastValidIndex;
				}

				if (!(info.direction == SelectionDirection.FORWARD && greatestIndex >= info.excerpt.getStartIndex()) && !(info.direction == SelectionDirection.BACKWARD
																																		&& greatestIndex <= info.excerpt.getEndIndex())) {
				}
			}
			return greatestIndex;
		}
	}
	
	/**
	 * Per-call state shared by getIndex and the subclass hooks; once getIndex converts them,
	 * pdfLeftReference and pdfRightReference hold the device coordinates of the reference box's
	 * top-left and bottom-right corners.
	 */
	public static class SegmentFinderInfo {
		public Point						reference; 
		public Point						cursorPosition; 
		public SelectionDirection			direction;
		public PDFTextHelper 				helper;
		public TextExcerpt 					excerpt;
		public PointF 						pdfLeftReference;
		public PointF 						pdfRightReference;
	}
}
