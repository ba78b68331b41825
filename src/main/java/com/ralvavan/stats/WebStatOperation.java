package com.ralvavan.stats;

import android.content.Context;
import android.text.TextUtils;

import com.ralvavan.dp.reader.model.stats.StatSettings;
import com.ralvavan.dp.reader.model.stats.StatsType;
import com.ralvavan.utils.web.AsyncHTTPRequest.HTTPRequestMethodType;
import com.ralvavan.utils.web.HTTPRequest;

import java.io.IOException;
import java.util.HashMap;

/**
 * A {@link StatOperation} that sends its event with one HTTP request to the URL it builds.
 */
public abstract class WebStatOperation extends StatOperation
{
    public WebStatOperation(Context applicationContext, StatEvent event, StatsType type, StatSettings settings)
    {
        super(applicationContext, event, type, settings);
    }

    public WebStatOperation(Context applicationContext, StatsType type, HashMap<String, Object> properties)
    {
        super(applicationContext, type, properties);
    }

    /**
     * @return the URL of the request, or "" when there is nothing to send
     */
    protected abstract String buildRequestUrl();

    /**
     * Completes the request before it is sent.
     */
    protected abstract void prepareRequest(HTTPRequest request);

    /**
     * Sends a GET request to the URL.
     *
     * @return true once sent, false when there was nothing to send
     * @throws IOException when the service did not answer with success
     */
    @Override
    protected Object process(Object arg) throws Exception
    {
        String url = this.buildRequestUrl();
        // Null or empty means nothing to send: false, with no request. This is not a failure, so
        // nothing is kept for a retry.
        if (TextUtils.isEmpty(url))
        {
            return false;
        }
        HTTPRequest request = new HTTPRequest(url, HTTPRequestMethodType.GET, null);
        // Subclasses change the request before it connects.
        this.prepareRequest(request);
        request.connect();
        if (!request.isSuccess())
        {
            // The exception makes execute treat the send as failed, so the operation can be kept
            // for a retry.
            throw new IOException("Stats request failed with error " + request.getError() + " (HTTP "
                    + request.getHttpResponseCode() + ")");
        }
        return true;
    }
}
