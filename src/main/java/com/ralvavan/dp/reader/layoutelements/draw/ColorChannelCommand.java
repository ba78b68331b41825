package com.ralvavan.dp.reader.layoutelements.draw;

import com.ralvavan.dp.reader.engine.ColorChannelListener;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.events.DispatchEvent2;

/**
 * Sends a colour on a channel to every {@link ColorChannelListener} but the element that sent it.
 */
public final class ColorChannelCommand extends DispatchEvent2<ColorChannelListener, Integer, Integer> {

    /**
     * Compared by identity, so the sender gets no copy of its own colour.
     */
    private final LayoutElement<?> source;

    public ColorChannelCommand(LayoutElement<?> source, Class<ColorChannelListener> dispatchToClass) {
        super(dispatchToClass);
        this.source = source;
    }

    @Override
    public void dispatch(ColorChannelListener listener, Integer channel, Integer color) {
        // Skips the sender, so an element that just changed a colour is not told it again.
        if (listener != this.source) {
            listener.onColorChanged(channel, color);
        }
    }
}
