/*
 * Adds two strings to the base values, so equality needs a matching issue id, page pattern,
 * _advertizerID and conversion key.
 */
package com.ralvavan.dp.reader.model.stats;

/**
 * Settings of MAT: the advertiser id and conversion key.
 */
public class MatStatSettings extends StatSettings
{
	private static final long serialVersionUID = 1L;

	private String _advertizerID;
	private String _conversionKey;

	public String getAdvertizerID()
	{
		return _advertizerID;
	}

	public void setAdvertizerID(String advertizerID)
	{
		_advertizerID = advertizerID;
	}

	public String getConversionKey()
	{
		return _conversionKey;
	}

	public void setConversionKey(String conversionKey)
	{
		_conversionKey = conversionKey;
	}

	@Override
	protected Object[] values()
	{
		// Both fields are compared through Arrays.equals, so two nulls count as a match.
		return new Object[] { getIssueId(), getPagePattern(), _advertizerID, _conversionKey };
	}
}
