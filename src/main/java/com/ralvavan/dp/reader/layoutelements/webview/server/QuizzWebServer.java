package com.ralvavan.dp.reader.layoutelements.webview.server;

import android.content.Context;

import com.ralvavan.utils.web.server.QuizzWebServerControllerListener;
import com.ralvavan.utils.web.server.WebServerControllerListener;

import java.util.HashMap;
import java.util.Map;

import fi.iki.elonen.NanoHTTPD;

/**
 * Local server (127.0.0.1 only) that the quiz pages of a web view send their statements to; each
 * request's parameters, with the learner's connection data, go to the app's listener, unless it
 * comes from a page of another origin.
 */
public class QuizzWebServer extends NanoHTTPD {

    /** The port the quiz pages reach the server on. */
    public static final int PORT = 39080;

    private static WebServerControllerListener listener;

    public String endPoint;

    public String userName;

    public String password;

    public QuizzWebServer(Context context) {
        super("127.0.0.1", PORT);
    }

    public static void setWebServerControllerListener(WebServerControllerListener webServerControllerListener) {
        listener = webServerControllerListener;
    }

    @Override
    public Response serve(IHTTPSession session) {
        // The quiz pages are files opened in the web view, whose requests carry no origin or a
        // file one; a request from a page of any other origin is refused.
        String origin = session.getHeaders().get("origin");
        if (origin != null && !"null".equals(origin) && !origin.startsWith("file:")) {
            return newFixedLengthResponse(Response.Status.FORBIDDEN, MIME_PLAINTEXT, "Forbidden");
        }
        Map<String, String> body = new HashMap<String, String>();
        try {
            session.parseBody(body);
        } catch (Exception e) {
            return newFixedLengthResponse(Response.Status.BAD_REQUEST, MIME_PLAINTEXT, "Bad request");
        }
        Map<String, String> datas = new HashMap<String, String>(session.getParms());
        if (body.containsKey("postData")) {
            datas.put("EDUCATION_DATAMAP_STATEMENT", body.get("postData"));
        }
        datas.put("EDUCATION_DATAMAP_ENDPOINT", this.endPoint);
        datas.put("EDUCATION_DATAMAP_USERNAME", this.userName);
        datas.put("EDUCATION_DATAMAP_PASSWORD", this.password);
        if (listener instanceof QuizzWebServerControllerListener) {
            ((QuizzWebServerControllerListener) listener).onRequestReceived(datas);
        }
        Response response = newFixedLengthResponse(Response.Status.OK, MIME_PLAINTEXT, "OK");
        response.addHeader("Access-Control-Allow-Origin", "*");
        return response;
    }
}
