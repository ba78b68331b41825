/*
 * Covers a page with a dimmed layer showing a centered spinner, or a no-connection icon when
 * offline with resources still missing, until the page's status reports enough progress. bindPage
 * picks the mode from the page status and subscribes to status properties. Those property events,
 * connectivity changes and a delayed runnable then either refresh or hide the overlay. setModel
 * must drop the old page's listeners before the new page is bound.
 */
package com.ralvavan.dp.reader.engine.navigation.overlay;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ralvavan.dp.reader.engine.R;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.PageStatus;
import com.ralvavan.events.DispatchListenersManager;
import com.ralvavan.utils.Pixels;
import com.ralvavan.utils.SafeHandler;
import com.ralvavan.utils.connection.ConnectivityListener;
import com.ralvavan.utils.widgets.spinner.CycleProgressBar;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

@SuppressLint("ViewConstructor")
public class PageProgressionOverlayView extends FrameLayout {

    public CycleProgressBar progressBar;
    private ImageView noConnectionIcon;
    private Page page;
    /**
     * Posts hideRunnable; bindPage removes any pending post before adding a new one, so at most
     * one hide is queued from there.
     */
    private Handler handler = SafeHandler.getInstance().createHandler();
    /**
     * Cleared only by the byte-argument constructor; then a page whose resources are available is
     * hidden at once instead of showing load progress.
     */
    private boolean showWhenLoaded = true;
    PropertyChangeListener loadProgressListener = new PropertyChangeListener() {

        @SuppressLint("NewApi")
        @Override
        public final void propertyChange(PropertyChangeEvent evt) {
            // Hides once more than 80% of the layout elements are loaded, e.g. 9 of 10 hides,
            // while 8 of 10 (exactly 0.8) does not.
            int completed = (Integer) evt.getNewValue();

            // If we have loaded more than 80% of the page
            if (completed / ((float) page.getLayoutElements().size()) > 0.8) {
                hideOverlay();
                page.getStatus().removePropertyChangeListener(this);
            }
        }
    };

    PropertyChangeListener resourcesProgressListener = new PropertyChangeListener() {

        @Override
        public final void propertyChange(PropertyChangeEvent evt) {
            int progress = (Integer) evt.getNewValue();
            // The first progress value switches the spinner from indeterminate to a determinate
            // percentage.
            progressBar.setIndeterminateEnabled(false);
            progressBar.setProgress(progress);
        }
    };

    PropertyChangeListener resourcesAvailableListener = new PropertyChangeListener() {

        @Override
        public final void propertyChange(PropertyChangeEvent evt) {
            boolean loaded = (Boolean) evt.getNewValue();
            // A change to unavailable re-evaluates connectivity, showing the spinner or the
            // no-connection icon.
            if (loaded) {
                hideOverlay();
            } else {
                updateVisibility();
            }
        }
    };

    private ConnectivityListener.OnConnectivityChangedListener connectivityListener = new ConnectivityListener.OnConnectivityChangedListener() {

        @Override
        public final void onConnectivityChanged(boolean connected) {
            // Connectivity events with no bound page are ignored.
            if (page != null) {
                if (!page.getStatus().isResourcesAvailable()) {
                    updateVisibility();
                } else {
                    hideOverlay();
                }
            }
        }
    };

    public PageProgressionOverlayView(Context context) {
        super(context);
        initViews();

    }

