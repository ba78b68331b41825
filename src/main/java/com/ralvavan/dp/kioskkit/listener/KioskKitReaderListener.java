package com.ralvavan.dp.kioskkit.listener;

import android.app.Activity;

import java.util.Map;

/**
 * Told when an issue is opened in the reader.
 */
public interface KioskKitReaderListener
{
    /**
     * The reader information arrives as a map with untyped values.
     */
    void onReaderCalled(Activity activity, String issueId, String sourceId, String zaveId, String path, Map<String, Object> readerInformation);
}
