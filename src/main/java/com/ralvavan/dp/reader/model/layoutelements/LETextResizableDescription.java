package com.ralvavan.dp.reader.model.layoutelements;

/**
 * Description of a web view whose text size the zoomInText / zoomOutText actions change; the
 * scale is kept per channel.
 */
public class LETextResizableDescription extends LEWebViewDescription {

	private static final long serialVersionUID = 1L;

	/**
	 * Starts at -1 until setChannel is called. The text scale is kept per channel value.
	 */
	private int _channel = -1;

	@Override
	public int getChannel() {
		return _channel;
	}

	@Override
	public void setChannel(int channel) {
		_channel = channel;
	}
}
