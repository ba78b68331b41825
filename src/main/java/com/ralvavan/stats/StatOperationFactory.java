package com.ralvavan.stats;

import android.content.Context;

import com.ralvavan.dp.reader.model.stats.StatSettings;
import com.ralvavan.dp.reader.model.stats.StatsType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Builds the operations of one stats service.
 */
public abstract class StatOperationFactory
{
    /**
     * Builds an operation for a new event.
     */
    protected abstract StatOperation createOperation(Context context, StatsType statsType, StatEvent event, StatSettings settings);

    /**
     * Builds an operation again from parameters kept by buildParams.
     */
    protected abstract StatOperation createOperation(Context context, StatsType statsType, HashMap<String, Object> params);

    /**
     * @return an operation sending the event to the service
     */
    public final StatOperation newOperation(Context context, StatsType statsType, StatEvent event, StatSettings settings)
    {
        return this.createOperation(context, statsType, event, settings);
    }

    /**
     * @return the operations of the service kept for a retry, built again; they are no longer kept
     *         (one that fails again is kept again)
     */
    public final List<StatOperation> restoreOperations(Context context, StatsType statsType)
    {
        List<StatOperation> operations = new ArrayList<StatOperation>();
        // take empties the store, so operations dropped before they run are lost; one that runs
        // and fails is kept again only when its restoreIfNoService is true.
        for (HashMap<String, Object> params : StatOperation.take(context, statsType))
        {
            // One operation per kept map, in the order they were kept.
            operations.add(this.createOperation(context, statsType, params));
        }
        return operations;
    }
}
