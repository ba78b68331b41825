/*
 * Declares two hooks that build the local and distant IAnnotationsEntities from a Context and a
 * parameter map.
 */
package com.ralvavan.dp.reader.model.annotations;

import android.content.Context;

import java.util.HashMap;

public abstract class SynchronizationServiceFactory {

    protected abstract IAnnotationsEntities createLocalAnnotationsEntities(Context context, HashMap<String, Object> params);
    protected abstract IAnnotationsEntities createDistantAnnotationsEntities(Context context, HashMap<String, Object> params);
}
