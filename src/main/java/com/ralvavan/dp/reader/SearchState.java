/*
 * Bar state for guided navigation that shows only the navigation bar. Back and overlay requests
 * open pendingState, which can later refresh back to this state. openToc moves to annotationState,
 * and closeOverlay and hideAll return to defaultState.
 */
package com.ralvavan.dp.reader;

final class SearchState extends ReaderBarsController.BarState {

    SearchState(ReaderBarsController owner) {
        owner.super(owner);
        this.menuShown = false;
        this.browseShown = false;
        this.detectorShown = false;
        this.navShown = true;
        this.tocShown = false;
        this.searchShown = false;
        this.sideToolbarShown = false;
        this.annotationShown = false;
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


    @Override
    public final void closeOverlay() {
        this.switchTo(owner.defaultState);
    }


    @Override
    public final void hideAll() {
        this.switchTo(owner.defaultState);
    }
}
