/*
 * Bar state with every bar hidden; the controller starts in it. Back and overlay requests open
 * pendingState, search opens searchState, and openToc opens annotationState. Each move records
 * this state as the new state's previous one.
 */
package com.ralvavan.dp.reader;

final class DefaultState extends ReaderBarsController.BarState {

    DefaultState(ReaderBarsController owner) {
        owner.super(owner);
        this.menuShown = false;
        this.browseShown = false;
        this.navShown = false;
        this.detectorShown = false;
        this.tocShown = false;
        this.searchShown = false;
        this.sideToolbarShown = false;
        this.debugShown = false;
        this.annotationShown = false;

    }

    @Override
    public final void openSearch() {
        this.switchTo(owner.searchState);
    }

    @Override
    public final void goBack() {
        this.openOverlay();
    }

    @Override
    public final void openOverlay() {
        this.switchTo(owner.pendingState);
    }

    @Override
    public final void openToc() {
        this.switchTo(owner.annotationState);
    }

}
