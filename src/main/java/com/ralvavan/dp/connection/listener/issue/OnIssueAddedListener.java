package com.ralvavan.dp.connection.listener.issue;

import com.ralvavan.dp.connection.error.ConnectionError;

/**
 * Told when the store server has (or has not) added a bought issue to the user's library.
 */
public interface OnIssueAddedListener
{
    /**
     * An error of type NoError means the issue was added, as IssuePurchaseCompleter reads it.
     */
    void onIssueAdded(String issueId, ConnectionError error, String productId);
}
