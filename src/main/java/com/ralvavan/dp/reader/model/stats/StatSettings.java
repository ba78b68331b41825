package com.ralvavan.dp.reader.model.stats;

import java.io.Serializable;

/**
 * Settings of a stats service: the issue the events are about and the pattern that page names are
 * built from. Settings with equal values are equal, so an operation can keep its client while
 * they do not change.
 */
public class StatSettings implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String _issueId;
	private String _pagePattern;

	public String getIssueId()
	{
		return _issueId;
	}

	public void setIssueId(String issueId)
	{
		_issueId = issueId;
	}

	public String getPagePattern()
	{
		return _pagePattern;
	}

	public void setPagePattern(String pagePattern)
	{
		_pagePattern = pagePattern;
	}

	/** The values that make two settings equal, in order. */
	protected Object[] values()
	{
		// Overrides start with these two values and then add their own fields.
		return new Object[] { _issueId, _pagePattern };
	}

	@Override
	public boolean equals(Object other)
	{
		// The exact class must match, so settings of two services with the same base values are
		// never equal. Arrays.equals accepts null fields.
		return other != null && other.getClass() == getClass()
				&& java.util.Arrays.equals(values(), ((StatSettings) other).values());
	}

	@Override
	public int hashCode()
	{
		// Built from the same values as equals, so equal settings always share a hash code.
		return java.util.Arrays.hashCode(values());
	}
}
