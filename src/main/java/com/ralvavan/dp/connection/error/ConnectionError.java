/*
 * Holds one request outcome as a type plus a message, both set once in the constructor and only
 * read afterwards. ConnectionHelper.request always hands a non-null instance, with NoError on
 * success.
 */
package com.ralvavan.dp.connection.error;

import java.io.Serializable;

/**
 * Result of a request to the store server or the store billing: NoError means success.
 */
public class ConnectionError implements Serializable
{
    private static final long serialVersionUID = 1L;

    public static enum ConnectionErrorType
    {
        NoError, NetworkError, ServerError, SessionError, AccountUnlinkedError, IssueNotFoundError, PurchaseNotPaidError,
        ConsumableAlreadyBoughtError, IssueAlreadyBoughtError
    }

    /**
     * No setter exists, so an instance never changes after construction.
     */
    private ConnectionErrorType _type;

    private String _message;

    public ConnectionError(ConnectionErrorType type, String message)
    {
        this._type = type;
        this._message = message;
    }

    public ConnectionErrorType getType()
    {
        return this._type;
    }

    public String getMessage()
    {
        return this._message;
    }

    @Override
    public String toString()
    {
        return "{ConnectionError type:" + this._type + " message:" + this._message + "}";
    }
}
