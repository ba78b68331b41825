/*
 * Supplies MAT-backed operations to the StatOperationFactory base. Only the settings-based
 * overload yields a usable operation; the parameter-map overload always ends in the
 * UnsupportedOperationException thrown by the MatStatOperation constructor.
 */
package com.ralvavan.stats;

import android.content.Context;

import com.ralvavan.dp.reader.model.stats.StatSettings;
import com.ralvavan.dp.reader.model.stats.StatsType;

import java.util.HashMap;

public class MatStatOperationFactory extends StatOperationFactory
{
	
	@Override
	protected final StatOperation createOperation(Context context, StatsType statsType, StatEvent event, StatSettings settings) 
	{
		return new MatStatOperation(context, event, statsType, settings);
	}

	@Override
	protected final StatOperation createOperation(Context context, StatsType statsType, HashMap<String, Object> params) 
	{
		return new MatStatOperation(context, statsType, params);
	}
}
