/*
 * A single callback receives the title, its issues and a ConnectionError together, so implementers
 * read all three in one method.
 */
package com.ralvavan.dp.kioskkit.listener;

import com.ralvavan.dp.connection.error.ConnectionError;

import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Title;

import java.util.List;

/**
 * Gets the issues of a title.
 */
public interface KioskKitIssuesListener
{
    void onIssuesUpdated(Title title, List<Issue> issues, ConnectionError error);
}
