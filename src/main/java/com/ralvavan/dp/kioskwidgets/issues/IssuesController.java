package com.ralvavan.dp.kioskwidgets.issues;

import android.content.Context;

/**
 * The issue controller under the name that PushReceiver also uses; see {@link IssueController}.
 */
public abstract class IssuesController extends IssueController
{
    /**
     * Adds nothing of its own; it only passes the context on to IssueController.
     */
    public IssuesController(Context context)
    {
        super(context);
    }
}
