/*
 * Builds the reader's overlay bars and sliding panels and decides which of them are on screen.
 * Visibility comes from a set of BarState objects, one per mode, each created once and shared.
 * Requests from the activity and from dispatched events are forwarded to currentState, which may
 * switch states, and every switch ends in updateBarVisibility adding, removing or sliding views to
 * match the flags. A handler message fires three seconds after the last scheduling and, when the
 * blocker allows it, calls currentState.refresh to leave the overlay. Sliding panels write their
 * own shown/hidden result back into the current state's flags.
 */
package com.ralvavan.dp.reader;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralvavan.dp.reader.engine.SideToolbarController;
import com.ralvavan.dp.reader.engine.ReaderGlobalListener;
import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.glasspane.DebugBar;
import com.ralvavan.dp.reader.glasspane.OnAnnotationRequest;
import com.ralvavan.dp.reader.glasspane.OnDebugRequest;
import com.ralvavan.dp.reader.glasspane.OnSearchRequest;
import com.ralvavan.dp.reader.glasspane.OnTocRequest;
import com.ralvavan.dp.reader.gui.browsebar.AnnotationBarOld;
import com.ralvavan.dp.reader.gui.browsebar.BrowseBar;
import com.ralvavan.dp.reader.gui.browsebar.DebugBarOld;
import com.ralvavan.dp.reader.gui.browsebar.SearchBarOld;
import com.ralvavan.dp.reader.gui.browsebar.SideToolbarBarOld;
import com.ralvavan.dp.reader.gui.browsebar.TocBarOld;
import com.ralvavan.dp.reader.gui.guidednavbar.RMDetectorBar;
import com.ralvavan.dp.reader.gui.guidednavbar.RMNavigationBar;
import com.ralvavan.dp.reader.gui.menubar.MenuBar;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.AVEDocumentStatus;
import com.ralvavan.dp.reader.model.gui.MenuBarDescription;
import com.ralvavan.dp.reader.model.gui.StackBarDescription;
import com.ralvavan.dp.reader.reflow.ReflowButtonMenuBar;
import com.ralvavan.events.DispatchListenersManager;
import com.ralvavan.utils.DeviceUtils;
import com.ralvavan.utils.DisplayStateType;
import com.ralvavan.utils.Pixels;
import com.ralvavan.utils.SafeHandler;
import com.ralvavan.utils.widgets.RemoveableLinearLayout;
import com.ralvavan.utils.widgets.SlidingView;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * Implements the guided-navigation host, reader UI, side toolbar and dispatched request
 * interfaces, so that every kind of caller drives the same state machine.
 */
@SuppressLint("HandlerLeak")
public final class ReaderBarsController implements ReaderUi.GuidedNavigationHost, ReaderUi.ReaderUiController, SideToolbarController, ReaderGlobalListener.GoToPageListener, OnAnnotationRequest, OnDebugRequest, OnSearchRequest, OnTocRequest, ReflowButtonMenuBar.Listener {
    private ReaderActivity activity;
    private FrameLayout overlay;
    private AVEDocument document;
    private RemoveableLinearLayout bottomContainer;
    private LinearLayout progressLayout;
    private ProgressBar progressBar;
    private TextView progressText;
    /**
     * Null when the document has a side toolbar description; each use below checks for null.
     */
    MenuBar menuBar;
    /**
     * Created only when hasBrowseBar is true; the auto-hide handler does nothing while it is null.
     */
    BrowseBar browseBar;
    /**
     * Only reset to false here, in onGoToPageInArticle.
     */
    boolean pageNavigationPending;
    SearchBarOld searchBar;
    AnnotationBarOld annotationBar;
    /**
     * Created only when the document's table of contents has at least one child.
     */
    private TocBarOld tocBar;
    /**
     * Created only when the document has a side toolbar description, which is exactly when menuBar
     * is not created.
     */
    private SideToolbarBarOld sideToolbarBar;
    /**
     * Created only when DebugFlags.enabled is set.
     */
    private DebugBarOld debugBar;
    RMNavigationBar navigationBar;
    RMDetectorBar detectorBar;
    private Handler safeHandler;
    /**
     * Assigned only through setState, which also resyncs the views.
     */
    BarState currentState;
    /**
     * Read by the auto-hide handler, so it has to be non-null before the first auto-hide message
     * fires.
     */
    BarBlocker barBlocker;
    /**
     * True when the best layout has a browse bar description that is not a StackBarDescription.
     */
    boolean hasBrowseBar;
    /**
     * Each state is a single shared instance, so a flag a state changes (for example tocShown in
     * pendingState) persists on it across later visits.
     */
    final BarState defaultState = new DefaultState(this);
    final BarState pendingState = new PendingState(this);
    final BarState searchState = new SearchState(this);
    final BarState annotationState = new AnnotationState(this);
    private final BarState sideToolbarState = new SideToolbarState(this);
    // Message 0 is the delayed auto-hide of the reader bars.
    private Handler hideHandler = new Handler() {
        @Override
        public final void handleMessage(Message message) {
            // Without a browse bar the message is ignored, so this timer never hides the overlay
            // in that case.
            if (message.what == 0 && browseBar != null) {

                // The browse bar listener is given the display state both before and after the
                // possible refresh.
                browseBar.getBrowseBarListener().onBrowserBarStateTypeChanged(browseBar.getDisplayStateType());
                // If isBlocked returns true, the current state is refreshed (in pendingState this
                // leaves the overlay); otherwise the timer restarts, so the check repeats every
                // three seconds until it returns true.
                if (ReaderBarsController.this.barBlocker.isBlocked()) {
                    // A refresh during a bar transition is skipped, but the popup is still
                    // dismissed.
                    if (!ReaderBarsController.this.isTransitioning()) {
                        currentState.refresh();
                    }
                    if (browseBar != null) {
                        browseBar.getBrowseBarListener().onBrowserBarStateTypeChanged(browseBar.getDisplayStateType());
                    }
                    browseBar.dismissPopup();
                } else {
                    ReaderBarsController.this.scheduleAutoHide();
                }
            }
        }
    };

