package com.ralvavan.dp.reader.layoutelements.cameracapture;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.view.ViewGroup;

import com.ralvavan.dp.reader.ReaderPrivateActivity;
import com.ralvavan.dp.reader.ReaderTouches;
import com.ralvavan.dp.reader.engine.IReaderFactory;
import com.ralvavan.dp.reader.layoutelements.ElementsFixture;
import com.ralvavan.dp.reader.layoutelements.image.LEImage;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;

/**
 * Photo capture (action 832) on an image of the reader's page, on Robolectric's camera.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraCaptureTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void drain() throws Exception {
        ElementsFixture.drain();
    }

    /** The shape (width / height) of the picture the page's image shows, 0 while none. */
    private static float shownRatio(ReaderPrivateActivity reader) {
        LEImage image = (LEImage) reader.getReaderView().getCurrentLayoutContainer().getLayoutElements().get(0);
        Drawable picture = image.getKenBurnsImageView().getDrawable();
        return picture == null ? 0 : (float) picture.getIntrinsicWidth() / picture.getIntrinsicHeight();
    }

    @Test
    public void tappedImageTakesAPhotoCroppedToItsShape() throws Exception {
        new ElementsFixture(this.folder.getRoot(), "<LEImage id=\"img\" x=\"0\" y=\"0\" width=\"0.5\" height=\"0.25\" fileSource=\"img/red.png\">"
                + "<actions name=\"Click\"><action name=\"832\" contentID=\"self\"/></actions></LEImage>");
        ActivityController<ReaderPrivateActivity> reader = Robolectric.buildActivity(ReaderPrivateActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ReaderPrivateActivity.class)
                        .putExtra(IReaderFactory.READER_EXTRA_DOC_PATH, this.folder.getRoot().getPath())).setup();
        ElementsFixture.settle(() -> shownRatio(reader.get()) == 1);
        LEImage image = (LEImage) reader.get().getReaderView().getCurrentLayoutContainer().getLayoutElements().get(0);

        float[] point = ReaderTouches.at(image, 0.5, 0.5);
        ReaderTouches.tap(reader.get(), point[0], point[1]);
        Intent capture = shadowOf(reader.get()).getNextStartedActivity();
        assertEquals(2f, capture.getFloatExtra("LayoutElementVRatio", 0), 0.01f);
        reader.pause();

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        Activity camera = Robolectric.buildActivity(CameraCaptureActivity.class, capture).setup().get();
        CameraViewer viewer = (CameraViewer) ((ViewGroup) camera.findViewById(android.R.id.content)).getChildAt(0);
        // the system hands the preview its texture when it draws the window
        viewer.cameraView.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 100, 100);
        viewer.captureButton.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());

        reader.resume();
        ElementsFixture.settle(() -> shownRatio(reader.get()) == 2);
        assertEquals(2f, shownRatio(reader.get()), 0.01f);
    }
}
