/*
 * Holds the notification name and parameter of a broadcast action. The constructor passes the
 * broadcast type constant to the base description, and both strings start null until their setters
 * run.
 */
package com.ralvavan.dp.reader.model.actions;

/**
 * Sends a broadcast to the hosting app with a notification name and parameter.
 */
public class AveActionBroadcastNotification extends AveActionDescription
{
	private static final long	serialVersionUID	= 1L;

	private String	_notificationName;
	/**
	 * Null until setParameter is called, so a broadcast built without it carries no parameter.
	 */
	private String	_parameter;

	public AveActionBroadcastNotification()
	{
		super(ACTION_TYPE_BROADCAST_NOTIFICATION);
	}

	public String getNotificationName()
	{
		return _notificationName;
	}

	public void setNotificationName(String notificationName)
	{
		_notificationName = notificationName;
	}

	public String getParameter()
	{
		return _parameter;
	}

	public void setParameter(String parameter)
	{
		_parameter = parameter;
	}
}
