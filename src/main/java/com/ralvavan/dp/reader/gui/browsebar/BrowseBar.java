/*
 * Defines the base browse bar that sits in a FrameLayout at the top or bottom edge, plus the
 * listener that bars use to query pages, thumbnails and articles and to request navigation. The
 * static factory reads the browse bar description from the document's best layout for the context,
 * falling back to a spread bar description. It builds the matching bar and stores the description
 * on it. createLayoutParams then sizes and positions the bar from that stored description.
 * Subclasses report the current article through isAtArticle and may override the empty
 * dismissPopup.
 */
package com.ralvavan.dp.reader.gui.browsebar;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.ralvavan.dp.reader.engine.search.SearchResult;
import com.ralvavan.dp.reader.gui.browsebar.spreadbar.SpreadBar;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.model.gui.BrowseBarDescription;
import com.ralvavan.dp.reader.model.gui.SpreadBarDescription;
import com.ralvavan.dp.reader.model.locations.ReaderLocation;
import com.ralvavan.utils.DisplayStateType;
import com.ralvavan.utils.Pixels;
import com.ralvavan.utils.widgets.RemoveableLinearLayout;

import java.util.List;

public abstract class BrowseBar extends RemoveableLinearLayout {

    //
    // CONSTRUCTOR
    //

    public BrowseBar(Context context) {
        super(context);
    }

    //
    // BROWSEBARLISTENER & DESCRIPTION
    //

    public BrowseBarListener _browseBarListener;

    public void setBrowseBarListener(BrowseBarListener browseBarListener) {
        _browseBarListener = browseBarListener;
    }

    public BrowseBarListener getBrowseBarListener() {
        return _browseBarListener;
    }

    protected BrowseBarDescription _browseBarDescription;

    public BrowseBarDescription getBrowseBarDescription() {
        return _browseBarDescription;
    }

    public void setBrowseBarDescription(BrowseBarDescription description) {
        _browseBarDescription = description;
    }

    /**
     * Creates the browse bar from the document's layout description
     *
     * @param context
     *            current context
     * @param doc
     *            current doc
     */
    public static BrowseBar createBrowseBarFromDescription(Context context, AVEDocument doc, boolean isAcceptedPager) {
        // getBestLayout picks the layout for this context; a layout with no browse bar description
        // gets a default SpreadBarDescription.
        BrowseBarDescription descriptor = doc.getBestLayout(context).getBrowseBar();
        if (descriptor == null) {
            // default
            descriptor = new SpreadBarDescription();
        }
        // create item
        BrowseBar browseBar = null;
        // A SpreadBarDescription produces a SpreadBar, and the isAcceptedPager flag is passed
        // through unchanged.
        if (descriptor instanceof SpreadBarDescription) {
            browseBar = new SpreadBar(context, doc, (SpreadBarDescription) descriptor, isAcceptedPager);
        }
        // set descriptor
        browseBar.setBrowseBarDescription(descriptor);
        return browseBar;
    }

    public FrameLayout.LayoutParams createLayoutParams() {
        // A description must already be set. The width fills the parent, and the height is the
        // description's height in dips converted to pixels.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, Pixels.convertDipsToPixels(this.getContext(), _browseBarDescription.getHeight()));
        // Position 0 anchors the bar to the bottom and 1 to the top; any other value leaves the
        // default gravity.
        if (_browseBarDescription.getPosition() == 0) { // bottom
            layoutParams.gravity = Gravity.BOTTOM;
        } else if (_browseBarDescription.getPosition() == 1) { // top
            layoutParams.gravity = Gravity.TOP;
        }
        return layoutParams;
    }

    //
    // ABSTRACT METHODS
    //
    public abstract void isAtArticle(int articleNumber);


    /**
     * To manage the dismiss of a potential popup.
     */
    public void dismissPopup() {

    }

    /**
     * Callbacks from a bar to its host. The Old bars in this package pass false for
     * changeDisplayState when jumping to an annotation or search result, and true when jumping
     * from the table of contents.
     */
    public interface BrowseBarListener {

        public void onSeekChanged(int pageIndex);

        public int getNumberOfPages();

        public void onBrowserBarStateTypeChanged(final DisplayStateType state);

        public Bitmap getThumbnailBitmap(int pageNumber, int size);

        public Bitmap getThumbnailBitmap(int pageNumber, float height);

        public Constants.Size getThumbnailBitmapSize(int pageNumber, int height);

        public Page getPage(int pageIndex, int numberOfRequestedViews);

        public int getNumberOfArticles();

        public void goToArticle(final int articleIndex);

        public void highlightSearch(SearchResult result);

        public void onMenuAction(final View sender, final int type, final AveActionDescription arg);

        public String getDisplayFormat();

        public String getFormatedPageIndex(final int pageIndex);

        public List<String> getPagesNames();

        public void goToLocation(ReaderLocation location, boolean changeDisplayState);

    }
}
