/*
 * Keeps every setting of an image element, with its rectangles stored as Constants.Rect and turned
 * into Android rects by the getters. getPZSizeToApply builds a new Rect on each call, so editing
 * the result leaves the stored value alone. A getter for an unset rectangle or Ken Burns
 * description returns null, so callers must check before use.
 */
package com.ralvavan.dp.reader.model.layoutelements;

import android.graphics.Rect;
import android.graphics.RectF;

import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.FileSource;
import com.ralvavan.dp.reader.model.LayoutElementDescription;

import java.io.Serializable;

/**
 * Description of an image element: its file (or pan-zoom tile folder) and thumbnail, caption,
 * button and full screen behaviour, and an optional Ken Burns animation. Rectangles are kept as
 * Constants.Rect so the description stays serializable, and are handed out as Android rects.
 */
public class LEImageDescription extends LayoutElementDescription {

	private static final long serialVersionUID = 1L;
	private FileSource _fileSource;
	private FileSource _thumbSource;
	private String _fileName;
	private String _filePath;
	/**
	 * Starts empty rather than null, so getCaption is non-null until something calls setCaption;
	 * _fullScreenCaption has no such default and starts null.
	 */
	private String _caption = "";
	private String _fullScreenCaption;
	private boolean _showedCaption;
	private boolean _button;
	private boolean _fullScreen;
	private boolean _panZoom;
	private boolean _transparentInLayout;
	private boolean _backgroundEnrichment;
	private int _cellBackgroundColor;
	/**
	 * The format string and tile width are stored as given, with no check of the string's content
	 * or the width's sign.
	 */
	private String _pzReelImageFormat;
	private int _pzTileWidth;
	/**
	 * Stored as origin plus size and handed out by getPZSizeToApply as left, top, right, bottom.
	 */
	private Constants.Rect _pzSizeToApply;
	private Constants.Rect _relativeContentRect;
	/**
	 * Null unless set, which is how an image without a Ken Burns animation looks to
	 * getKenBurnsDescription.
	 */
	private KenBurnsDescription _kenBurnsDescription;

	public FileSource getFileSource() {
		return _fileSource;
	}

	public void setFileSource(FileSource fileSource) {
		_fileSource = fileSource;
	}

	public FileSource getThumbSource() {
		return _thumbSource;
	}

	public void setThumbSource(FileSource thumbSource) {
		_thumbSource = thumbSource;
	}

	public String getFileName() {
		return _fileName;
	}

	public void setFileName(String fileName) {
		_fileName = fileName;
	}

	public String getFilePath() {
		return _filePath;
	}

	public void setFilePath(String filePath) {
		_filePath = filePath;
	}

	public String getCaption() {
		return _caption;
	}

	public void setCaption(String caption) {
		_caption = caption;
	}

	public String getFullScreenCaption() {
		return _fullScreenCaption;
	}

	public void setFullScreenCaption(String fullScreenCaption) {
		_fullScreenCaption = fullScreenCaption;
	}

	public boolean isShowedCaption() {
		return _showedCaption;
	}

	public void setShowedCaption(boolean showedCaption) {
		_showedCaption = showedCaption;
	}

	public boolean isButton() {
		return _button;
	}

	public void setButton(boolean button) {
		_button = button;
	}

	public boolean isFullScreen() {
		return _fullScreen;
	}

	public void setFullScreen(boolean fullScreen) {
		_fullScreen = fullScreen;
	}

	public boolean isPanZoom() {
		return _panZoom;
	}

	public void setPanZoom(boolean panZoom) {
		_panZoom = panZoom;
	}

	public boolean isTransparentInLayout() {
		return _transparentInLayout;
	}

	public void setTransparentInLayout(boolean transparentInLayout) {
		_transparentInLayout = transparentInLayout;
	}

	public boolean isBackgroundEnrichment() {
		return _backgroundEnrichment;
	}

	public void setBackgroundEnrichment(boolean backgroundEnrichment) {
		_backgroundEnrichment = backgroundEnrichment;
	}

	public int getCellBackgroundColor() {
		return _cellBackgroundColor;
	}

	public void setCellBackgroundColor(int cellBackgroundColor) {
		_cellBackgroundColor = cellBackgroundColor;
	}

	public String getPZReelImageFormat() {
		return _pzReelImageFormat;
	}

	public void setPZReelImageFormat(String pzReelImageFormat) {
		_pzReelImageFormat = pzReelImageFormat;
	}

	public int getPZTileWidth() {
		return _pzTileWidth;
	}

	public void setPZTileWidth(int pzTileWidth) {
		_pzTileWidth = pzTileWidth;
	}

