package com.ralvavan.dp.reader.layoutelements.image;

/**
 * Told (through DispatchListenersManager) that an image is about to open in full screen.
 */
public interface LEImageFullScreenListener {

    /**
     * Called before the image opens, with the element that opens it.
     */
    void onFullScreenRequested(LEImage image);
}
