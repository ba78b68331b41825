package com.ralvavan.dp.kioskwidgets.push;

import android.content.Context;

import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.tasks.TaskInfo;

/**
 * Lets the app describe the download task (its notifications) of an issue that a push brings.
 */
public interface TaskInfoPushFactory
{
    TaskInfo getTaskInfo(IssueKiosk issueKiosk, Context context);
}
