package com.ralvavan.dp.reader.layoutelements.map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.ralvavan.dp.reader.ReaderPrivateActivity;
import com.ralvavan.dp.reader.ReaderTouches;
import com.ralvavan.dp.reader.layoutelements.ElementsFixture;
import com.ralvavan.dp.reader.model.layoutelements.map.LEMapDescription;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

/**
 * A map element on Google Maps (the Play services stand-in): start position, markers, toolbar and full screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapElementTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private LEMap map;

    private ReaderPrivateActivity reader;

    @Before
    public void open() throws Exception {
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(playServices);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(RuntimeEnvironment.getApplication().getPackageName()
                + ".permission.MAPS_RECEIVE", "com.google.android.providers.gsf.permission.READ_GSERVICES");
        ConfigurationInfo gles2 = new ConfigurationInfo();
        gles2.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setDeviceConfigurationInfo(gles2);
        ElementsFixture fixture = new ElementsFixture(this.folder.getRoot(),
                "<LEMap id=\"m\" x=\"0\" y=\"0\" width=\"1\" height=\"1\" mapType=\"STANDARD\">"
                + "<startPosition zoom=\"10\"><latLng latitude=\"48.85\" longitude=\"2.35\"/></startPosition>"
                + "<annotation title=\"Paris\" pinColor=\"GREEN\"><latLng latitude=\"48.85\" longitude=\"2.35\"/></annotation>"
                + "<toolBarItem value=\"GO_TO_ORIGIN\"/><toolBarItem value=\"SATELLITE\"/></LEMap>");
        this.map = fixture.shown("m");
        this.reader = fixture.reader;
    }

    private void tap(View view) {
        float[] point = ReaderTouches.at(view, 0.5, 0.5);
        ReaderTouches.tap(this.reader, point[0], point[1]);
    }

    private static void tapInPopup(PopupWindow popup, View view) {
        float[] point = ReaderTouches.at(view, 0.5, 0.5);
        ReaderTouches.tap(popup.getContentView().getRootView(), point[0], point[1]);
    }

    @After
    public void drain() throws Exception {
        ElementsFixture.drain();
    }

    private int pixel(float fx, float fy) {
        View view = this.map.mapView.getView();
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap.getPixel((int) (fx * view.getWidth()), (int) (fy * view.getHeight()));
    }

    /** The map opens at its start position with its pin; the toolbar switches to satellite and goes back to the origin. */
    @Test
    public void mapShowsStartAndToolbarActs() {
        CameraPosition start = this.map.getCameraPosition();
        assertEquals(48.85, start.latitude, 1e-6);
        assertEquals(10f, start.zoom, 0f);
        assertEquals(Color.HSVToColor(new float[] { 120f, 1f, 0.9f }), pixel(0.5f, 0.5f));
        assertEquals(Color.rgb(230, 228, 220), pixel(0.1f, 0.1f));

        tap(this.map.getChildAt(1));
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ViewGroup toolBar = (ViewGroup) ((ViewGroup) ((ViewGroup) popup.getContentView()).getChildAt(1)).getChildAt(0);
        // each item of the toolbar gets its share of the bar
        assertEquals(toolBar.getChildAt(0).getWidth(), toolBar.getChildAt(1).getWidth(), 1);
        tapInPopup(popup, toolBar.getChildAt(1));
        assertEquals(Color.rgb(40, 60, 40), pixel(0.1f, 0.1f));

        this.map.mapView.moveCamera(0, 0, 3);
        tap(this.map.getChildAt(1));
        popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        toolBar = (ViewGroup) ((ViewGroup) ((ViewGroup) popup.getContentView()).getChildAt(1)).getChildAt(0);
        tapInPopup(popup, toolBar.getChildAt(0));
        assertEquals(48.85, this.map.getCameraPosition().latitude, 1e-6);
    }

    /** The full-screen button opens the full-screen map (request 6000) with the description and the camera. */
    @Test
    public void fullScreenButtonOpensActivity() {
        tap(this.map.getChildAt(2));
        ShadowActivity.IntentForResult started = shadowOf(this.reader).getNextStartedActivityForResult();
        assertEquals(LEMapFullScreenActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(6000, started.requestCode);
        assertEquals("m", ((LEMapDescription) started.intent.getSerializableExtra(LEMapFullScreenActivity.EXTRA_DESCRIPTION)).getID());
        assertEquals(2.35, ((CameraPosition) started.intent.getSerializableExtra(LEMapFullScreenActivity.EXTRA_CAMERA_POSITION)).longitude, 1e-6);
    }
}
