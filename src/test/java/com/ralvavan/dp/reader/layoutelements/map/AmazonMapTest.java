package com.ralvavan.dp.reader.layoutelements.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ralvavan.dp.reader.ReaderTouches;
import com.ralvavan.dp.reader.layoutelements.ElementsFixture;
import com.ralvavan.dp.reader.model.layoutelements.map.LEMapDescription;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

/**
 * A map element without Play services: Amazon Maps, in full screen only.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AmazonMapTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void drain() throws Exception {
        ElementsFixture.drain();
    }

    /** The page prompts for full screen; its button opens the Amazon map at the start with its pin, and quitting closes it. */
    @Test
    public void pageOpensAmazonMapInFullScreen() throws Exception {
        ElementsFixture fixture = new ElementsFixture(this.folder.getRoot(),
                "<LEMap id=\"m\" x=\"0\" y=\"0\" width=\"1\" height=\"1\" mapType=\"STANDARD\">"
                + "<startPosition zoom=\"10\"><latLng latitude=\"48.85\" longitude=\"2.35\"/></startPosition>"
                + "<annotation title=\"Paris\" pinColor=\"GREEN\"><latLng latitude=\"48.85\" longitude=\"2.35\"/></annotation></LEMap>");
        LEMap map = fixture.shown("m");
        assertTrue(ElementsFixture.find(map, "Open the map in full screen"));

        // the page's only way to the map is its full-screen button, which must show
        ImageView button = (ImageView) ((ViewGroup) map.getChildAt(0)).getChildAt(0);
        assertNotNull(button.getDrawable());
        float[] point = ReaderTouches.at(button, 0.5, 0.5);
        ReaderTouches.tap(fixture.reader, point[0], point[1]);
        ShadowActivity.IntentForResult started = shadowOf(fixture.reader).getNextStartedActivityForResult();
        assertEquals(LEMapFullScreenAmazonActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(6000, started.requestCode);
        assertEquals("m", ((LEMapDescription) started.intent.getSerializableExtra(LEMapFullScreenActivity.EXTRA_DESCRIPTION)).getID());

        LEMapFullScreenAmazonActivity screen = Robolectric.buildActivity(LEMapFullScreenAmazonActivity.class, started.intent).setup().get();
        LEMap full = (LEMap) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(48.85, full.getCameraPosition().latitude, 1e-6);
        assertEquals(10f, full.getCameraPosition().zoom, 0f);
        View view = full.mapView.getView();
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        assertEquals(Color.rgb(40, 170, 60), bitmap.getPixel(view.getWidth() / 2, view.getHeight() / 2));

        full.getQuitFullScreenButton().performClick();
        assertTrue(screen.isFinishing());
    }
}
