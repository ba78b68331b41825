/*
 * Bar state that shows only the detector bar, with every other bar and panel hidden. Search moves
 * to searchState, and back or overlay requests move to pendingState, recording this state as the
 * one to return to. closeToc and hideAll fall back to defaultState.
 */
package com.ralvavan.dp.reader;

final class AnnotationState extends ReaderBarsController.BarState {

    AnnotationState(ReaderBarsController owner) {
        owner.super(owner);
        this.menuShown = false;
        this.browseShown = false;
        this.navShown = false;
        this.detectorShown = true;
        this.tocShown = false;
        this.searchShown = false;
        this.sideToolbarShown = false;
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
    public final void closeToc() {
        this.switchTo(owner.defaultState);
    }


    @Override
    public final void hideAll() {
        this.switchTo(owner.defaultState);
    }
}
