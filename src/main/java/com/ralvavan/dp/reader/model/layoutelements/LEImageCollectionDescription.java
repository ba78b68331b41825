/*
 * Keeps the settings an images collection element is built from: an ordered list of image
 * descriptions plus display flags and slideshow timing. Every member is a plain field with a
 * getter and setter, and no setter checks its value. Unless set, scrolling is on, the effect is
 * slide, and every other flag, index and duration is false or zero.
 */
package com.ralvavan.dp.reader.model.layoutelements;

import com.ralvavan.dp.reader.model.LayoutElementDescription;

import java.util.ArrayList;
import java.util.List;

/**
 * Description of an images collection: its image descriptions, the start index, page control and
 * captions, scrolling, full screen, and an automatic slideshow (fade or slide) with its durations
 * in milliseconds.
 */
public class LEImageCollectionDescription extends LayoutElementDescription {

	private static final long serialVersionUID = 1L;

	/**
	 * These two constants are the values _slideshowEffect is meant to hold, but setSlideshowEffect
	 * stores any int unchecked.
	 */
	public static final int SLIDESHOW_EFFECT_SLIDE = 0;
	public static final int SLIDESHOW_EFFECT_FADE = 1;

	/**
	 * Created once and never replaced, so images are added to the list that
	 * getLayoutElementsImageDescription returns.
	 */
	private List<LEImageDescription> _imageDescriptions = new ArrayList<LEImageDescription>();
	/**
	 * Not checked against the list's size, so it may point past the last image or be negative.
	 */
	private int _startIndex;
	private boolean _showPageControl;
	private boolean _captionShowed;
	private boolean _canScroll = true;
	private boolean _fullScreen;
	private boolean _slideshowAutomatic;
	private boolean _slideshowLoop;
	private int _slideshowEffect = SLIDESHOW_EFFECT_SLIDE;
	/**
	 * Both durations start at 0 and have no lower bound, so a description that never sets them has
	 * zero-length transitions and image times.
	 */
	private long _slideshowTransitionMsDuration;
	private long _slideshowImageMsDuration;

	/**
	 * Hands out the live list rather than a copy, so changes made through it change this
	 * description.
	 */
	public List<LEImageDescription> getLayoutElementsImageDescription() {
		return _imageDescriptions;
	}

	public int getStartIndex() {
		return _startIndex;
	}

	public void setStartIndex(int startIndex) {
		_startIndex = startIndex;
	}

	public boolean isShowPageControl() {
		return _showPageControl;
	}

	public void setShowPageControl(boolean showPageControl) {
		_showPageControl = showPageControl;
	}

	public boolean hasCaptionShowed() {
		return _captionShowed;
	}

	public void setCaptionShowed(boolean captionShowed) {
		_captionShowed = captionShowed;
	}

	public boolean isCanScroll() {
		return _canScroll;
	}

	public void setCanScroll(boolean canScroll) {
		_canScroll = canScroll;
	}

	public boolean isFullScreen() {
		return _fullScreen;
	}

	public void setFullScreen(boolean fullScreen) {
		_fullScreen = fullScreen;
	}

	public boolean isSlideshowAutomatic() {
		return _slideshowAutomatic;
	}

	public void setSlideshowAutomatic(boolean slideshowAutomatic) {
		_slideshowAutomatic = slideshowAutomatic;
	}

	public boolean isSlideshowLoop() {
		return _slideshowLoop;
	}

	public void setSlideshowLoop(boolean slideshowLoop) {
		_slideshowLoop = slideshowLoop;
	}

	public int getSlideshowEffect() {
		return _slideshowEffect;
	}

	public void setSlideshowEffect(int slideshowEffect) {
		_slideshowEffect = slideshowEffect;
	}

	public long getSlideshowTransitionMsDuration() {
		return _slideshowTransitionMsDuration;
	}

	public void setSlideshowTransitionMsDuration(long slideshowTransitionMsDuration) {
		_slideshowTransitionMsDuration = slideshowTransitionMsDuration;
	}

	public long getSlideshowImageMsDuration() {
		return _slideshowImageMsDuration;
	}

	public void setSlideshowImageMsDuration(long slideshowImageMsDuration) {
		_slideshowImageMsDuration = slideshowImageMsDuration;
	}
}
