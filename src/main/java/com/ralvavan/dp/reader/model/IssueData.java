package com.ralvavan.dp.reader.model;

import java.io.Serializable;

/**
 * The kiosk issue a document belongs to, handed to the reader in its options.
 */
public class IssueData implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String _issueId;

	public IssueData(String issueId)
	{
		_issueId = issueId;
	}

	public String getIssueId()
	{
		return _issueId;
	}
}
