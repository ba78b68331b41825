/*
 * Resolves and caches, in static fields, the directories that hold issue files, legacy issue files
 * and cover images on the device, and creates them on first use. Each build method runs its init
 * method when its directory field is still null, then appends the given relative path, so callers
 * can use the builders without initializing first.
 */
package com.ralvavan.dp.kioskwidgets.kiosk;

import android.content.Context;

import java.io.File;

public class KioskConstants {
    /**
     * path for issues
     */
    public static String PATH_DIR = null;
    public static String LEGACY_PATH_DIR = null;
    public static String COVERS_DIR = null;

    /**
     * Enable log tracing with Crashlytics
     */
    public static final boolean ENABLE_CRASHLYTICS = true;

    /**
     * Prefers the app-specific external files directory; when getExternalFilesDir returns null it
     * falls back to a relative mnt/sdcard path and creates nothing.
     */
    public static void initPathDir(Context context) {
        if (context.getExternalFilesDir(null) != null) {
            PATH_DIR = context.getExternalFilesDir(null).getAbsolutePath() + File.separator +"issues" + File.separator;
            new File(PATH_DIR).mkdirs();
        } else {
            PATH_DIR = "mnt" + File.separator + "sdcard" + File.separator;
        }
    }

    public static String buildIssueFilePath(Context context, String filePath) {
        if (PATH_DIR == null) {
            KioskConstants.initPathDir(context);
        }
        // PATH_DIR already ends with a separator, so "a.pdf" becomes ".../issues//a.pdf"; the file
        // system reads the doubled separator as one.
        return PATH_DIR + File.separator + filePath;
    }

    public static void initCoversDir(Context context) {
        if (context.getExternalCacheDir() != null) {
            COVERS_DIR = context.getExternalCacheDir().getAbsolutePath() + File.separator +"covers" + File.separator;
            new File(COVERS_DIR).mkdirs();
        } else {
            COVERS_DIR = "mnt" + File.separator + "sdcard" + File.separator;
        }
    }

    public static String buildCoverFilePath(Context context, String filePath) {
        if (COVERS_DIR == null) {
            KioskConstants.initCoversDir(context);
        }
        return COVERS_DIR + File.separator + filePath;
    }

    /**
     * The external cache root itself serves as the legacy directory, and PATH_DIR is also set and
     * created here, since initPathDir may not have run yet.
     */
    public static void initLegacyPathDir(Context context) {
        if (context.getExternalCacheDir() != null) {
            LEGACY_PATH_DIR = context.getExternalCacheDir().getAbsolutePath() + File.separator;
            if (PATH_DIR == null){
                initPathDir(context);
            }
            new File(PATH_DIR).mkdirs();
        } else {
            LEGACY_PATH_DIR = "mnt" + File.separator + "sdcard" + File.separator;
        }
    }

    public static String buildLegacyIssueFilePath(Context context, String filePath) {
        if (LEGACY_PATH_DIR == null) {
            initLegacyPathDir(context);
        }
        return LEGACY_PATH_DIR + File.separator + filePath;
    }
}
