package com.ralvavan.dp.reader;

import android.view.View;

import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.gui.guidednavbar.RMDetectorBar;
import com.ralvavan.dp.reader.gui.guidednavbar.RMNavigationBar;
import com.ralvavan.dp.reader.motion.MotionInfo;
import com.ralvavan.dp.reader.motion.MotionListener;
import com.ralvavan.dp.reader.motion.ReadingMotionNavigationListener;

/**
 * Guided navigation (reading motions) of a reader: the detector bar is shown while the page has
 * reading motions, the navigation bar buttons drive the reading motion navigator, and the
 * navigator's state enables or disables those buttons.
 */
public final class ReaderGuidedNavigation implements RMNavigationBar.RMNavigationBarListener, RMDetectorBar.OnRMDetectorBarListener, MotionListener, ReadingMotionNavigationListener
{
    /**
     * The bars that guided navigation drives.
     */
    public interface NavigationBarController
    {
        void setNavigationBarListener(RMNavigationBar.RMNavigationBarListener listener);

        View getRMNavigationBar();

        void showGuidedNavBar(boolean show);

        void setPreviousRMButtonEnabled(boolean enabled);

        void setNextRMButtonEnabled(boolean enabled);

        void setDecreaseZoomRMButtonEnabled(boolean enabled);

        void setIncreaseZoomRMButtonEnabled(boolean enabled);
    }

    private final ReaderView readerView;

    private final ReaderUi.GuidedNavigationHost host;

    public ReaderGuidedNavigation(ReaderView readerView, ReaderUi.GuidedNavigationHost host)
    {
        this.readerView = readerView;
        this.host = host;
        // The fields are set before the bars get this listener, so any callback that comes during
        // registration already has the reader view and host.
        this.host.setNavigationBarListener(this);
        this.host.setDetectorBarListener(this);
    }

    // Detector: the page's motion detector dispatches its reading motions

    @Override
    public void onMotion(MotionInfo animationInfo)
    {
        // The detector bar appears only when the setting allows it and the navigator is not
        // already navigating, so it never shows on top of the navigation bar.
        if (this.readerView.getAVEDocument().getReaderSettings().isRMDetectorActivated() && !this.readerView.getReadingMotionNavigator().navigating)
        {
            this.host.showDetectorGuidedNavBar(true);
        }
    }

    @Override
    public void onMotionEnd()
    {
        // This hides the bar whatever the setting is, so a bar shown earlier is always taken down.
        this.host.showDetectorGuidedNavBar(false);
    }

    // Navigator: the buttons follow where it stands

    @Override
    public void onReadingMotionNavigationStateChanged(boolean hasPrevious, boolean hasNext, boolean canZoomIn, boolean canZoomOut)
    {
        // The parameters come in a different order from the setters: canZoomIn drives the increase
        // button and canZoomOut the decrease button.
        this.host.setPreviousRMButtonEnabled(hasPrevious);
        this.host.setNextRMButtonEnabled(hasNext);
        this.host.setIncreaseZoomRMButtonEnabled(canZoomIn);
        this.host.setDecreaseZoomRMButtonEnabled(canZoomOut);
    }

    // Detector bar

    @Override
    public void onStartGuidedNavigation()
    {
        // Opening the navigation bar's state takes the detector bar away
        this.host.showGuidedNavBar(true);
        // The navigator moves on at once, so the navigation bar opens on a motion rather than
        // waiting for a button press.
        this.readerView.getReadingMotionNavigator().goToNextMotion();
    }

    // Navigation bar

    @Override
    public void onPreviousRM()
    {
        this.readerView.getReadingMotionNavigator().goToPreviousMotion();
    }

    @Override
    public void onNextRM()
    {
        this.readerView.getReadingMotionNavigator().goToNextMotion();
    }

    @Override
    public void onDecreaseZoomRM()
    {
        this.readerView.getReadingMotionNavigator().zoomOut();
    }

    @Override
    public void onIncreaseZoomRM()
    {
        this.readerView.getReadingMotionNavigator().zoomIn();
    }

    @Override
    public void onCloseRM()
    {
        // Closing both stops the navigator and hides the bar; hiding alone would leave navigation
        // running.
        this.readerView.getReadingMotionNavigator().stop();
        this.host.showGuidedNavBar(false);
    }
}
