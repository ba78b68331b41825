package com.ralvavan.dp.reader.layoutelements;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.ralvavan.dp.reader.engine.GestureHandler.GestureType;
import com.ralvavan.dp.reader.layoutelements.text.LEText;
import com.ralvavan.dp.reader.layoutelements.webview.LETextResizable;
import com.ralvavan.dp.reader.layoutelements.webview.LEWebView;
import com.ralvavan.dp.reader.model.actions.AveGenAction;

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
                        + "<LEWebView id=\"web\" x=\"0\" y=\"0.3\" width=\"1\" height=\"0.5\" fileSource=\"web\"/>"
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

    @Test
    public void textShowsItsContentAndTakesANewOne() throws Exception {
        final LEText text = this.fixture.shown("txt");
        assertTrue(shadowOf(webViewOf(text)).getLastLoadDataWithBaseURL().data.contains("The tides follow the moon."));

        AveGenAction setText = new AveGenAction("setText");
        setText.setActionXml("<action name=\"setText\"><actionData text=\"Low tide\"/></action>");
        text.performGenAction(null, setText);
        ElementsFixture.settle(() -> shadowOf(webViewOf(text)).getLastLoadData() != null);

        assertTrue(shadowOf(webViewOf(text)).getLastLoadData().data.contains("Low tide"));
    }

    @Test
    public void webViewOpensItsPackageAndDialsTelLinks() {
        LEWebView web = this.fixture.shown("web");
        WebView view = webViewOf(web);
        assertEquals("file://" + new File(this.folder.getRoot(), "web/index.html").getPath(), shadowOf(view).getLastLoadedUrl());

        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "tel:0123");

        Intent dial = shadowOf(this.fixture.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
    }

    @Test
    public void zoomInTextEnlargesTheTextAndKeepsItsScaleOnItsChannel() {
        LETextResizable text = this.fixture.shown("rtxt");
        LayoutElement<?> plus = this.fixture.shown("plus");
        plus.getEventWellListener().beginGesture(GestureType.SingleTapUpConfirmed, null, ElementsFixture.at(plus, 0.5, 0.5));

        assertEquals("setSize(1.1)", shadowOf((WebView) text.getChildAt(0)).getLastEvaluatedJavascript());
        assertEquals(1.1f, LayoutElementValues.getInstance().getLayoutElementValue(text.channelPrefix + 2, "scale", 0f), 0.001f);
    }
}
