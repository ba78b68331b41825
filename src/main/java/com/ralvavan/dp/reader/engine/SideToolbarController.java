package com.ralvavan.dp.reader.engine;

/**
 * An interface allowing to control the side toolbar of the reader.
 */
public interface SideToolbarController {
    /**
     * Opens or closes the reader side toolbar, depending on the current state.
     */
    void toggleSideToolbar();

    /**
     * Opens or closes the reader side toolbar.
     */
    void setSideToolbarVisibility(boolean visible, boolean animated);

}
