package com.ralvavan.dp.reader.engine;

/**
 * Told, through the DispatchListenersManager, of a colour picked on a channel.
 */
public interface ColorChannelListener {
    /**
     * Neither the channel nor the colour is range-checked here.
     */
    void onColorChanged(int channel, int color);
}
