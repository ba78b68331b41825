package com.ralvavan.dp.reader.layoutelements;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ralvavan.dp.reader.ReaderTouches;
import com.ralvavan.dp.reader.gallery.fullscreen.LEImageListFullScreenActivity;
import com.ralvavan.dp.reader.layoutelements.imagescollection.LEImagesCollection;
import com.ralvavan.dp.reader.layoutelements.imagescollection.LEImagesCollectionFullScreenActivity;
import com.ralvavan.dp.reader.model.layoutelements.states.LEImageComparatorState;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/**
 * Full-screen views opened from a page: an images collection, an element and the gallery.
 */
@RunWith(RobolectricTestRunner.class)
public class FullScreenViewsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private ElementsFixture fixture;

    @Before
    public void open() throws Exception {
        this.fixture = new ElementsFixture(this.folder.getRoot(),
                "<LEImageCollection id=\"col\" x=\"0\" y=\"0\" width=\"0.5\" height=\"0.5\" fullScreen=\"true\">"
                        + "<LEImage id=\"i1\" x=\"0\" y=\"0\" width=\"1\" height=\"1\" fileSource=\"img/red.png\"/>"
                        + "<LEImage id=\"i2\" x=\"0\" y=\"0\" width=\"1\" height=\"1\" fileSource=\"img/green.png\"/></LEImageCollection>"
                        + "<LEImageComparator id=\"cmp\" x=\"0.5\" y=\"0\" width=\"0.5\" height=\"0.5\" fullScreenable=\"true\">"
                        + "<beforeImage image=\"img/red.png\"/><afterImage image=\"img/green.png\"/></LEImageComparator>"
                        + "<LEActionFrame id=\"gal\" x=\"0.5\" y=\"0.5\" width=\"0.5\" height=\"0.5\"><actions name=\"Click\">"
                        + "<action name=\"showGallery\" mode=\"1\" imageStarter=\"1\"/></actions></LEActionFrame>"
                        + "<gallery><image src=\"img/red.png\"/><image src=\"img/green.png\"/></gallery>");
    }

    @After
    public void drain() throws Exception {
        ElementsFixture.drain();
    }

    /** A tap (or a double tap) on the element through the reader's window, then the activity that it started. */
    private Intent touch(String id, boolean twice) {
        float[] point = ReaderTouches.at(this.fixture.shown(id), 0.5, 0.5);
        if (twice) {
            ReaderTouches.doubleTap(this.fixture.reader, point[0], point[1]);
        } else {
            ReaderTouches.tap(this.fixture.reader, point[0], point[1]);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return shadowOf(this.fixture.reader).getNextStartedActivity();
    }

    /** The first view inside the view set as the activity's content. */
    private static View content(Activity activity) {
        return ((ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
    }

    @Test
    public void imagesCollectionOpensFullScreenAtItsCurrentImage() {
        float[] from = ReaderTouches.at(this.fixture.shown("col"), 0.8, 0.5);
        float[] to = ReaderTouches.at(this.fixture.shown("col"), 0.2, 0.5);
        ReaderTouches.drag(this.fixture.reader, from[0], from[1], to[0], to[1], 150);
        Intent intent = touch("col", true);

        ActivityController<LEImagesCollectionFullScreenActivity> controller = Robolectric
                .buildActivity(LEImagesCollectionFullScreenActivity.class, intent).setup();
        ElementsFixture.idle();
        LEImagesCollection shown = (LEImagesCollection) content(controller.get());
        assertEquals("i2", shown.getCurrentLEImageDescription().getID());
        controller.pause().stop().destroy();
    }

    @Test
    public void elementOpensFullScreenAndHandsBackItsStateOnADoubleTap() throws Exception {
        Intent intent = touch("cmp", true);
        ActivityController<FullscreenLEActivity> controller = Robolectric.buildActivity(FullscreenLEActivity.class, intent).setup();
        final LayoutElement<?> shown = (LayoutElement<?>) content(controller.get());
        float[] left = ReaderTouches.at(shown, 0.25, 0.5);
        ElementsFixture.settle(() -> {
            ReaderTouches.tap(controller.get(), left[0], left[1]);
            return ((LEImageComparatorState) shown.saveInstanceState()).getCursorPosition() < 3000;
        });

        float[] middle = ReaderTouches.at(shown, 0.5, 0.5);
        ReaderTouches.doubleTap(controller.get(), middle[0], middle[1]);

        assertTrue(controller.get().isFinishing());
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.VISIBLE, this.fixture.shown("cmp").getVisibility());
        assertEquals(2500, ((LEImageComparatorState) this.fixture.shown("cmp").saveInstanceState()).getCursorPosition(), 100);
    }

    @Test
    public void galleryActionShowsItsImageFullScreen() {
        Intent intent = touch("gal", false);

        ActivityController<LEImageListFullScreenActivity> controller = Robolectric.buildActivity(LEImageListFullScreenActivity.class, intent).setup();
        ImageView image = (ImageView) ((ViewGroup) controller.get().findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(Color.GREEN, ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(0, 0));
        controller.pause().stop().destroy();
    }
}
