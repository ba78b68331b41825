package com.ralvavan.dp.reader.model;

import java.io.Serializable;

/**
 * The kiosk user reading a document, handed to the reader in its options.
 */
public class UserData implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String _cryptedLogin;

	public UserData(String cryptedLogin)
	{
		_cryptedLogin = cryptedLogin;
	}

	public String getCryptedLogin()
	{
		return _cryptedLogin;
	}
}
