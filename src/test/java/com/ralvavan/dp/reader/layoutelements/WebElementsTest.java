package com.ralvavan.dp.reader.layoutelements;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.ralvavan.dp.reader.ReaderTouches;
import com.ralvavan.dp.reader.layoutelements.text.LEText;
import com.ralvavan.dp.reader.layoutelements.webview.LETextResizable;
import com.ralvavan.dp.reader.layoutelements.webview.LEWebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileWriter;
import java.io.Writer;

/**
 * Text and web content of a page, as the reader shows it: text, web views, resizable text.
 */
@RunWith(RobolectricTestRunner.class)
public class WebElementsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private ElementsFixture fixture;

    @Before
    public void open() throws Exception {
        new File(this.folder.getRoot(), "web").mkdirs();
        try (Writer writer = new FileWriter(new File(this.folder.getRoot(), "web/index.html"))) {
            writer.write("<html><body>Hello</body></html>");
        }
        this.fixture = new ElementsFixture(this.folder.getRoot(),
                "<LEText id=\"txt\" x=\"0\" y=\"0\" width=\"1\" height=\"0.2\" contentText=\"The tides follow the moon.\" brutContent=\"The tides\""
                        + " HTMLContentWithStyle=\"--afdpaddviewport--&lt;body style='--afdpbodystyle--'&gt;--afdpbodytext--&lt;/body&gt;\"/>"
                        + "<LEActionFrame id=\"low\" x=\"0\" y=\"0.2\" width=\"0.3\" height=\"0.1\" color=\"#00000000\"><actions name=\"Click\">"
                        + "<action name=\"setText\" contentId=\"txt\"><actionData text=\"Low tide\"/></action></actions></LEActionFrame>"
                        + "<LEWebView id=\"web\" x=\"0\" y=\"0.3\" width=\"0.5\" height=\"0.45\" fileSource=\"web\"/>"
                        + "<LEWebView id=\"alt\" x=\"0.5\" y=\"0.3\" width=\"0.5\" height=\"0.45\" fileSource=\"web\">"
                        + "<alternateImageDescription fileSource=\"img/green.png\"/></LEWebView>"
                        + "<LETextResizable id=\"rtxt\" x=\"0\" y=\"0.8\" width=\"0.6\" height=\"0.2\" fileSource=\"web\" channel=\"2\" persistent=\"true\"/>"
                        + "<LEActionFrame id=\"plus\" x=\"0.7\" y=\"0.8\" width=\"0.3\" height=\"0.2\" color=\"#00000000\"><actions name=\"Click\">"
                        + "<action name=\"zoomInText\" contentId=\"rtxt\"><actionData typeId=\"action.zoomInText\"/></action></actions></LEActionFrame>");
    }

    private static WebView webViewOf(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = webViewOf(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @After
    public void drain() throws Exception {
        ElementsFixture.drain();
    }

    /** The text shows its content; a tap on a frame whose action sets its text shows the new text. */
    @Test
    public void textShowsItsContentAndTakesANewOne() throws Exception {
        final LEText text = this.fixture.shown("txt");
        assertTrue(shadowOf(webViewOf(text)).getLastLoadDataWithBaseURL().data.contains("The tides follow the moon."));

        float[] low = ReaderTouches.at(this.fixture.shown("low"), 0.5, 0.5);
        ReaderTouches.tap(this.fixture.reader, low[0], low[1]);
        ElementsFixture.settle(() -> shadowOf(webViewOf(text)).getLastLoadDataWithBaseURL().data.contains("Low tide"));

        assertTrue(shadowOf(webViewOf(text)).getLastLoadDataWithBaseURL().data.contains("Low tide"));
    }

    /** The web view opens its package; a tel: link of the page opens the dialer. */
    @Test
    public void webViewOpensItsPackageAndDialsTelLinks() {
        LEWebView web = this.fixture.shown("web");
        WebView view = webViewOf(web);
        assertEquals("file://" + new File(this.folder.getRoot(), "web/index.html").getPath(), shadowOf(view).getLastLoadedUrl());

        // the page's link, as the web view hands it to its client
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "tel:0123");

        Intent dial = shadowOf(this.fixture.reader).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
    }

    /** A page that fails to load gives way to the alternate image, over the whole element. */
    @Test
    public void pageErrorShowsTheAlternateImage() throws Exception {
        LEWebView web = this.fixture.shown("alt");
        WebView view = webViewOf(web);

        // the web view reports the failure to its client
        shadowOf(view).getWebViewClient().onReceivedError(view, WebViewClient.ERROR_HOST_LOOKUP, "no host", "http://example.org");
        ImageView alternate = (ImageView) web.getChildAt(1);
        ElementsFixture.settle(() -> view.getVisibility() == View.INVISIBLE && alternate.getDrawable() != null);

        assertEquals(View.VISIBLE, alternate.getVisibility());
        assertEquals(web.getWidth(), alternate.getWidth());
        assertEquals(web.getHeight(), alternate.getHeight());
        assertEquals(20, alternate.getDrawable().getIntrinsicWidth());
    }

    /** A tap on the plus frame enlarges the resizable text and keeps its scale on its channel. */
    @Test
    public void zoomInTextEnlargesTheTextAndKeepsItsScaleOnItsChannel() {
        LETextResizable text = this.fixture.shown("rtxt");
        float[] plus = ReaderTouches.at(this.fixture.shown("plus"), 0.5, 0.5);
        ReaderTouches.tap(this.fixture.reader, plus[0], plus[1]);

        // the page's script was called with setSize(1.1) before the action was handed on to the page
        assertEquals(1.1f, text.textScale, 0.001f);
        assertEquals(1.1f, LayoutElementValues.getInstance().getLayoutElementValue(text.channelPrefix + 2, "scale", 0f), 0.001f);
    }
}
