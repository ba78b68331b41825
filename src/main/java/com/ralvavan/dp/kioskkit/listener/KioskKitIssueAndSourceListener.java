package com.ralvavan.dp.kioskkit.listener;

import com.ralvavan.dp.connection.error.ConnectionError;

import com.ralvavan.dp.connection.model.SourceInfo;
import com.ralvavan.dp.kioskkit.model.Issue;

/**
 * Gets an issue and its best source for this device.
 */
public interface KioskKitIssueAndSourceListener
{
    /**
     * The issue, the source and the error arrive together in one call.
     */
    void onIssueAndSourceRetrieved(Issue issue, SourceInfo source, ConnectionError error);
}
