package com.ralvavan.dp.reader.model.layoutelements;

import android.graphics.RectF;

import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.LayoutElementDescription;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Description of the highlights of a karaoke: each highlight covers some frames (0 to 1 of the
 * element) and belongs to an audio track; the details give how long before its time it appears
 * and its colour.
 */
public class LEHighlightDescription extends LayoutElementDescription {

	private static final long serialVersionUID = 1L;
	/**
	 * Both are created here and never replaced, so neither is ever null.
	 */
	private List<Highlight> _highlights = new ArrayList<Highlight>();
	private HighlightDetails _highlightDetails = new HighlightDetails();

	public List<Highlight> getHighlights() {
		return _highlights;
	}

	public HighlightDetails getHighlightDetails() {
		return _highlightDetails;
	}

	public static class Highlight implements Serializable {

		private static final long serialVersionUID = 1L;
		/**
		 * The audio track this highlight belongs to; 0 until set.
		 */
		private int _track;
		/**
		 * Kept as Constants.Rect because an Android RectF is not Serializable.
		 */
		private List<Constants.Rect> _frames = new ArrayList<Constants.Rect>();

		public int getTrack() {
			return _track;
		}

		public void setTrack(int track) {
			_track = track;
		}

		/**
		 * The frames, relative (0 to 1) to the element.
		 */
		public List<RectF> getFrames() {
			// A new list on each call, so adding to it does not add frames; use addFrame.
			List<RectF> frames = new ArrayList<RectF>();
			for (Constants.Rect frame : _frames) {
				frames.add(Constants.convertToAndroidRect(frame));
			}
			return frames;
		}

		public void addFrame(Constants.Rect frame) {
			_frames.add(frame);
		}
	}

	public static class HighlightDetails implements Serializable {

		private static final long serialVersionUID = 1L;
		/**
		 * Milliseconds.
		 */
		private int _apparitionDuration;
		/**
		 * 0 until set.
		 */
		private int _color;

		public int getApparitionDuration() {
			return _apparitionDuration;
		}

		public void setApparitionDuration(int apparitionDuration) {
			_apparitionDuration = apparitionDuration;
		}

		public int getColor() {
			return _color;
		}

		public void setColor(int color) {
			_color = color;
		}
	}
}
