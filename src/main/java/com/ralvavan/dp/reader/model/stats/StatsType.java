package com.ralvavan.dp.reader.model.stats;

/**
 * The stats services that reading and buying events are sent to.
 */
public enum StatsType
{
	/**
	 * Renaming or reordering these changes the names and ordinals they carry.
	 */
	GOOGLE_ANALYTICS, FLURRY, MAT, ATXITI, RALVAVAN
}
