package com.ralvavan.dp.reader.model.layoutelements;

import com.ralvavan.dp.reader.model.FileSource;

import java.util.ArrayList;
import java.util.List;

/**
 * Description of an animated image: a frame sequence (a folder in getFileSource, or a list of
 * files) played like a sound, and scrubbed by dragging along its direction.
 */
public class LEAnimatedImageDescription extends LESoundDescription {

	private static final long serialVersionUID = 1L;
	/**
	 * Created here, so never null; it stays empty when the frames come from one folder.
	 */
	private List<FileSource> _fileSources = new ArrayList<FileSource>();
	/**
	 * 0 horizontal, 1 vertical, -7 no dragging.
	 */
	private int _direction = 0;
	/**
	 * The step size, indicator style and frame rate are all 0 until set.
	 */
	private float _scrollStepSize;
	private int _indicatorStyle;
	private float _animationFrameRate;

	public List<FileSource> getFileSources() {
		return _fileSources;
	}

	/**
	 * The absolute paths of the frame files, in order.
	 */
	public ArrayList<String> getFilePaths() {
		// A new list on each call, so changing it leaves the sources as they are; empty when no
		// files are listed.
		ArrayList<String> paths = new ArrayList<String>();
		for (FileSource fileSource : _fileSources) {
			paths.add(fileSource.getAbsoluteFilePath());
		}
		return paths;
	}

	public int getDirection() {
		return _direction;
	}

	public void setDirection(int direction) {
		_direction = direction;
	}

	public float getScrollStepSize() {
		return _scrollStepSize;
	}

	public void setScrollStepSize(float scrollStepSize) {
		_scrollStepSize = scrollStepSize;
	}

	public int getIndicatorStyle() {
		return _indicatorStyle;
	}

	public void setIndicatorStyle(int indicatorStyle) {
		_indicatorStyle = indicatorStyle;
	}

	public float getAnimationFrameRate() {
		return _animationFrameRate;
	}

	public void setAnimationFrameRate(float animationFrameRate) {
		_animationFrameRate = animationFrameRate;
	}
}
