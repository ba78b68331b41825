package com.ralvavan.dp.kioskkit.listener;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.KioskKitController;

import com.ralvavan.dp.kioskkit.model.Issue;

import java.util.List;

/**
 * Told of the login, of the issue list and of issues whose downloaded data may be removed.
 */
public interface KioskKitControllerListener
{
    void onLoginCompleted(KioskKitController controller);

    /**
     * Called through LoginFailedNotifier with the controller and error.
     */
    void onLoginFailed(KioskKitController controller, ConnectionError error);

    void onIssueListUpdated(KioskKitController controller);

    void onIssueContentUpdated(KioskKitController controller, Issue issue);

    void onError(KioskKitController controller, ConnectionError error);

    /**
     * Gets no controller. After a purchase reset it receives the issues whose acquired flag was
     * cleared.
     */
    void canRemoveDataForIssue(List<Issue> issues);
}
