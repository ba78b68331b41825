/*
 * Builds the request for a web stat operation whose only data is a Base64 payload carried in the
 * URL. The payload comes either from a properties map under rawData or from the event's dictionary
 * merged with device info and serialized to JSON. buildParams then stores it under that same key,
 * so it must run after buildRequestUrl has set the field.
 */
package com.ralvavan.stats;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.ralvavan.dp.connection.ConnectionHelper;
import com.ralvavan.dp.reader.model.stats.StatSettings;
import com.ralvavan.dp.reader.model.stats.StatsType;
import com.ralvavan.utils.DeviceInfo;
import com.ralvavan.utils.web.HTTPRequest;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

/**
 * Web stat operation that sends the event data, Base64-encoded, to the stats service
 */
public class RalvavanStatOperation extends WebStatOperation {

    /**
     * Set by buildRequestUrl and read by buildParams.
     */
    private String payload;

    public RalvavanStatOperation(Context applicationContext, StatsType type, HashMap<String, Object> properties) {
        super(applicationContext, type, properties);
    }

    public RalvavanStatOperation(Context applicationContext, StatEvent event, StatsType type, StatSettings settings) {
        super(applicationContext, event, type, settings);
    }

    @Override
    protected final void prepareRequest(HTTPRequest request) {
        // Do nothing here
    }

    @Override
    protected final String buildRequestUrl() {
        // A properties map takes precedence; when there is none, events without an issue id
        // produce no payload.
        if (properties != null) {
            payload = (String) properties.get("rawData");
        } else if (statEvent != null && !TextUtils.isEmpty(statEvent.getIssueId())) {
            HashMap<String, Object> stateMap = statEvent.toDictionnary();
            // Device info keys overwrite event keys of the same name.
            stateMap.putAll(DeviceInfo.getInstance(this.context).toDictionary());
            Gson gson = new Gson();
            payload = gson.toJson(stateMap);

        }
        if (!TextUtils.isEmpty(payload)) {
            try {
                // The JSON is encoded as UTF-8 and then as Base64 without line breaks, so it fits
                // in a single data parameter.
                byte[] data = payload.getBytes("UTF-8");
                HashMap<String, Object> params = new HashMap<String, Object>();
                params.put("data", Base64.encodeToString(data, Base64.NO_WRAP));
                return ConnectionHelper.getInstance(context).buildURLRequest(ConnectionHelper.AFDPConnectionRequest.AFDPConnectionRequestStats, params);
            } catch (UnsupportedEncodingException e) {

            }


        }
        // An empty payload or an encoding failure gives an empty URL.
        return "";
    }

    @Override
    protected final HashMap<String, Object> buildParams() {
        HashMap<String, Object> params = new HashMap<String, Object>();
        // Keeps the base parameters and adds the payload under rawData, the key buildRequestUrl
        // reads back from properties.
        params.putAll(super.buildParams());
        if (!TextUtils.isEmpty(payload)) {
            params.put("rawData", payload);

        }
        return params;
    }

    @Override
    public boolean restoreIfNoService() {
        return true;
    }
}
