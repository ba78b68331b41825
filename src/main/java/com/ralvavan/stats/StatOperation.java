package com.ralvavan.stats;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralvavan.dp.reader.model.stats.StatSettings;
import com.ralvavan.dp.reader.model.stats.StatsType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Sends one stat event to one stats service. An operation is built from an event and the
 * service's settings, or, to retry it, from the parameters that {@link #buildParams()} kept when
 * the service could not be reached (see {@link StatOperationFactory#restoreOperations(Context, StatsType)}).
 */
public abstract class StatOperation
{
    /**
     * One JSON list of parameter maps per StatsType, keyed by the type's name.
     */
    private static final String PREFS = "StatOperations";

    protected final Context context;
    protected final StatsType type;
    protected StatEvent statEvent;
    protected StatSettings statSettings;
    /** The parameters an operation to retry was built from, else null. */
    protected HashMap<String, Object> properties;

    public StatOperation(Context applicationContext, StatEvent event, StatsType type, StatSettings settings)
    {
        this.context = applicationContext;
        this.statEvent = event;
        this.type = type;
        this.statSettings = settings;
    }

    public StatOperation(Context applicationContext, StatsType type, HashMap<String, Object> properties)
    {
        this.context = applicationContext;
        this.type = type;
        this.properties = properties;
    }

    /**
     * Sends the event to the service.
     *
     * @throws Exception when it could not be sent
     */
    protected abstract Object process(Object arg) throws Exception;

    /**
     * Sends the event, in the calling thread (not the main thread: a service may be reached over
     * the network). When it fails and {@link #restoreIfNoService()}, the operation's parameters are
     * kept for a retry.
     *
     * @return what process gave, or null when it failed
     */
    public Object execute(Object arg)
    {
        try
        {
            return this.process(arg);
        }
        catch (Exception e)
        {
            // Only subclasses returning true are kept; the base class drops failed events.
            if (this.restoreIfNoService())
            {
                // Appended to the list already kept for this type.
                keep(this.context, this.type, this.buildParams());
            }
            return null;
        }
    }

    /**
     * @return the parameters from which this operation can be built again to retry it
     */
    protected HashMap<String, Object> buildParams()
    {
        // A new map, so subclasses can add their own values without changing properties. It is
        // empty for an operation built from an event.
        HashMap<String, Object> params = new HashMap<String, Object>();
        if (this.properties != null)
        {
            params.putAll(this.properties);
        }
        return params;
    }

    /**
     * @return whether the operation is kept for a retry when the service cannot be reached
     */
    public boolean restoreIfNoService()
    {
        return false;
    }

    /**
     * Frees what the operation holds from its service.
     */
    public void release()
    {
    }

    /**
     * Synchronized with take on the class, so the read and rewrite of one list cannot interleave
     * with another keep or take.
     */
    private static synchronized void keep(Context context, StatsType type, HashMap<String, Object> params)
    {
        List<HashMap<String, Object>> kept = take(context, type);
        kept.add(params);
        // Gson writes the maps as JSON; read back into Object, numbers come back as Double and
        // nested objects as maps.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString(type.name(), new Gson().toJson(kept)).commit();
    }

    /**
     * @return the parameters kept for a retry of that service's operations, which are forgotten
     */
    static synchronized List<HashMap<String, Object>> take(Context context, StatsType type)
    {
        SharedPreferences preferences = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String json = preferences.getString(type.name(), null);
        // Removed before parsing, so each kept list is handed out once.
        preferences.edit().remove(type.name()).commit();
        List<HashMap<String, Object>> kept = json == null ? null
                : new Gson().<List<HashMap<String, Object>>>fromJson(json, new TypeToken<List<HashMap<String, Object>>>()
                {
                }.getType());
        // Never null: no entry, or JSON that parses to null, gives an empty list.
        return kept != null ? kept : new ArrayList<HashMap<String, Object>>();
    }
}
