/*
 * Holds the subject, body and recipient lists of a mail action. The constructor passes the
 * send-mail type constant to the base description.
 */
package com.ralvavan.dp.reader.model.actions;

import java.util.ArrayList;
import java.util.List;

/**
 * Writes a mail in the device's mail app.
 */
public class AveActionSendMail extends AveActionDescription
{
	private static final long	serialVersionUID	= 1L;

	private String	_subject;
	private String	_body;
	/**
	 * The three recipient lists start empty and have no setters. Callers fill them through the
	 * lists the getters return, because those are the fields themselves.
	 */
	private List<String>	_to = new ArrayList<String>();
	private List<String>	_cc = new ArrayList<String>();
	private List<String>	_bcc = new ArrayList<String>();

	public AveActionSendMail()
	{
		super(ACTION_TYPE_SENDMAIL);
	}

	public String getSubject()
	{
		return _subject;
	}

	public void setSubject(String subject)
	{
		_subject = subject;
	}

	public String getBody()
	{
		return _body;
	}

	public void setBody(String body)
	{
		_body = body;
	}

	public List<String> getTo()
	{
		return _to;
	}

	public List<String> getCC()
	{
		return _cc;
	}

	public List<String> getBCC()
	{
		return _bcc;
	}
}
