package com.ralvavan.dp.kioskkit.listener;

import com.ralvavan.dp.connection.error.ConnectionError;

import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Source;

/**
 * Gets a source of an issue, with its download url.
 */
public interface KioskKitSourceListener
{
    /**
     * The source is the model Source, not the SourceInfo.
     */
    void onSourceRetrieved(Issue issue, Source source, ConnectionError error);
}
