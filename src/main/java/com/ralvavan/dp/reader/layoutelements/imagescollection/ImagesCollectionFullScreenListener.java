package com.ralvavan.dp.reader.layoutelements.imagescollection;

/**
 * Told (through DispatchListenersManager) that an images collection opens in full screen.
 */
public interface ImagesCollectionFullScreenListener {

    /**
     * Called as the collection opens full screen, with that collection.
     */
    void onStartFullScreen(LEImagesCollection imagesCollection);
}
