package com.ralvavan.dp.reader.engine;

/**
 * Global controls for the reader framework.
 *
 */
@SuppressWarnings("unused")
public final class ReaderConfig {

    // Enables the Reader log in file
    public static boolean logEnabled = false;

    // Enables reader animations and transitions.
    public static boolean animationEnabled = true;

    // Enables the application to makes all assets to be used from the cache.
    public static boolean strictMode = false;

    // part file extension
    public static String partFileExtension = ".zavepart";
    /**
     * Alternate spelling differing only in case, for matching part files named either way.
     */
    public static String partFileExtensionAlt = ".zavePart";

    // Displays debug info on reader widgets.
    public static boolean debugOverlay = false;

    // Enables the various reader test facilities.
    public static boolean testMode = false;

    // Forces classification of the current device to be a tablet.
    public static boolean forceTablet = false;

    // Enables minimal usage of the graphics memory.
    public static boolean lowMemoryMode = ReaderConfig.testMode;

    // Enables the preloading of article and page widgets.
    public static boolean preloadPages = ReaderConfig.testMode;

    // Enables the caching of button bitmaps and other related discrete graphics.
    public static boolean cacheEnabled = ReaderConfig.testMode;

    // Enables the previous mode where the toolbar must be pushed or pulled for the scrollable layout to be used.
    public static boolean legacyMode = false;

    // Enables the smooth scroller when swiping between articles or pages.
    public static boolean smoothScroll = true;

    // Enables the annotations panel (bookmarks, notes, highlights).
    public static boolean annotationsEnabled = true;
}
