package com.ralvavan.dp.reader.layoutelements;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.ralvavan.dp.reader.ReaderPrivateActivity;
import com.ralvavan.dp.reader.ReaderTouches;
import com.ralvavan.dp.reader.layoutelements.image.LEImage;
import com.ralvavan.dp.reader.layoutelements.imagescollection.ImagesCollectionItem;
import com.ralvavan.dp.reader.layoutelements.imagescollection.LEImagesCollection;
import com.ralvavan.dp.reader.layoutelements.sound.LESound;
import com.ralvavan.dp.reader.layoutelements.webview.LEWebViewFullScreenActivity;
import com.ralvavan.dp.reader.storage.StorageManager;
import com.ralvavan.utils.widgets.KenBurnsImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

/**
 * Pictures and sound of a page, as the reader shows them: images and Ken Burns, image collections and slideshows,
 * animated images, sound with recording.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaElementsTest {

    private static final String IMAGES = "<LEImage id=\"i1\" x=\"0\" y=\"0\" width=\"1\" height=\"1\" fileSource=\"img/red.png\"/>"
            + "<LEImage id=\"i2\" x=\"0\" y=\"0\" width=\"1\" height=\"1\" fileSource=\"img/green.png\"/>";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private ElementsFixture fixture;

    @Before
    public void open() throws Exception {
        this.fixture = new ElementsFixture(this.folder.getRoot(), "<LEImage id=\"img\" x=\"0\" y=\"0\" width=\"0.3\" height=\"0.3\" fileSource=\"img/red.png\">"
                + "<actions name=\"Click\"><action name=\"goToWeb\" url=\"http://example.org/image\"/></actions></LEImage>"
                + "<LEImageCollection id=\"show\" x=\"0.35\" y=\"0\" width=\"0.3\" height=\"0.3\" slideshowAutomatic=\"true\""
                + " slideshowImageMsDuration=\"5000\">" + IMAGES + "</LEImageCollection>"
                + "<LEAnimatedImage id=\"anim\" x=\"0.7\" y=\"0\" width=\"0.3\" height=\"0.3\" fileSource=\"anim\" autoPlay=\"true\" loop=\"true\" animationFrameRate=\"10\"/>"
                + "<LESound id=\"snd\" x=\"0\" y=\"0.35\" width=\"1\" height=\"0.2\" autoPlay=\"true\" fileSource=\"snd/a.mp3\"/>"
                + frame("record", 0, "822") + frame("stop", 0.35, "823") + frame("play", 0.7, "815"));
        new File(this.folder.getRoot(), "snd").mkdirs();
        new File(this.folder.getRoot(), "snd/a.mp3").createNewFile();
        new File(this.folder.getRoot(), "anim").mkdirs();
        Files.copy(new File(this.folder.getRoot(), "img/red.png").toPath(), new File(this.folder.getRoot(), "anim/1.png").toPath());
        Files.copy(new File(this.folder.getRoot(), "img/green.png").toPath(), new File(this.folder.getRoot(), "anim/2.png").toPath());
    }

    /** An action frame at the foot of the page whose tap runs the action on the sound. */
    private static String frame(String id, double x, String action) {
        return "<LEActionFrame id=\"" + id + "\" x=\"" + x + "\" y=\"0.6\" width=\"0.3\" height=\"0.15\" color=\"#00000000\">"
                + "<actions name=\"Click\"><action name=\"" + action + "\" contentId=\"snd\"/></actions></LEActionFrame>";
    }

    private static void play(String path) {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(600000, 0));
    }

    private void tap(String id) {
        float[] point = ReaderTouches.at(this.fixture.shown(id), 0.5, 0.5);
        ReaderTouches.tap(this.fixture.reader, point[0], point[1]);
    }

    /**
     * Three articles of one page; the first holds a persistent collection of three images, the second a Ken Burns
     * image zooming by half.
     */
    private ReaderPrivateActivity openCollections() throws Exception {
        String images = "<LEImage id=\"c1\" x=\"0\" y=\"0\" width=\"1\" height=\"1\" fileSource=\"img/photo1.png\"/>"
                + "<LEImage id=\"c2\" x=\"0\" y=\"0\" width=\"1\" height=\"1\" fileSource=\"img/photo2.png\"/>"
                + "<LEImage id=\"c3\" x=\"0\" y=\"0\" width=\"1\" height=\"1\" fileSource=\"img/photo1.png\"/>";
        return ReaderTouches.open(ReaderTouches.document(this.folder, "<document issueId=\"media\" articleNavigation=\"SWIPE\">"
                + "<layout id=\"portrait\" orientation=\"VERTICAL\"/>"
                + "<article id=\"a1\"><page id=\"p1\" name=\"1\" width=\"600\" height=\"600\"><LEImageCollection id=\"col\" x=\"0.1\" y=\"0.1\""
                + " width=\"0.6\" height=\"0.4\" persistent=\"true\">" + images + "</LEImageCollection></page></article>"
                + "<article id=\"a2\"><page id=\"p2\" name=\"2\" width=\"600\" height=\"600\"><LEImage id=\"kb\" x=\"0.1\" y=\"0.1\" width=\"0.6\""
                + " height=\"0.4\" fileSource=\"img/photo1.png\"><kenBurns kenBurnsDuration=\"4000\" kenBurnsAmplitude=\"0.5\"/></LEImage></page></article>"
                + "<article id=\"a3\"><page id=\"p3\" name=\"3\" width=\"600\" height=\"600\"/></article></document>"));
    }

    private static LayoutElement<?> shown(ReaderPrivateActivity reader, String id) {
        return reader.getReaderView().getCurrentLayoutContainer().getChildrenCollection().get(id);
    }

    /** A swipe from right to left across the middle of the view. */
    private static void swipe(ReaderPrivateActivity reader, View view) {
        float[] from = ReaderTouches.at(view, 0.8, 0.5);
        float[] to = ReaderTouches.at(view, 0.2, 0.5);
        ReaderTouches.drag(reader, from[0], from[1], to[0], to[1], 150);
    }

    /** A swipe from one side of the page to the other below the collection: a page turn. */
    private static void turnPage(ReaderPrivateActivity reader, boolean forward) {
        float[] right = { 280, 360 };
        float[] left = { 40, 360 };
        float[] from = forward ? right : left;
        float[] to = forward ? left : right;
        ReaderTouches.drag(reader, from[0], from[1], to[0], to[1], 150);
    }

    @After
    public void drain() throws Exception {
        ElementsFixture.drain();
    }

    @Test
    public void imageShowsItsPictureAndRunsItsClickActions() {
        LEImage image = this.fixture.shown("img");
        assertNotNull(image.getKenBurnsImageView().getDrawable());

        tap("img");

        assertEquals("http://example.org/image",
                shadowOf(this.fixture.reader).getNextStartedActivity().getStringExtra(LEWebViewFullScreenActivity.EXTRA_WEB_LINK));
    }

    /** The bitmap the image shows, null while none. */
    private static Bitmap picture(LEImage image) {
        Drawable drawable = ((ImageView) image.getChildAt(0)).getDrawable();
        return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
    }

    @Test
    public void imagesOfOneFileShowTheBitmapDecodedOnce() throws Exception {
        LEImage image = this.fixture.shown("img");
        LEImagesCollection show = this.fixture.shown("show");
        LEImage slide = ((ImagesCollectionItem) show.getPager().getLayoutPagerAt(0)).getLEImage();
        ElementsFixture.settle(() -> picture(image) != null && picture(slide) != null);

        // both show img/red.png: the one loaded second takes the bitmap the first one kept in the cache
        assertSame(picture(image), picture(slide));
    }

    @Test
    public void imagesCollectionShowsItsImagesAndASwipeOnItTurnsToTheNext() throws Exception {
        ReaderPrivateActivity reader = openCollections();
        LEImagesCollection collection = (LEImagesCollection) shown(reader, "col");
        LEImage image = ((ImagesCollectionItem) collection.getPager().getLayoutPagerAt(0)).getLEImage();
        assertEquals(collection.getWidth(), image.getWidth());
        assertEquals(collection.getHeight(), image.getHeight());

        swipe(reader, collection);
        swipe(reader, collection);

        assertEquals(2, collection.getContentIndex());
        assertEquals(0, reader.getReaderView().getCurrentArticleIndex());
    }

    @Test
    public void persistentCollectionKeepsItsImageWhenThePageIsLeftAndShownAgain() throws Exception {
        ReaderPrivateActivity reader = openCollections();
        swipe(reader, shown(reader, "col"));
        assertEquals(1, shown(reader, "col").getContentIndex());

        turnPage(reader, true);
        turnPage(reader, true);
        assertEquals(2, reader.getReaderView().getCurrentArticleIndex());
        turnPage(reader, false);
        turnPage(reader, false);

        assertEquals(0, reader.getReaderView().getCurrentArticleIndex());
        assertEquals(1, shown(reader, "col").getContentIndex());
    }

    @Test
    public void kenBurnsZoomsThePictureByItsAmplitudeOnAPageTurnedTo() throws Exception {
        ReaderPrivateActivity reader = openCollections();

        turnPage(reader, true);
        // Robolectric's frames run the whole motion at once
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

        KenBurnsImageView view = ((LEImage) shown(reader, "kb")).getKenBurnsImageView();
        Drawable picture = view.getDrawable();
        float fit = Math.min(view.getWidth() / (float) picture.getIntrinsicWidth(), view.getHeight() / (float) picture.getIntrinsicHeight());
        float[] end = new float[9];
        view.getImageMatrix().getValues(end);
        assertEquals(1.5f, end[Matrix.MSCALE_X] / fit, 0.01f);
    }

    @Test
    public void slideshowTurnsToTheNextImage() {
        LEImagesCollection show = this.fixture.shown("show");
        assertEquals(0, show.getContentIndex());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5100));

        assertEquals(1, show.getContentIndex());
        assertEquals("i2", show.getCurrentLEImageDescription().getID());
    }

    @Test
    public void animatedImagePlaysItsFramesInTurn() throws Exception {
        LayoutElement<?> animated = this.fixture.shown("anim");
        final ImageView view = (ImageView) animated.getChildAt(0);
        ElementsFixture.settle(() -> view.getDrawable() != null);
        final Drawable first = view.getDrawable();

        ElementsFixture.settle(() -> view.getDrawable() != first);

        assertNotSame(first, view.getDrawable());
    }

    @Test
    public void soundPlaysItsFileAndRecordsOverIt() {
        play(new File(this.folder.getRoot(), "snd/a.mp3").getPath());
        LESound sound = this.fixture.shown("snd");
        play(StorageManager.getInstance().getStoragePath() + File.separator + "LESoundRecorder_snd.3gp");
        assertTrue(sound.isMediaPlaying());

        tap("record");
        assertTrue(sound.isMediaRecording());
        tap("stop");
        assertFalse(sound.isMediaRecording());
        tap("play");

        assertTrue(sound.isMediaPlaying());
    }
}
