package com.ralvavan.dp.connection.error;

import android.content.Context;

import com.ralvavan.dp.connection.error.ConnectionError.ConnectionErrorType;

/**
 * Builds {@link ConnectionError}s from an error type or from the error part of a server answer.
 */
public class ConnectionErrorFactory
{
    private static ConnectionErrorFactory instance;

    /**
     * The context is not used, and the instance is created lazily on first call.
     */
    public static ConnectionErrorFactory getInstance(Context context)
    {
        if (instance == null)
        {
            instance = new ConnectionErrorFactory();
        }
        return instance;
    }

    public ConnectionError getError(ConnectionErrorType type)
    {
        // The message is the constant name, e.g. "SessionError".
        return new ConnectionError(type, type.name());
    }

    /**
     * @param type the type name given by the server; an unknown name gives ServerError
     */
    public ConnectionError getError(String type, String message)
    {
        ConnectionErrorType errorType = ConnectionErrorType.ServerError;
        // Match is exact and case-sensitive. A missing server type arrives as the string "null"
        // and so gives ServerError.
        for (ConnectionErrorType value : ConnectionErrorType.values())
        {
            if (value.name().equals(type))
            {
                errorType = value;
            }
        }
        return new ConnectionError(errorType, message);
    }
}