    /**
     * Bars are built in a fixed order: menu and browse bars first, because the search and
     * annotation panels take their margins from those heights, and the guided-navigation bars
     * last, just before setState(defaultState) runs the first visibility pass.
     */
    public ReaderBarsController(ReaderActivity activity, FrameLayout readerBarsOverlay, AVEDocument document) {
        this.activity = activity;
        this.overlay = readerBarsOverlay;
        this.document = document;
        this.safeHandler = SafeHandler.getInstance().createHandler();
        this.hasBrowseBar = this.document.getBestLayout(this.activity).getBrowseBar() != null && !(this.document.getBestLayout(this.activity).getBrowseBar() instanceof StackBarDescription);
        // A 55 dp, bottom-aligned layout shared by the navigation and detector bars created
        // further down.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, Pixels.convertDipsToPixels(this.activity, 55));
        params.gravity = Gravity.BOTTOM;
        FrameLayout.LayoutParams vLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        this.bottomContainer = new RemoveableLinearLayout(this.activity);
        this.bottomContainer.setLayoutParams(vLayoutParams);
        this.bottomContainer.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams barsLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        barsLayoutParams.gravity = Gravity.RIGHT;
        barsLayoutParams.setMargins(0, 0, 10, 10);
        LinearLayout.LayoutParams progressBarLayoutParams = new LinearLayout.LayoutParams(Pixels.convertDipsToPixels(this.activity, 80), Pixels.convertDipsToPixels(this.activity, 8));
        progressBarLayoutParams.gravity = Gravity.CENTER;
        this.progressLayout = new LinearLayout(this.activity);
        progressBarLayoutParams.setMargins(15, 7, 5, 7);
        this.progressLayout.setBackgroundResource(AppResources.Drawables.afdpreader_background_progress_bar);
        this.progressLayout.setLayoutParams(barsLayoutParams);
        this.progressLayout.setOrientation(LinearLayout.HORIZONTAL);
        this.progressBar = new ProgressBar(this.activity, null, android.R.attr.progressBarStyleHorizontal);
        this.progressBar.setMax(100);
        this.progressBar.setProgressDrawable(this.activity.getResources().getDrawable(AppResources.Drawables.afdpreader_progressbar));
        this.progressBar.setLayoutParams(progressBarLayoutParams);
        LinearLayout.LayoutParams textLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        this.progressText = new TextView(this.activity);
        this.progressText.setLayoutParams(textLayoutParams);
        this.progressText.setTypeface(null, Typeface.BOLD);
        this.progressText.setTextColor(Color.WHITE);
        textLayoutParams.setMargins(15, 7, 15, 7);
        textLayoutParams.gravity = Gravity.CENTER;
        // The progress strip shows only while the document's resources are not yet available.
        this.progressLayout.setVisibility(this.document.getDocumentStatus().isResourcesAvailable() ? View.GONE : View.VISIBLE);
        this.progressLayout.addView(this.progressBar);
        this.progressLayout.addView(this.progressText);
        // Each event carries an Integer percentage; a value of 42 is shown as "42%" and sets the
        // bar to 42 of its maximum of 100.
        this.document.getDocumentStatus().addPropertyChangeListener(AVEDocumentStatus.Properties.RESOURCESPROGRESS.toString(), new PropertyChangeListener() {
            @Override
            public final void propertyChange(PropertyChangeEvent evt) {
                progressText.setText((Integer) evt.getNewValue() + "%");
                progressBar.setProgress((Integer) evt.getNewValue());
            }
        });
        this.document.getDocumentStatus().addPropertyChangeListener(AVEDocumentStatus.Properties.RESOURCESAVAILABLE.toString(), new PropertyChangeListener() {
            @Override
            public final void propertyChange(PropertyChangeEvent evt) {
                // A false value brings the strip back, so it follows availability in both
                // directions.
                if ((Boolean) evt.getNewValue()) {
                    progressLayout.setVisibility(View.GONE);
                } else {
                    progressLayout.setVisibility(View.VISIBLE);
                }
            }
        });
        this.bottomContainer.addView(this.progressLayout, barsLayoutParams);
        int numItems = this.document.getMenuBar().getItems().size();
        int buttonLayout = MenuBar.LayoutType.DEFAULT;
        // Phones use the PHONE layout, switched to PHONE_VERTICAL when a vertical layout exists
        // and there are more than four items; five items give PHONE_VERTICAL, four stay PHONE.
        if (DeviceUtils.getDeviceType(this.activity) == DeviceUtils.DeviceType.PHONE) {
            buttonLayout = MenuBar.LayoutType.PHONE;

            if (this.document.isAvailableVLayout() && numItems > 4) {
                buttonLayout = MenuBar.LayoutType.PHONE_VERTICAL;
            }
        }
        // Without a menu bar description, a default PDF menu bar is used.
        if (this.document.getSideToolbarDescription() == null) {
            this.menuBar = new MenuBar(this.activity, buttonLayout, this.document.getMenuBar() == null ? MenuBarDescription.getDefaultPDFMenubar(this.document) : this.document.getMenuBar(), this.activity, this.activity, this.document.isRightToLeftMode());
            // Setting a click listener makes the view clickable, so taps on the bar are consumed
            // instead of reaching views behind it.
            this.menuBar.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                }
            });
            // Any touch on the menu bar restarts the auto-hide delay.
            this.menuBar.setOnActivityListener(new View.OnTouchListener() {
                @Override
                public final boolean onTouch(View v, MotionEvent event) {
                    ReaderBarsController.this.hideHandler.removeMessages(0);
                    ReaderBarsController.this.hideHandler.sendEmptyMessageDelayed(0, 3000);
                    // Returning false leaves the touch to the bar's normal handling after the
                    // delay is restarted.
                    return false;
                }
            });
            this.menuBar.setLayoutParams(this.menuBar.createLayoutParams());
        }
        // The browse bar is added to the bottom container after the progress strip, so the strip
        // sits above it in the vertical layout.
        if (this.hasBrowseBar) {
            this.browseBar = BrowseBar.createBrowseBarFromDescription(this.activity, this.document, this.document.isRightToLeftMode());
            this.browseBar.setLayoutParams(this.browseBar.createLayoutParams());
            this.browseBar.setBrowseBarListener(this.activity);
            this.bottomContainer.addView(this.browseBar);
        }
        this.searchBar = new SearchBarOld(this.activity, this.document, this.activity) {
            {
                // The content size ratio is 0.7 on phones and 0.5 otherwise; the top and bottom
                // margins equal the menu and browse bar heights, so the panel sits between those
                // bars.
                this.setContentSizeRatio(DeviceUtils.isPhone(this.getContext()) ? 0.7f : 0.5f, 1f);
                this.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                params.setMargins(0, ReaderBarsController.this.menuBar != null ? ReaderBarsController.this.menuBar.getLayoutParams().height : 0, 0, ReaderBarsController.this.browseBar != null ? ReaderBarsController.this.browseBar.getLayoutParams().height : 0);
                this.setLayoutParams(params);
                this.addStateChangedListener(new SlidingView.Listener() {
                    @Override
                    public void onSlidingViewStateChanged(boolean shown) {
                        // The panel's final shown value is written into whatever state is current;
                        // showing it clears the annotation and TOC flags so only one panel is
                        // marked open, then the views are resynced.
                        ReaderBarsController.this.currentState.searchShown = shown;
                        if (ReaderBarsController.this.currentState.searchShown) {
                            ReaderBarsController.this.currentState.annotationShown = false;
                            ReaderBarsController.this.currentState.tocShown = false;
                        }

                        ReaderBarsController.this.updateBarVisibility();
                    }
                });
            }
        };
        this.annotationBar = new AnnotationBarOld(this.activity, this.document, this.activity) {
            {
                // Touching the annotation panel cancels auto-hide, so the overlay stays up while
                // the panel is in use.
                this.addTouchListener(new View.OnTouchListener() {
                    @Override
                    public final boolean onTouch(View v, MotionEvent event) {
                        ReaderBarsController.this.cancelAutoHide();
                        return false;
                    }
                });

                // Same margin scheme as the search panel, with a content size ratio of 0.8 on
                // phones and 0.6 otherwise.
                this.setContentSizeRatio(DeviceUtils.isPhone(this.getContext()) ? 0.8f : 0.6f, 1f);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                params.setMargins(0, ReaderBarsController.this.menuBar != null ? ReaderBarsController.this.menuBar.getLayoutParams().height : 0, 0, ReaderBarsController.this.browseBar != null ? ReaderBarsController.this.browseBar.getLayoutParams().height : 0);
                this.setLayoutParams(params);
                this.addStateChangedListener(new SlidingView.Listener() {
                    @Override
                    public void onSlidingViewStateChanged(boolean shown) {
                        ReaderBarsController.this.currentState.annotationShown = shown;
                        if (ReaderBarsController.this.currentState.annotationShown) {
                            ReaderBarsController.this.currentState.searchShown = false;
                            ReaderBarsController.this.currentState.tocShown = false;
                        }
                        ReaderBarsController.this.updateBarVisibility();
                    }
                });
            }
        };
        if (this.document.getTocContent() != null && this.document.getTocContent().getChildren().size() > 0) {
            this.tocBar = new TocBarOld(this.activity, this.document, this.activity) {
                {
                    this.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    // Only top padding is applied, equal to the menu bar height, so the TOC starts
                    // below that bar.
                    this.setPadding(0, ReaderBarsController.this.menuBar != null ? ReaderBarsController.this.menuBar.getLayoutParams().height : 0, 0, 0);

                    this.setBackgroundFromDescription(ReaderBarsController.this.document.getMenuBar());
                    this.addStateChangedListener(new SlidingView.Listener() {
                        @Override
                        public void onSlidingViewStateChanged(boolean shown) {
                            // The state is updated only when the flag actually changes, which
                            // avoids a second visibility pass when the state already set the flag
                            // before the slide started.
                            if (shown != ReaderBarsController.this.currentState.tocShown) {
                                ReaderBarsController.this.currentState.tocShown = shown;
                                if (shown) {
                                    ReaderBarsController.this.currentState.searchShown = false;
                                    ReaderBarsController.this.currentState.annotationShown = false;
                                }

                                ReaderBarsController.this.updateBarVisibility();
                            }
                        }
                    });
                }
            };
            this.overlay.addView(this.tocBar);

        }
        if (this.document.getSideToolbarDescription() != null) {
            this.sideToolbarBar = new SideToolbarBarOld(this.activity, this.document, this.activity.getReaderView()) {
                {
                    this.addStateChangedListener(new SlidingView.Listener() {
                        @Override
                        public void onSlidingViewStateChanged(boolean shown) {
                            // When the panel slides closed, the controller returns to defaultState
                            // directly through setState, so no previousState is recorded.
                            if (!shown) {
                                ReaderBarsController.this.setState(ReaderBarsController.this.defaultState);
                            }
                        }
                    });

                }
            };

            this.overlay.addView(this.sideToolbarBar);
            this.sideToolbarBar.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        }
        if (DebugFlags.enabled) {
            DebugBar.DebugView.initAdapter(this.activity, this.document.getIssueId(), this.document, this.activity.getReaderView());
            this.debugBar = new DebugBarOld(this.activity);
            this.overlay.addView(this.debugBar);
            this.debugBar.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            if (this.menuBar != null) {
                this.debugBar.setPadding(0, this.menuBar.getLayoutParams().height, 0, 0);
            }
        }
        // The navigation bar is always created; its listener is attached later only when guided
        // navigation is activated.
        this.navigationBar = new RMNavigationBar(this.activity);
        this.navigationBar.setLayoutParams(params);
        this.navigationBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {

            }
        });
        this.detectorBar = new RMDetectorBar(this.activity);
        this.detectorBar.setLayoutParams(params);


        // First visibility pass. In defaultState nothing is shown, but an existing menu bar forces
        // allShown to true, so auto-hide is scheduled.
        this.setState(this.defaultState);


        // Registers this controller with the dispatch manager under the five request types it
        // implements.
        DispatchListenersManager.getInstance().addListener(OnTocRequest.class, this);
        DispatchListenersManager.getInstance().addListener(OnSearchRequest.class, this);
        DispatchListenersManager.getInstance().addListener(SideToolbarController.class, this);
        DispatchListenersManager.getInstance().addListener(OnDebugRequest.class, this);
        DispatchListenersManager.getInstance().addListener(OnAnnotationRequest.class, this);

    }

    @Override
    public final void setNavigationBarListener(RMNavigationBar.RMNavigationBarListener listener) {
        // The listener is ignored when guided navigation is not activated in the reader settings.
        if (this.document.getReaderSettings().isGuidedNavigationActivated()) {
            this.navigationBar.setOnRMNavigationBarListener(listener);
        }
    }

    @Override
    public final View getRMNavigationBar() {
        return this.navigationBar;
    }

    @Override
    public final void setDetectorBarListener(RMDetectorBar.OnRMDetectorBarListener listener) {
        if (this.document.getReaderSettings().isGuidedNavigationActivated()) {
            this.detectorBar.setOnRMDetectorBarListener(listener);
        }
    }

    @Override
    public final View getRMDetectorBar() {
        return this.detectorBar;
    }

    /**
     * Dropping the link makes a later refresh from pendingState go to defaultState.
     */
    public final void clearPreviousState() {
        this.currentState.previousState = null;
    }

    /**
     * These four setters forward to the navigation bar whether or not guided navigation is
     * activated.
     */
    @Override
    public final void setPreviousRMButtonEnabled(boolean isEnabled) {
        this.navigationBar.enableGoToPreviousRMButton(isEnabled);
    }

    @Override
    public final void setNextRMButtonEnabled(boolean isEnabled) {
        this.navigationBar.enableGoToNextRMButton(isEnabled);
    }

    @Override
    public final void setDecreaseZoomRMButtonEnabled(boolean isEnabled) {
        this.navigationBar.enableDecreaseZoomRMButton(isEnabled);
    }

    @Override
    public final void setIncreaseZoomRMButtonEnabled(boolean isEnabled) {
        this.navigationBar.enableIncreaseZoomRMButton(isEnabled);
    }

    public final int menuBarPixelHeight() {
        // Converts the menu bar description's height from dp to pixels, whether or not a menu bar
        // view exists.
        return Pixels.convertDipsToPixels(this.activity, this.document.getMenuBar().getHeight());
    }

    /**
     * Toggles the overlay through goBack: default, search, annotation and side toolbar states open
     * pendingState, and pendingState refreshes back out.
     */
    public final void updateBrowseBar() {
        if (!isTransitioning()) {
            this.currentState.goBack();
        }

        // The listener is notified even when a transition blocks the toggle.
        if (this.browseBar != null) {
            this.browseBar.getBrowseBarListener().onBrowserBarStateTypeChanged(this.browseBar.getDisplayStateType());
        }

    }

    // True while a bar is being added or removed.
    final boolean isTransitioning() {
        // True when the detector bar is ADDING or REMOVING, or when hasBrowseBar is set but
        // browseBar is null.
        return this.detectorBar.getDisplayStateType() == DisplayStateType.REMOVING || this.detectorBar.getDisplayStateType() == DisplayStateType.ADDING || this.detectorBar.getDisplayStateType() == DisplayStateType.REMOVING || this.detectorBar.getDisplayStateType() == DisplayStateType.ADDING || this.detectorBar.getDisplayStateType() == DisplayStateType.REMOVING || this.detectorBar.getDisplayStateType() == DisplayStateType.ADDING || (this.hasBrowseBar && (this.browseBar == null || this.detectorBar.getDisplayStateType() == DisplayStateType.REMOVING)) || (this.hasBrowseBar && (this.browseBar == null || this.detectorBar.getDisplayStateType() == DisplayStateType.ADDING));

    }

    /**
     * true calls openSearch, which moves default, pending, annotation and side toolbar states to
     * searchState, where only the navigation bar shows. false calls closeOverlay, which moves
     * searchState to defaultState and, in pendingState, forgets a search previous state. The call
     * is ignored during a transition.
     */
    @Override
    public final void showGuidedNavBar(boolean mustShow) {
        if (!isTransitioning()) {
            if (mustShow) {
                this.currentState.openSearch();
            } else {
                this.currentState.closeOverlay();
            }
        }
    }

    /**
     * true calls openToc, which moves default, pending and search states to annotationState, where
     * only the detector bar shows. false calls closeToc, which returns annotation and side toolbar
     * states to defaultState and, in pendingState, forgets an annotation previous state.
     */
    @Override
    public final void showDetectorGuidedNavBar(boolean mustShow) {
        if (!isTransitioning()) {
            if (mustShow) {
                this.currentState.openToc();
            } else {
                this.currentState.closeToc();
            }
        }
    }

    /**
     * Assigns the state without recording previousState; switchTo is the path that records it.
     */
    protected final void setState(BarState newState) {
        this.currentState = newState;
        this.updateBarVisibility();
    }

    // Adds or removes each bar to match the current state; schedules auto-hide when only menu/browse bars are up.
    private void updateBarVisibility() {
        // allShown ends true only when no panel is visible and either a menu bar exists or the
        // browse bar is shown. For example, in pendingState with nothing open it is true and
        // auto-hide is scheduled, while an open search panel makes it false.
        boolean allShown;
        if (this.browseBar != null) {
            if (this.currentState.isBrowseBarVisible() || this.browseBar.getBrowseBarDescription().isAlwaysVisible()) {
                // Removing and then adding attaches the container on top of the overlay's other
                // children without adding it twice.
                if ((this.browseBar == null || !this.hasBrowseBar || this.browseBar.getDisplayStateType() == DisplayStateType.REMOVED) && this.hasBrowseBar) {
                    this.overlay.removeView(bottomContainer);
                    this.overlay.addView(bottomContainer);
                }
                allShown = true;
            } else {
                // An always-visible browse bar is never detached.
                if (!this.browseBar.getBrowseBarDescription().isAlwaysVisible()) {
                    if ((this.browseBar == null || !this.hasBrowseBar || this.browseBar.getDisplayStateType() == DisplayStateType.ADDED) && this.hasBrowseBar) {
                        bottomContainer.removeFromParentView();
                    }
                }
                allShown = false;
            }
        } else {
            allShown = false;
        }
        if (this.menuBar != null) {
            if (this.currentState.isMenuBarVisible()) {
                if (this.menuBar.getDisplayStateType() == DisplayStateType.REMOVED) {
                    this.overlay.removeView(menuBar);
                    this.overlay.addView(menuBar);
                    // Without a browse bar, the bottom container (progress strip) follows the menu
                    // bar instead.
                    if (this.browseBar == null) {
                        this.overlay.removeView(bottomContainer);
                        this.overlay.addView(bottomContainer);
                    }
                }
            } else if (this.menuBar.getDisplayStateType() == DisplayStateType.ADDED) {
                this.menuBar.removeFromParentView();
                if (this.browseBar == null) {
                    bottomContainer.removeFromParentView();
                }
            }
            // Any existing menu bar sets allShown, whatever its own visibility; the panel checks
            // below can still clear it.
            allShown = true;
        }
        if (this.searchBar != null) {
            if (this.currentState.isSearchVisible()) {
                // The search panel is attached on first use and slid in; later calls only slide it
                // in when it is attached but not shown.
                if (this.overlay.indexOfChild(this.searchBar) == -1) {
                    this.overlay.addView(this.searchBar);
                    this.searchBar.setState(true, true);
                } else if (this.overlay.indexOfChild(this.searchBar) != -1 && !this.searchBar.isShown()) {
                    this.searchBar.setState(true, true);
                }
                allShown = false;
            } else if (this.overlay.indexOfChild(this.searchBar) != -1 && this.searchBar.isShown()) {
                this.searchBar.setState(false, true);
            }
        }
        if (this.annotationBar != null) {
            if (this.currentState.isAnnotationVisible()) {
                if (this.overlay.indexOfChild(this.annotationBar) == -1) {
                    // Inserted at index 0, so the annotation panel sits below every other overlay
                    // child.
                    this.overlay.addView(this.annotationBar, 0);
                    this.annotationBar.setState(true, true);
                } else if (this.overlay.indexOfChild(this.annotationBar) != -1 && !this.annotationBar.isShown()) {
                    this.annotationBar.setState(true, true);
                }
                allShown = false;
            } else if (this.overlay.indexOfChild(this.annotationBar) != -1 && this.annotationBar.isShown()) {
                this.annotationBar.setState(false, true);
            }
        }
        // The TOC, side toolbar and debug bars were attached in the constructor and are only slid
        // in or out here.
        if (this.tocBar != null) {
            if (this.currentState.isTocVisible()) {
                this.tocBar.setState(true, true);
                allShown = false;
            } else if (this.tocBar.isShown()) {
                this.tocBar.setState(false, true);
            }
        }
        if (this.sideToolbarBar != null) {
            if (this.currentState.isSideToolbarVisible()) {
                this.sideToolbarBar.setState(true, true);
                allShown = false;
            } else if (this.sideToolbarBar.isShown()) {
                this.sideToolbarBar.setState(false, true);
            }
        }
        if (this.debugBar != null) {
            if (this.currentState.isDebugVisible()) {
                this.debugBar.setState(true, true);
                allShown = false;
            } else if (this.debugBar.isShown()) {
                this.debugBar.setState(false, true);
            }
        }

        // Auto-hide is decided before the guided-navigation bars are handled; those bars do not
        // affect it.
        if (allShown) {
            scheduleAutoHide();
        }
        // Detector and navigation bars are re-added last, so they end up above the panels attached
        // earlier.
        if (this.detectorBar != null) {
            if (this.currentState.isDetectorVisible()) {
                if (this.detectorBar.getDisplayStateType() == DisplayStateType.REMOVED) {
                    this.overlay.removeView(detectorBar);
                    this.overlay.addView(detectorBar);
                }
            } else if (this.detectorBar.getDisplayStateType() == DisplayStateType.ADDED) {
                this.detectorBar.removeFromParentView();
            }
        }
        if (this.navigationBar != null) {
            if (this.currentState.isNavigationVisible()) {
                if (this.navigationBar.getDisplayStateType() == DisplayStateType.REMOVED) {
                    this.overlay.removeView(navigationBar);
                    this.overlay.addView(navigationBar);
                }
            } else if (this.navigationBar.getDisplayStateType() == DisplayStateType.ADDED) {
                this.navigationBar.removeFromParentView();
            }
        }
    }

    public final void scheduleAutoHide() {
        // Removing first keeps at most one pending message, so each call restarts the full 3000 ms
        // delay.
        this.hideHandler.removeMessages(0);
        this.hideHandler.sendEmptyMessageDelayed(0, 3000);
    }

    public final void cancelAutoHide() {
        this.hideHandler.removeMessages(0);
    }

    /**
     * showToc and hideToc act only in pendingState; the other states inherit the empty base
     * methods, so there the call just resyncs the views.
     */
    @Override
    public final void setTocVisibility(boolean visible, boolean animated) {
        if (visible) {
            this.currentState.showToc();
        } else {
            this.currentState.hideToc();
        }
        updateBarVisibility();
    }

    /**
     * Flips the current state's flag; with the TOC showing this becomes setTocVisibility(false,
     * true).
     */
    @Override
    public final void toggleToc() {
        setTocVisibility(!this.currentState.isTocVisible(), true);
    }

    @Override
    public final void setSearchVisibility(boolean visible, boolean animated) {
        if (visible) {
            this.currentState.showSearch();
        } else {
            this.currentState.hideSearch();
        }
        updateBarVisibility();
    }


    @Override
    public final void setAnnotationVisibility(boolean visible, boolean animated) {
        if (visible) {
            this.currentState.showAnnotation();
        } else {
            this.currentState.hideAnnotation();
        }
        updateBarVisibility();
    }

    @Override
    public final void toggleSearch() {
        setSearchVisibility(!this.currentState.isSearchVisible(), true);
    }


    @Override
    public final void toggleAnnotation() {
        setAnnotationVisibility(!this.currentState.isAnnotationVisible(), true);
    }

    /**
     * Switches directly through setState, so no previousState is recorded; hiding always lands on
     * defaultState, whatever state came before.
     */
    @Override
    public final void setSideToolbarVisibility(boolean visible, boolean animated) {
        if (visible) {
            setState(this.sideToolbarState);
        } else {
            setState(this.defaultState);
        }
        updateBarVisibility();
    }

    @Override
    public final void toggleSideToolbar() {
        setSideToolbarVisibility(!this.currentState.isSideToolbarVisible(), true);
    }

    @Override
    public final int getMenuBarHeight() {
        return menuBarPixelHeight();
    }


    /**
     * true calls openOverlay, which moves the other states into pendingState and does nothing in
     * pendingState itself. false calls refresh, which only pendingState acts on.
     */
    @Override
    public final void setReaderUIVisibility(boolean boolActivate) {
        if (!isTransitioning()) {
            if (boolActivate) {
                this.currentState.openOverlay();
            } else {
                this.currentState.refresh();
            }
        }
        if (this.browseBar != null) {
            this.browseBar.getBrowseBarListener().onBrowserBarStateTypeChanged(this.browseBar.getDisplayStateType());
        }
    }

    @Override
    public final void setDebugVisibility(boolean visible, boolean animated) {
        if (visible) {
            this.currentState.showDebug();
        } else {
            this.currentState.hideDebug();
        }
        updateBarVisibility();
    }

    @Override
    public final void toggleDebug() {
        setDebugVisibility(!this.currentState.isDebugVisible(), true);
    }

    /**
     * Marks the pending page navigation as finished.
     */
    @Override
    public final void onGoToPageInArticle(LayoutContainer layoutContainer, int articleIndex, int pageIndex) {
        this.pageNavigationPending = false;
    }

    // Visibility of each reader bar; subclasses define the transitions between states.
    public abstract class BarState {
        /**
         * Set by switchTo on the state being entered; PendingState.refresh reads it to decide
         * where to return.
         */
        protected BarState previousState;
        protected boolean menuShown = false;
        protected boolean browseShown = false;
        protected boolean navShown = false;
        protected boolean detectorShown = false;
        protected boolean tocShown = false;
        protected boolean searchShown = false;
        protected boolean sideToolbarShown = false;
        protected boolean debugShown = false;
        protected boolean annotationShown = false;
        /**
         * The subclasses construct with owner.super(owner), so this field and the enclosing
         * instance are the same controller.
         */
        protected ReaderBarsController owner;

        BarState(ReaderBarsController owner) {
            this.owner = owner;
        }

        /**
         * The base transitions and panel methods do nothing, so each subclass overrides only the
         * requests it reacts to, and any other request is ignored in that state.
         */
        public void goBack() {
        }

        public void openOverlay() {
        }

        public void openToc() {
        }

        public void openSearch() {
        }

        public void showToc() {
        }

        public void hideToc() {
        }

        public void showAnnotation() {
        }

        public void hideAnnotation() {
        }

        public void showSearch() {
        }

        public void hideSearch() {
        }

        public void showDebug() {
        }

        public void hideDebug() {
        }

        public final boolean isDebugVisible() {
            return this.debugShown;
        }

        public void refresh() {
        }

        public void closeToc() {
        }

        public void closeOverlay() {
        }

        /**
         * Unlike the other base methods, hideAll is not empty: by default it delegates to hideToc.
         */
        public void hideAll() {
            this.hideToc();
        }

        public final boolean isMenuBarVisible() {
            return this.menuShown;
        }

        public final boolean isBrowseBarVisible() {
            return this.browseShown;
        }

        public final boolean isNavigationVisible() {
            return this.navShown;
        }

        public final boolean isDetectorVisible() {
            return this.detectorShown;
        }

        public final boolean isTocVisible() {
            return this.tocShown;
        }

        public final boolean isSearchVisible() {
            return this.searchShown;
        }

        public final boolean isAnnotationVisible() {
            return this.annotationShown;
        }

        public final boolean isSideToolbarVisible() {
            return this.sideToolbarShown;
        }

        /**
         * The previous link is set before the state becomes current; for example,
         * searchState.switchTo(pendingState) lets a later pendingState.refresh return to
         * searchState.
         */
        protected final void switchTo(BarState newState) {
            newState.previousState = this;
            this.owner.setState(newState);
        }
    }

    /**
     * Read by the auto-hide handler: true lets the timer refresh the current state, and false
     * postpones it by another three seconds.
     */
    public interface BarBlocker {
        boolean isBlocked();
    }
}
