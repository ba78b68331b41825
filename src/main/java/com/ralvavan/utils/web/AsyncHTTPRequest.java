package com.ralvavan.utils.web;

/**
 * HTTP requests of the SDK.
 */
public abstract class AsyncHTTPRequest
{
    /**
     * The HTTP method of a request.
     */
    public enum HTTPRequestMethodType
    {
        /**
         * A request is either GET or POST; no other method is listed.
         */
        GET, POST
    }
}
