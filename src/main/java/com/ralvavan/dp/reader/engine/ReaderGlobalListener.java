package com.ralvavan.dp.reader.engine;

import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.layoutelements.LayoutElementMedia;
import com.ralvavan.dp.reader.layoutelements.sublayout.LESubLayout;
import com.ralvavan.utils.EventListenerList;

import java.util.EventListener;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The reader-wide listeners of a ReaderView: page displays, document load, and the media and
 * sub-layout listeners given to each element as its page loads.
 */
public final class ReaderGlobalListener {

    /**
     * Told each time a page is displayed.
     */
    public interface GoToPageListener extends EventListener {
        void onGoToPageInArticle(LayoutContainer layoutContainer, int articleIndex, int pageIndex);
    }

    /**
     * Told once the first page is displayed, and when the current page changes.
     */
    public interface DocumentLoadListener extends EventListener {
        void onDocumentLoaded();

        default void onCurrentPageChanged() {
        }
    }

    /**
     * Holds the go-to-page and document load listeners, each kept under its listener type.
     */
    public final EventListenerList listenerList = new EventListenerList();

    /**
     * Copy-on-write, so listeners can be added or removed while a notification is still iterating.
     */
    public final CopyOnWriteArrayList<LayoutElementMedia.MediaListener> mediaListeners = new CopyOnWriteArrayList<LayoutElementMedia.MediaListener>();

    public final CopyOnWriteArrayList<LESubLayout.SubLayoutListener> subLayoutListeners = new CopyOnWriteArrayList<LESubLayout.SubLayoutListener>();

    /**
     * Set by the first page display and never cleared here, so onDocumentLoaded is sent once per
     * instance.
     */
    private boolean documentLoaded;

    public void addGoToPageListener(GoToPageListener listener) {
        this.listenerList.add(GoToPageListener.class, listener);
    }

    public void addDocumentLoadListener(DocumentLoadListener listener) {
        this.listenerList.add(DocumentLoadListener.class, listener);
    }

    /**
     * Tells the page listeners; the first display also tells the document load listeners.
     */
    public void notifyPageDisplayed(LayoutContainer layoutContainer, int articleIndex, int pageIndex) {
        for (GoToPageListener listener : this.listenerList.getListeners(GoToPageListener.class)) {
            listener.onGoToPageInArticle(layoutContainer, articleIndex, pageIndex);
        }
        // On the first display the page listeners are told before the document load listeners.
        if (!this.documentLoaded) {
            this.documentLoaded = true;
            for (DocumentLoadListener listener : this.listenerList.getListeners(DocumentLoadListener.class)) {
                listener.onDocumentLoaded();
            }
        }
    }
}