    public PageProgressionOverlayView(Context context, byte not) {
        super(context);
        showWhenLoaded = false;
        initViews();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The connectivity listener is registered only while attached, and removed again on
        // detach.
        DispatchListenersManager.getInstance().addListener(ConnectivityListener.OnConnectivityChangedListener.class, connectivityListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        DispatchListenersManager.getInstance().removeListener(ConnectivityListener.OnConnectivityChangedListener.class, connectivityListener);
    }

    private void initViews() {
        // The same dim color is restored by updateVisibility, since hideOverlay makes the
        // background transparent.
        setBackgroundColor(Color.argb(100, 0, 0, 0));

        progressBar = new CycleProgressBar(getContext());
        LayoutParams params = new LayoutParams(Pixels.convertDipsToPixels(getContext(), 45), Pixels.convertDipsToPixels(getContext(), 45), Gravity.CENTER);
        progressBar.setLayoutParams(params);

        noConnectionIcon = new ImageView(getContext());
        noConnectionIcon.setLayoutParams(new LayoutParams(Pixels.convertDipsToPixels(getContext(), 45), Pixels.convertDipsToPixels(getContext(), 45), Gravity.CENTER));
        noConnectionIcon.setVisibility(GONE);
        noConnectionIcon.setImageResource(R.drawable.afdpreaderengine_no_connection);

        addView(progressBar);
        addView(noConnectionIcon);
    }

    /**
     * Registers exactly one of two listener sets, chosen by resource availability.
     * removeStatusListeners removes both sets, so a page whose availability changed in between
     * keeps no listeners.
     */
    private void addStatusListeners() {
        if (page != null && page.getStatus() != null) {
            if (!page.getStatus().isResourcesAvailable()) {
                page.getStatus().addPropertyChangeListener(PageStatus.Properties.RESOURCESPROGRESS.toString(), resourcesProgressListener);
                page.getStatus().addPropertyChangeListener(PageStatus.Properties.RESOURCESAVAILABLE.toString(), resourcesAvailableListener);
            } else {
                page.getStatus().addPropertyChangeListener(PageStatus.Properties.NBLELOADED.toString(), loadProgressListener);
            }
        }
    }

    public final void removeStatusListeners() {
        if (page != null && page.getStatus() != null) {
            page.getStatus().removePropertyChangeListener(PageStatus.Properties.RESOURCESPROGRESS.toString(), resourcesProgressListener);
            page.getStatus().removePropertyChangeListener(PageStatus.Properties.RESOURCESAVAILABLE.toString(), resourcesAvailableListener);
            page.getStatus().removePropertyChangeListener(PageStatus.Properties.NBLELOADED.toString(), loadProgressListener);
        }
    }

    @SuppressLint("NewApi")
    private void hideOverlay() {
        progressBar.setVisibility(View.GONE);
        noConnectionIcon.setVisibility(View.GONE);
        setBackgroundColor(Color.TRANSPARENT);
    }

    @SuppressLint("NewApi")
    private void updateVisibility() {
        ConnectivityManager cm = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Online means an active network exists, is available and is connected.
        boolean isOnline = cm.getActiveNetworkInfo() != null &&
                cm.getActiveNetworkInfo().isAvailable() &&
                cm.getActiveNetworkInfo().isConnected();

        // The icon appears only when offline and resources are still missing; every other case
        // shows the spinner.
        if (!isOnline && page != null && !page.getStatus().isResourcesAvailable()) {
            progressBar.setVisibility(GONE);
            noConnectionIcon.setVisibility(VISIBLE);
        } else {
            progressBar.setVisibility(VISIBLE);
            noConnectionIcon.setVisibility(GONE);
        }

        setBackgroundColor(Color.argb(100, 0, 0, 0));
    }

    public final void bindPage(Page page) {
        this.page = page;

        if (this.page != null && !this.page.getStatus().isResourcesAvailable()) {
            handler.removeCallbacks(hideRunnable);
            // A partly downloaded page resumes the spinner at its current progress instead of
            // staying indeterminate.
            if (this.page.getStatus().getResourcesProgress() > 0) {
                progressBar.setIndeterminateEnabled(false);
                progressBar.setProgress(this.page.getStatus().getResourcesProgress());
            }
            updateVisibility();
            addStatusListeners();
        } else if (this.page != null && this.page.getStatus().isResourcesAvailable() && showWhenLoaded) {
            // Schedules a hide after the settings' glass-pan timeout; a page without layout
            // elements only loses its spinner and keeps the dim background.
            if (this.page.getLayoutElements().size() > 0) {
                resetProgress();
                updateVisibility();
                handler.removeCallbacks(hideRunnable);
                handler.postDelayed(hideRunnable, this.page.getReaderSettings().getGlassPanTimeOut());
                addStatusListeners();
            } else
                progressBar.setVisibility(View.GONE);
        } else {
            // Reached for a null page, or for an available page when showWhenLoaded is false.
            hideOverlay();
        }
    }

    public final void resetProgress() {
        // Puts the spinner back to 0 in indeterminate mode, as it was before any progress event
        // arrived.
        if (progressBar != null) {
            progressBar.setProgress(0);
            progressBar.setIndeterminateEnabled(true);
        }
    }

    protected Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            hideOverlay();
        }
    };

    /**
     * Set the model used for showing progress info
     *
     * @param model the {@link Page} object
     */
    public void setModel(Page model) {
        if (model != null) {
            resetProgress();
            // Runs while the old page is still stored, so its listeners are removed before
            // bindPage replaces it; a null model leaves everything unchanged.
            removeStatusListeners();
            bindPage(model);
        }
    }

}
