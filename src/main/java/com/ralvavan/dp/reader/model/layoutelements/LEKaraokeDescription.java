package com.ralvavan.dp.reader.model.layoutelements;

import com.ralvavan.dp.reader.model.FileSource;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Description of a karaoke: a sublayout whose highlights follow audio tracks, at the times listed
 * (milliseconds), or tap by tap when the PDF audio compatibility mode is on.
 */
public class LEKaraokeDescription extends LESubLayoutDescription {

	private static final long serialVersionUID = 1L;
	private boolean _pdfAudioCompatEnabled;
	/**
	 * The getter hands out this list itself and there is no setter, so readers fill it in place.
	 */
	private List<HighlightTime> _highlightTimes = new ArrayList<HighlightTime>();
	private List<FileSource> _audioTracks = new ArrayList<FileSource>();
	private boolean _autoPlay;
	/**
	 * Kept here, not inherited, because this class extends LESubLayoutDescription rather than
	 * LESoundDescription. It defaults to 0, like autoplay defaults to false.
	 */
	private long _autoPlayDelay;
	/**
	 * Starts at -1 (no channel) until setChannel assigns a value.
	 */
	private int _channel = -1;

	public boolean isPDFAudioCompatEnabled() {
		return _pdfAudioCompatEnabled;
	}

	public void setPDFAudioCompatEnabled(boolean pdfAudioCompatEnabled) {
		_pdfAudioCompatEnabled = pdfAudioCompatEnabled;
	}

	public List<HighlightTime> getHighlightTimes() {
		return _highlightTimes;
	}

	public List<FileSource> getAudioTracks() {
		return _audioTracks;
	}

	public boolean isAutoPlay() {
		return _autoPlay;
	}

	public void setAutoPlay(boolean autoPlay) {
		_autoPlay = autoPlay;
	}

	public long getAutoPlayDelay() {
		return _autoPlayDelay;
	}

	public void setAutoPlayDelay(long autoPlayDelay) {
		_autoPlayDelay = autoPlayDelay;
	}

	/**
	 * Overrides the inherited channel so that a karaoke keeps its own value, which starts at -1.
	 */
	@Override
	public int getChannel() {
		return _channel;
	}

	@Override
	public void setChannel(int channel) {
		_channel = channel;
	}

	/**
	 * The time (milliseconds into the track) at which a highlight appears.
	 */
	public static class HighlightTime implements Serializable {

		private static final long serialVersionUID = 1L;
		/**
		 * An int of milliseconds reaches 2,147,483,647 ms, about 24.8 days of track time.
		 */
		private int _time;

		public int getTime() {
			return _time;
		}

		public void setTime(int time) {
			_time = time;
		}
	}
}