	/**
	 * The real size of the pan-zoom image, as a rect; null when not set.
	 */
	public Rect getPZSizeToApply() {
		// An unset size gives null instead of a zero rectangle, so callers can tell "not given"
		// from "empty".
		if (_pzSizeToApply == null) {
			return null;
		}
		// Right and bottom are origin plus size, cast to int after the addition. Origin (10.5, 20)
		// and size 99.7 by 200 give left 10, top 20, right (int) 110.2 = 110, bottom 220.
		return new Rect((int) _pzSizeToApply.origin.x, (int) _pzSizeToApply.origin.y,
				(int) (_pzSizeToApply.origin.x + _pzSizeToApply.size.width),
				(int) (_pzSizeToApply.origin.y + _pzSizeToApply.size.height));
	}

	public void setPZSizeToApply(Constants.Rect pzSizeToApply) {
		_pzSizeToApply = pzSizeToApply;
	}

	/**
	 * The part of the image (0 to 1 on both axes) that holds the content; null when not set.
	 */
	public RectF getRelativeContentRect() {
		// An unset content rect gives null, so callers must handle the case of no content area.
		return _relativeContentRect == null ? null : Constants.convertToAndroidRect(_relativeContentRect);
	}

	public void setRelativeContentRect(Constants.Rect relativeContentRect) {
		_relativeContentRect = relativeContentRect;
	}

	public KenBurnsDescription getKenBurnsDescription() {
		return _kenBurnsDescription;
	}

	public void setKenBurnsDescription(KenBurnsDescription kenBurnsDescription) {
		_kenBurnsDescription = kenBurnsDescription;
	}

	/**
	 * A Ken Burns animation: from explicit frames (image pixels), else from relative frames (0 to
	 * 1), else from an amplitude. Curve: 0 linear, 1 quad-in, 2 quad-out, 3 quad-in-out; mode: 0
	 * fit, 1 fill; delay and duration in milliseconds.
	 */
	public static class KenBurnsDescription implements Serializable {

		private static final long serialVersionUID = 1L;
		/**
		 * Neither the curve nor the mode is checked against the values listed above, so any int is
		 * stored.
		 */
		private int _curve;
		private int _mode;
		private long _delay;
		private long _duration;
		/**
		 * All four frames start null; the frame getters pass that null through, so a null result
		 * marks a frame that was never set.
		 */
		private Constants.Rect _startFrame, _endFrame;
		private Constants.Rect _relStartFrame, _relEndFrame;
		/**
		 * Starts at 0 and is stored as given.
		 */
		private float _amplitude;

		/**
		 * Lets every frame getter return null for an unset frame instead of passing null on to the
		 * conversion.
		 */
		private static RectF toRectF(Constants.Rect rect) {
			return rect == null ? null : Constants.convertToAndroidRect(rect);
		}

		public int getKenBurnsCurve() {
			return _curve;
		}

		public void setKenBurnsCurve(int curve) {
			_curve = curve;
		}

		public int getKenBurnsMode() {
			return _mode;
		}

		public void setKenBurnsMode(int mode) {
			_mode = mode;
		}

		public long getKenBurnsDelay() {
			return _delay;
		}

		public void setKenBurnsDelay(long delay) {
			_delay = delay;
		}

		public long getKenBurnsDuration() {
			return _duration;
		}

		public void setKenBurnsDuration(long duration) {
			_duration = duration;
		}

		/**
		 * Gives the pixel start frame as a RectF, or null when none was set.
		 */
		public RectF getKenBurnsStartFrame() {
			return toRectF(_startFrame);
		}

		public void setKenBurnsStartFrame(Constants.Rect startFrame) {
			_startFrame = startFrame;
		}

		public RectF getKenBurnsEndFrame() {
			return toRectF(_endFrame);
		}

		public void setKenBurnsEndFrame(Constants.Rect endFrame) {
			_endFrame = endFrame;
		}

		public RectF getKenBurnsRelStartFrame() {
			return toRectF(_relStartFrame);
		}

		public void setKenBurnsRelStartFrame(Constants.Rect relStartFrame) {
			_relStartFrame = relStartFrame;
		}

		public RectF getKenBurnsRelEndFrame() {
			return toRectF(_relEndFrame);
		}

		public void setKenBurnsRelEndFrame(Constants.Rect relEndFrame) {
			_relEndFrame = relEndFrame;
		}

		public float getKenBurnsAmplitude() {
			return _amplitude;
		}

		public void setKenBurnsAmplitude(float amplitude) {
			_amplitude = amplitude;
		}
	}
}
