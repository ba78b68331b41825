package com.ralvavan.stubs.stats;

import fi.iki.elonen.NanoHTTPD;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * A stand-in for the project's own stats service, which is not here. It listens on 127.0.0.1 and
 * keeps what it receives: each GET /stats request's "data" parameter (Base64 of a UTF-8 JSON
 * event), decoded, with every other parameter. Point the code at it with
 * ConnectionHelper.setServerURL(getURL()). Start it with:
 * {@code java com.ralvavan.stubs.stats.StatsServerStandIn [port]}.
 */
public class StatsServerStandIn extends NanoHTTPD
{
    /** One request received. */
    public static final class Received
    {
        /** The decoded "data" parameter: the event's JSON text. */
        public final String data;

        /** All the request's parameters, as sent. */
        public final Map<String, String> parameters;

        Received(String data, Map<String, String> parameters)
        {
            this.data = data;
            this.parameters = parameters;
        }
    }

    private final List<Received> received = Collections.synchronizedList(new ArrayList<Received>());

    /**
     * @param port 0 for any free port
     */
    public StatsServerStandIn(int port)
    {
        super("127.0.0.1", port);
    }

    public static void main(String[] args) throws IOException
    {
        StatsServerStandIn server = new StatsServerStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 8643);
        server.start(NanoHTTPD.SOCKET_READ_TIMEOUT, false);
        System.out.println("Stats service stand-in on " + server.getURL());
        System.in.read();
        server.stop();
    }

    /**
     * @return the URL of the server, ending with "/"
     */
    public String getURL()
    {
        return "http://127.0.0.1:" + getListeningPort() + "/";
    }

    /**
     * @return what was received so far, oldest first
     */
    public List<Received> getReceived()
    {
        synchronized (this.received)
        {
            return new ArrayList<Received>(this.received);
        }
    }

    @Override
    @SuppressWarnings("deprecation")
    public Response serve(IHTTPSession session)
    {
        if (!"/stats".equals(session.getUri()))
        {
            return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "no " + session.getUri());
        }
        Map<String, String> parameters = session.getParms();
        String data = parameters.get("data");
        if (data == null)
        {
            return newFixedLengthResponse(Response.Status.BAD_REQUEST, MIME_PLAINTEXT, "no data");
        }
        String json;
        try
        {
            json = new String(Base64.getDecoder().decode(data), StandardCharsets.UTF_8);
        }
        catch (IllegalArgumentException e)
        {
            return newFixedLengthResponse(Response.Status.BAD_REQUEST, MIME_PLAINTEXT, "data is not Base64");
        }
        this.received.add(new Received(json, parameters));
        System.out.println("Stats service stand-in received " + json);
        return newFixedLengthResponse(Response.Status.OK, "application/json", "{}");
    }
}
