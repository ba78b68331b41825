/*
 * Playback commands a media element answers: seek, start, pause, toggle and reset.
 */
package com.ralvavan.dp.reader.layoutelements;

public interface MediaControl {  
	
	public void seekTo(int timeAtSeconde);
	
	public void pause2();

	public void start2();

	public void toggle();

	public void reset();
}
