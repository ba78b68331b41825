package com.ralvavan.dp.reader.model;

import java.io.Serializable;

/**
 * The kiosk user reading a document, handed to the reader in its options (the kiosk session's user
 * data is one).
 */
public interface UserData extends Serializable
{
	/**
	 * Serializable is inherited, so every field of an implementation must be serializable too.
	 */
	String getCryptedLogin();
}
