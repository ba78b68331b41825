/*
 * Performs one blocking HTTP GET or form-encoded POST through HttpURLConnection and records the
 * outcome in fields instead of throwing. connect first calls initHttpConnection, which opens the
 * connection and, for POST, writes the body; the response is read only if that step set no error
 * code. Afterwards isSuccess, getError, getResponseResult and getHttpResponseCode report the
 * result. init resets every result field except the response code.
 */
package com.ralvavan.utils.web;

import org.apache.commons.io.IOUtils;

import com.ralvavan.utils.web.AsyncHTTPRequest.HTTPRequestMethodType;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;

public class HTTPRequest {
    
    /**
     * Applied only as the connect timeout, in milliseconds.
     */
    protected static final int REQUEST_TIME_OUT = 20000; // 20 Seconds.
    
    /**
     * Codes stored in _error; every failure code is negative, and NO_ERROR means no failure was
     * recorded, not that a 200 arrived.
     */
    public static final int NO_ERROR = 0;
    // All good
    
    public static final int ERROR_UNKNOW = -1;
    // We have a bad response. Ie: Not 200
    
    public static final int ERROR_PARAMETER_POST = -2;
    
    public static final int ERROR_MALFORMED_URL = -3;
    
    public static final int ERROR_OPEN_CONNECTION = -4;

    public static final int ERROR_CONNECTION = -5;

    public static final int ERROR_TIMEOUT = -6;

    protected String _url;
    protected HashMap<String, String> _args;
    protected HTTPRequestMethodType _methodType;
    
    protected HttpURLConnection _connection;
    
    protected String _responseString;
    protected boolean _isSuccess;
    protected int _error;

    private String _requestData;
    private int _responseCode;

    /**
     * Leaves _methodType null, which connect treats as GET because it is not POST.
     */
    public HTTPRequest(String url) {
        super();
        _url = url;
        init();
    }
    
    public HTTPRequest(String url, HTTPRequestMethodType methodType, HashMap<String, String> args) {
        super();
        _url = url;
        _methodType = methodType;
        _args = args;
        init();
    }
    
    /**
     * Creating an empty map when none was given lets the POST body loop run without a null check;
     * an empty map yields an empty body.
     */
    public void init() {
        _responseString = null;
        _connection = null;
        _isSuccess = false;
        _error = NO_ERROR;
        _requestData = "";
        if (_args == null)
            _args = new HashMap<String, String>();
    }
    
    /**
     * Success and error are reset first, so the same object can be connected again.
     */
    public void connect() {
        InputStream is = null;
        _isSuccess = false;
        _error = NO_ERROR;
        
        initHttpConnection();
        
        if(_error==NO_ERROR) {
            try {
                // GET opens the response stream before reading the status, POST after it. With an
                // error status, getInputStream throws an IOException, which ends as
                // ERROR_CONNECTION rather than ERROR_UNKNOW.
                if (_methodType != HTTPRequestMethodType.POST) {
                    // The HTTP Connection is clean.
                    is = _connection.getInputStream();
                }
                _responseCode = _connection.getResponseCode();
                if (_methodType == HTTPRequestMethodType.POST) {
                    // Check the connection status.
                    is = _connection.getInputStream();
                }
                // If the responce is 200 and we were able to get the stream, call getStringFromStream()
                // to parse the stream to a string to be UTF-8 readable.
                if (_responseCode == HttpURLConnection.HTTP_OK) {
                    // Only status 200 counts as success; the whole body is read into memory as
                    // UTF-8.
                    _responseString = getStringFromStream(new BufferedInputStream(is));
                    _isSuccess = true;
                } else
                    _error = ERROR_UNKNOW;
                
                _connection.disconnect();
            } catch (SocketTimeoutException e) {
                // SocketTimeoutException is a subclass of IOException, so its catch has to come
                // first to keep the separate code.
                _error = ERROR_TIMEOUT;
            } catch (IOException ioEx) {
                _error = ERROR_CONNECTION;
            } catch (Exception e) {
                _error = ERROR_CONNECTION;
            }
        }
    }
    
    /**
     * Failures here only set _error; connect then skips reading the response.
     */
    protected void initHttpConnection() {

        try {
            URL url = new URL(_url);
            
            _connection = (HttpURLConnection) url.openConnection();
            _connection.setConnectTimeout(REQUEST_TIME_OUT);

            if (_methodType == HTTPRequestMethodType.POST) {

                _connection.setRequestMethod("POST");
                _connection.setDoOutput(true);
                
                // Add the post parameter through a OutStream.
                OutputStream out = null;
                try {
                    out = _connection.getOutputStream();
                    StringBuilder params = new StringBuilder();
                    
                    Iterator<String> keys = _args.keySet().iterator();
                    String key = null;
                    while(keys.hasNext()) {
                        key = keys.next();

                        // Every pair gets a leading '&' and is appended URL-encoded in UTF-8, in
                        // HashMap iteration order: {a=1 2} gives "&a=1+2".
                        params.append("&").append(URLEncoder.encode(key, "UTF-8")).append("=")
                                .append(URLEncoder.encode(String.valueOf(_args.get(key)), "UTF-8"));
                    }
                    
                   // Keeps the exact body for getRequestData; it stays empty for GET.
                   _requestData = params.toString();
                    
                    // getBytes uses the platform charset, which is harmless here because
                    // URL-encoded text is ASCII.
                    out.write(params.toString().getBytes());
                } catch (SocketTimeoutException e) {
                    _error = ERROR_TIMEOUT;
                } catch (IOException ioErrPost) {
                    _error = ERROR_PARAMETER_POST;
                } finally {
                    if(out != null) {
                        try {
                            out.flush();
                            out.close();
                        } catch (Exception e) {
                            // A failure while flushing or closing overwrites any earlier code with
                            // ERROR_PARAMETER_POST.
                            _error = ERROR_PARAMETER_POST;
                        }
                    }
                }
                
            } else
                _connection.setRequestMethod("GET");
            
        } catch (MalformedURLException urlEx) {
            _error = ERROR_MALFORMED_URL;
        } catch (IOException ioErrConn) {
            _error = ERROR_OPEN_CONNECTION;
        } catch (Exception e) {
            _error = ERROR_OPEN_CONNECTION;
        }
        
    }
    
    public boolean isSuccess(){
        return _isSuccess;
    }
    
    /**
     * If an error occurred during the request, _isSuccess will be false and error code is set to.
     * @return error code. (it's an int).
     */
    public int getError() {
        return _error;
    }
    
    private static String getStringFromStream(InputStream is) throws IOException {
        return (is != null ? IOUtils.toString(is, "UTF-8") : null);
    }

    public String getResponseResult() {
        return _responseString;
    }

    public String getRequestData() {
        return _requestData;
    }
    
    public String getURL() {
        return _url;
    }
    
    /**
     * The initial "POST" is returned when no case matches.
     */
    public String getMethod() {
        String type = "POST";
        switch (_methodType) {
            case GET:
                type = "GET";
                break;
            case POST:
                type = "POST";
                break;
        }
         
        return type;
    }
    
    public HttpURLConnection getURLConnection(){
        return _connection;
    }
    
    /**
     * 0 until connect has read a status; init does not reset it, so a reused object keeps the last
     * status.
     */
    public int getHttpResponseCode(){
        return _responseCode;
    }
}
