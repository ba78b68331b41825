package com.ralvavan.dp.kioskkit.listener;

import com.ralvavan.dp.connection.error.ConnectionError;

import com.ralvavan.dp.kioskkit.model.Issue;

import java.util.ArrayList;

/**
 * Gets the issues found for a search term.
 */
public interface KioskKitSearchIssuesListener
{
    /**
     * All search listeners share one list, which may be empty.
     */
    void onIssuesWithSearchTermRetrieved(ArrayList<Issue> issues, String searchTerm, ConnectionError error);
}
