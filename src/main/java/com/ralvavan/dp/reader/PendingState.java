/*
 * Overlay state that shows the menu and browse bars, and the one state here that carries out the
 * panel show and hide calls. Each show method hides competing panels, sets its flag and cancels
 * auto-hide so the panel stays up. Each hide method clears its flag and restarts auto-hide. When
 * it is left, refresh returns to whichever guided-navigation state opened it, or otherwise to
 * defaultState.
 */
package com.ralvavan.dp.reader;

final class PendingState extends ReaderBarsController.BarState {

    PendingState(ReaderBarsController owner) {
        owner.super(owner);
        this.menuShown = true;
        this.browseShown = true;
        this.navShown = false;
        this.detectorShown = false;
        this.tocShown = false;
        this.searchShown = false;
        this.sideToolbarShown = false;
        this.debugShown = false;
        this.annotationShown = false;

    }

    @Override
    public final void goBack() {
        this.refresh();
    }

    @Override
    public final void openSearch() {
        this.switchTo(owner.searchState);
    }


    @Override
    public final void closeOverlay() {
        // Clearing the link makes a later refresh fall back to defaultState instead of returning
        // to the search state that was just closed.
        if (this.previousState == owner.searchState) {
            this.previousState = null;
        }
    }


    @Override
    public final void openToc() {
        this.switchTo(owner.annotationState);
    }

    @Override
    public final void closeToc() {
        // Same rule as closeOverlay, applied to annotationState.
        if (this.previousState == owner.annotationState) {
            this.previousState = null;
        }
    }


    @Override
    public final void refresh() {
        this.hideToc();
        this.hideSearch();
        // Example: if opened from searchState, refresh goes back to searchState; if opened from
        // defaultState, or with the link cleared, it goes to defaultState.
        if (this.previousState != owner.annotationState && this.previousState != owner.searchState) {
            this.switchTo(owner.defaultState);
        } else {
            this.switchTo(this.previousState);
        }
    }

    @Override
    public final void hideAll() {
        this.hideToc();
        this.hideSearch();
        this.hideDebug();
        this.switchTo(owner.defaultState);
    }

    @Override
    public final void showToc() {
        this.hideSearch();
        this.hideDebug();
        this.tocShown = true;
        owner.cancelAutoHide();
    }

    @Override
    public final void hideToc() {
        this.tocShown = false;
        owner.scheduleAutoHide();
    }


    @Override
    public final void showSearch() {
        this.hideToc();
        this.hideDebug();
        this.searchShown = true;
        owner.cancelAutoHide();
    }

    @Override
    public final void showAnnotation() {
        // Only the TOC is hidden here; the annotation bar's own slide listener clears the search
        // flag once the panel is shown.
        this.hideToc();
        this.annotationShown = true;
        owner.cancelAutoHide();
    }

    @Override
    public final void hideAnnotation() {
        this.annotationShown = false;
        if (owner.annotationBar != null) {
            owner.annotationBar.hide();
        }
        owner.scheduleAutoHide();
    }

    @Override
    public final void hideSearch() {
        this.searchShown = false;
        if (owner.searchBar != null) {
            owner.searchBar.hide();
        }
        owner.scheduleAutoHide();
    }

    @Override
    public final void showDebug() {
        this.hideToc();
        this.hideSearch();
        this.debugShown = true;
        owner.cancelAutoHide();
    }

    @Override
    public final void hideDebug() {
        this.debugShown = false;
        owner.scheduleAutoHide();
    }

}
