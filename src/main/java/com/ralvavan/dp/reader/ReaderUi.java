package com.ralvavan.dp.reader;

import android.view.View;

import com.ralvavan.dp.reader.gui.guidednavbar.RMDetectorBar;

/**
 * The roles that a reader UI (ReaderBarsController or Glasspane) plays for the reader.
 */
public final class ReaderUi
{
    /**
     * This class only groups interfaces and is never instantiated.
     */
    private ReaderUi()
    {
    }

    /**
     * A UI that hosts the guided navigation bars: the navigation bar of the controller, plus the
     * reading motion detector bar.
     */
    public interface GuidedNavigationHost extends ReaderGuidedNavigation.NavigationBarController
    {
        void setDetectorBarListener(RMDetectorBar.OnRMDetectorBarListener listener);

        View getRMDetectorBar();

        /**
         * The guided navigation calls this with false at every motion end, whether or not the bar
         * was shown.
         */
        void showDetectorGuidedNavBar(boolean mustShow);
    }

    /**
     * The reader bars as a whole.
     */
    public interface ReaderUiController
    {
        /**
         * @return the height of the menu bar, in pixels
         */
        int getMenuBarHeight();

        void setReaderUIVisibility(boolean visible);
    }
}
