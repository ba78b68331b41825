/*
 * Bar state that shows only the side toolbar panel. Search opens searchState, back or overlay
 * requests open pendingState, and closeToc or hideAll return to defaultState. The controller
 * enters this state directly through setState, so entering it does not update its previousState.
 */
package com.ralvavan.dp.reader;

final class SideToolbarState extends ReaderBarsController.BarState {

    SideToolbarState(ReaderBarsController owner) {
        owner.super(owner);
        this.menuShown = false;
        this.browseShown = false;
        this.navShown = false;
        this.detectorShown = false;
        this.tocShown = false;
        this.searchShown = false;
        this.sideToolbarShown = true;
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
    public final void closeToc() {
        this.switchTo(owner.defaultState);
    }


    @Override
    public final void hideAll() {
        this.switchTo(owner.defaultState);
    }

}
