/*
 * Holds the settings of a video element on top of everything the sound description already keeps
 * (file, caption, autoplay, loop, delay, channel). It has only plain getters and setters. Every
 * flag starts false, and both alternate image fields start null until set.
 */
package com.ralvavan.dp.reader.model.layoutelements;

import com.ralvavan.dp.reader.model.FileSource;

/**
 * Description of a video element: a sound description with an alternate image, full screen
 * options, a hideable control bar and closing at the end.
 */
public class LEVideoDescription extends LESoundDescription {

	private static final long serialVersionUID = 1L;
	/**
	 * There are two separate alternate image fields: a full image description and a bare file
	 * source. Neither is derived from the other, so setting one leaves the other unchanged.
	 */
	private LEImageDescription _alternateImageDescription;
	private FileSource _alternateImageFileSource;
	/**
	 * The two full screen flags are independent fields, and setting one never changes the other.
	 */
	private boolean _canGoFullScreen;
	private boolean _fullScreenOnly;
	/**
	 * Like the other flags, this starts false, so the control bar counts as shown unless it is set
	 * true.
	 */
	private boolean _hiddenControlBar;
	private boolean _closeAtEnd;

	public LEImageDescription getAlternateImageDescription() {
		return _alternateImageDescription;
	}

	public void setAlternateImageDescription(LEImageDescription alternateImageDescription) {
		_alternateImageDescription = alternateImageDescription;
	}

	public FileSource getAlternateImageFileSource() {
		return _alternateImageFileSource;
	}

	public void setAlternateImageFileSource(FileSource alternateImageFileSource) {
		_alternateImageFileSource = alternateImageFileSource;
	}

	public boolean isCanGoFullScreen() {
		return _canGoFullScreen;
	}

	public void setCanGoFullScreen(boolean canGoFullScreen) {
		_canGoFullScreen = canGoFullScreen;
	}

	public boolean isFullScreenOnly() {
		return _fullScreenOnly;
	}

	public void setFullScreenOnly(boolean fullScreenOnly) {
		_fullScreenOnly = fullScreenOnly;
	}

	public boolean isHiddenControlBar() {
		return _hiddenControlBar;
	}

	public void setHiddenControlBar(boolean hiddenControlBar) {
		_hiddenControlBar = hiddenControlBar;
	}

	public boolean isCloseAtEnd() {
		return _closeAtEnd;
	}

	public void setCloseAtEnd(boolean closeAtEnd) {
		_closeAtEnd = closeAtEnd;
	}
}
