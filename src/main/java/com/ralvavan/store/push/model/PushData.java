/*
 * Reads a push notification payload map once, in the constructor, into final fields that the
 * getters return unchanged.
 */
package com.ralvavan.store.push.model;

import com.ralvavan.utils.CollectionsUtils;

import java.io.Serializable;
import java.util.Map;

/**
 * The payload of a push notification.
 */
public class PushData implements Serializable
{
    private static final long serialVersionUID = 1L;

    private final boolean contentAvailable;

    private final boolean subscriber;

    private final String message;

    private final String issueName;

    private final String titleId;

    private final String issueId;

    /**
     * @param payload the keys content-available, subscriber, message, issueName, titleId and issueId
     */
    public PushData(Map<String, ?> payload)
    {
        // The payload key has a hyphen; this flag and subscriber are given false as the helper's
        // default.
        this.contentAvailable = CollectionsUtils.optBooleanFromMap(payload, "content-available", false);
        this.subscriber = CollectionsUtils.optBooleanFromMap(payload, "subscriber", false);
        // The text and id fields are given null as the default, so their getters can return null
        // for a sparse payload.
        this.message = CollectionsUtils.optStringFromMap(payload, "message", null);
        this.issueName = CollectionsUtils.optStringFromMap(payload, "issueName", null);
        this.titleId = CollectionsUtils.optStringFromMap(payload, "titleId", null);
        this.issueId = CollectionsUtils.optStringFromMap(payload, "issueId", null);
    }

    public boolean isContentAvailable()
    {
        return this.contentAvailable;
    }

    public boolean isSubscriber()
    {
        return this.subscriber;
    }

    public String getMessage()
    {
        return this.message;
    }

    public String getIssueName()
    {
        return this.issueName;
    }

    public String getTitleId()
    {
        return this.titleId;
    }

    public String getIssueId()
    {
        return this.issueId;
    }
}
