package com.ralvavan.dp.reader.engine.navigation;

/**
 * Side from which a page enters the screen when the pager moves to it.
 */
public enum PageDirection {
    /**
     * LEFT on a forward move; RIGHT when the pager goes back to a lower screen.
     */
    LEFT, RIGHT
}
