package com.ralvavan.dp.reader.model.layoutelements;

import com.ralvavan.dp.reader.model.FileSource;
import com.ralvavan.dp.reader.model.LayoutElementDescription;

/**
 * Description of a sound element: its file or URL, caption, looping and automatic start after a
 * delay, and the media channel it plays on.
 */
public class LESoundDescription extends LayoutElementDescription {

	private static final long serialVersionUID = 1L;
	/**
	 * The file source and caption stay null until they are set. Looping and autoplay default to
	 * false.
	 */
	private FileSource _fileSource;
	private String _caption;
	private boolean _autoPlay;
	private boolean _loop;
	/**
	 * Milliseconds between the element being shown and the automatic start.
	 */
	private long _autoPlayDelay;
	/**
	 * Starts at -1 (no channel) until setChannel assigns a value.
	 */
	private int _channel = -1;

	public FileSource getFileSource() {
		return _fileSource;
	}

	public void setFileSource(FileSource fileSource) {
		_fileSource = fileSource;
	}

	public String getCaption() {
		return _caption;
	}

	public void setCaption(String caption) {
		_caption = caption;
	}

	public boolean isAutoPlay() {
		return _autoPlay;
	}

	public void setAutoPlay(boolean autoPlay) {
		_autoPlay = autoPlay;
	}

	public boolean isLoop() {
		return _loop;
	}

	public void setLoop(boolean loop) {
		_loop = loop;
	}

	public long getAutoPlayDelay() {
		return _autoPlayDelay;
	}

	public void setAutoPlayDelay(long autoPlayDelay) {
		_autoPlayDelay = autoPlayDelay;
	}

	/**
	 * Overrides the inherited channel with this class's own field. LEVideoDescription extends this
	 * class and so uses the same channel.
	 */
	@Override
	public int getChannel() {
		return _channel;
	}

	@Override
	public void setChannel(int channel) {
		_channel = channel;
	}
}
