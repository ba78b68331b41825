package com.ralvavan.dp.reader.model;

import java.io.Serializable;

/**
 * The kiosk issue a document belongs to, handed to the reader in its options (the kiosk's issue is
 * one).
 */
public interface IssueData extends Serializable
{
	/**
	 * ReaderSettings keeps an IssueData in a serialized field, which is why the interface is
	 * Serializable.
	 */
	String getIssueId();
}
