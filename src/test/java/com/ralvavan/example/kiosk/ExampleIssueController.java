/*
 * Adapts the widget-side IssueController to the kiosk kit and the reader. The library is a copy of
 * every issue the kiosk controller holds, and refreshing it means asking that controller to
 * connect. Download tasks are described by a TaskInfo built mostly from the issue's name. Opening
 * an issue hands its path and the caller's Serializable options to a ReaderFactory. The activity
 * starts once the factory has determined the document type.
 */
package com.ralvavan.example.kiosk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskwidgets.issues.IssueController;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.dp.reader.ReaderFactory;
import com.ralvavan.dp.reader.engine.IReaderFactory;
import com.ralvavan.tasks.TaskInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The issue controller of the example kiosk app: its library is every issue the kiosk kit stores, kept up to
 * date by logging in to the store, and an issue opens in the reader through ReaderFactory.
 */
public class ExampleIssueController extends IssueController
{
    public ExampleIssueController(Context context)
    {
        super(context);
    }

    @Override
    protected List<Issue> getIssues()
    {
        // The result is a new list, so the caller can change it without touching the controller's
        // own collection.
        return new ArrayList<Issue>(_kkController.getAllIssues());
    }

    @Override
    protected void updateIssues()
    {
        // Refreshing is only a connect call. Any new issue list arrives later through the
        // inherited update path, not as a return value.
        _kkController.connect();
    }

    @Override
    protected TaskInfo getTaskInfoDownloader(IssueKiosk issueKiosk, boolean isPreview)
    {
        String name = issueKiosk.getName();
        // The system download icon marks the task, and the issue's name fills every text slot that
        // is not null or empty.
        return new TaskInfo(issueKiosk.getId(), android.R.drawable.stat_sys_download, null, null, null, null, null, name, name, name, name,
                "", name, name, "");
    }

    @Override
    protected void onReaderCalled(final Activity activity, IssueKiosk kiosk, String sourceId, String zaveId, String pathForZave,
            Map<String, Object> userOptions)
    {
        ReaderFactory factory = new ReaderFactory(activity, pathForZave);
        // Only Serializable values can be put as extras on the reader's intent. Any other option
        // value is left out, with no error.
        for (Map.Entry<String, Object> option : userOptions.entrySet())
        {
            if (option.getValue() instanceof Serializable)
            {
                factory.putExtra(option.getKey(), (Serializable) option.getValue());
            }
        }
        factory.start(new IReaderFactory.EventsListener<Intent>()
        {
            @Override
            public void onDocTypeDetermined(final Intent intent)
            {
                // The intent is started on the UI thread, because the factory's callback is not
                // assumed to arrive on it.
                activity.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        activity.startActivity(intent);
                    }
                });
            }

            @Override
            public void onDocTypeDeterminationException(Exception e)
            {
            }
        });
    }
}
