package com.ralvavan.dp.reader.layoutelements.webview.server;

import static org.junit.Assert.assertEquals;

import com.ralvavan.utils.web.server.QuizzWebServerControllerListener;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A quiz page posts its statements to the local quiz server; the app's listener gets each one
 * with the learner's connection data.
 */
@RunWith(RobolectricTestRunner.class)
public class QuizzWebServerTest {

    private QuizzWebServer server;

    @After
    public void stop() {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void statementReachesTheListenerWithTheConnectionData() throws Exception {
        final List<Map> received = new ArrayList<Map>();
        QuizzWebServer.setWebServerControllerListener(new QuizzWebServerControllerListener() {
            @Override
            public void onRequestReceived(Map datas) {
                received.add(datas);
            }
        });
        server = new QuizzWebServer(RuntimeEnvironment.getApplication());
        server.endPoint = "https://lrs.example/xapi";
        server.userName = "reader";
        server.password = "secret";
        server.start();

        HttpURLConnection connection = (HttpURLConnection) new URL(
                "http://127.0.0.1:" + QuizzWebServer.PORT + "/statements?verb=answered").openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        OutputStream out = connection.getOutputStream();
        out.write("{\"score\":3}".getBytes("UTF-8"));
        out.close();

        assertEquals(200, connection.getResponseCode());
        assertEquals(1, received.size());
        assertEquals("answered", received.get(0).get("verb"));
        assertEquals("https://lrs.example/xapi", received.get(0).get("EDUCATION_DATAMAP_ENDPOINT"));
        assertEquals("{\"score\":3}", received.get(0).get("EDUCATION_DATAMAP_STATEMENT"));
    }
}
