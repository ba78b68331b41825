package com.ralvavan.dp.reader.model.stats;

/**
 * Settings of Google Analytics: the account events are sent to.
 */
public class GoogleStatSettings extends StatSettings
{
	private static final long serialVersionUID = 1L;

	private String _accountID;

	public String getAccountID()
	{
		return _accountID;
	}

	public void setAccountID(String accountID)
	{
		_accountID = accountID;
	}

	@Override
	protected Object[] values()
	{
		// The base values come first. A different account makes the settings unequal.
		return new Object[] { getIssueId(), getPagePattern(), _accountID };
	}
}
