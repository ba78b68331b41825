/*
 * Adds the API key to the base values, so settings that differ only by key are not equal.
 */
package com.ralvavan.dp.reader.model.stats;

/**
 * Settings of Flurry: the application's API key.
 */
public class FlurryStatSettings extends StatSettings
{
	private static final long serialVersionUID = 1L;

	private String _apiKey;

	public String getApiKey()
	{
		return _apiKey;
	}

	public void setApiKey(String apiKey)
	{
		_apiKey = apiKey;
	}

	@Override
	protected Object[] values()
	{
		return new Object[] { getIssueId(), getPagePattern(), _apiKey };
	}
}
