package com.ralvavan.dp.reader.layoutelements;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.ImageView;

import com.ralvavan.dp.reader.engine.GestureHandler.GestureType;
import com.ralvavan.dp.reader.layoutelements.image.LEImage;
import com.ralvavan.dp.reader.layoutelements.imagescollection.LEImagesCollection;
import com.ralvavan.dp.reader.layoutelements.sound.LESound;
import com.ralvavan.dp.reader.storage.StorageManager;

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
 * Pictures and sound of a page: images and Ken Burns, image collections and slideshows, sound with recording.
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
        this.fixture = new ElementsFixture(this.folder.getRoot(), "<LEImage id=\"img\" x=\"0\" y=\"0\" width=\"0.5\" height=\"0.5\" fileSource=\"img/red.png\">"
                + "<kenBurns kenBurnsDuration=\"1000\" kenBurnsAmplitude=\"0.5\"/>"
                + "<actions name=\"Click\"><action name=\"goToPage\" articleID=\"a1\" pageIndex=\"0\"/></actions></LEImage>"
                + "<LEImageCollection id=\"show\" x=\"0\" y=\"0\" width=\"0.5\" height=\"0.5\" slideshowAutomatic=\"true\""
                + " slideshowImageMsDuration=\"1000\">" + IMAGES + "</LEImageCollection>"
                + "<LEImageCollection id=\"kept\" x=\"0\" y=\"0\" width=\"0.5\" height=\"0.5\" persistent=\"true\">" + IMAGES + "</LEImageCollection>"
                + "<LEAnimatedImage id=\"anim\" x=\"0\" y=\"0\" width=\"0.5\" height=\"0.5\" fileSource=\"anim\" autoPlay=\"true\" loop=\"true\" animationFrameRate=\"10\"/>"
                + "<LESound id=\"snd\" x=\"0\" y=\"0\" width=\"0.5\" height=\"0.2\" autoPlay=\"true\" fileSource=\"snd/a.mp3\"/>");
        new File(this.folder.getRoot(), "snd").mkdirs();
        new File(this.folder.getRoot(), "snd/a.mp3").createNewFile();
        new File(this.folder.getRoot(), "anim").mkdirs();
        Files.copy(new File(this.folder.getRoot(), "img/red.png").toPath(), new File(this.folder.getRoot(), "anim/1.png").toPath());
        Files.copy(new File(this.folder.getRoot(), "img/green.png").toPath(), new File(this.folder.getRoot(), "anim/2.png").toPath());
    }

    private static void play(String path) {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(2000, 0));
    }

    @After
    public void drain() throws Exception {
        ElementsFixture.drain();
    }

    @Test
    public void imageShowsItsPictureAndRunsItsClickActions() {
        LEImage image = this.fixture.create("img");
        ElementsFixture.idle();
        assertNotNull(image.getKenBurnsImageView().getDrawable());

        image.getEventWellListener().beginGesture(GestureType.SingleTapUpConfirmed, null, ElementsFixture.at(image, 0.5, 0.5));

        assertEquals(1, this.fixture.sent.size());
    }

    @Test
    public void kenBurnsZoomsThePictureByItsAmplitudeOnceStarted() {
        LEImage image = this.fixture.create("img");
        image.load();
        ElementsFixture.idle();
        float[] start = new float[9];
        image.getKenBurnsImageView().getImageMatrix().getValues(start);

        image.start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));

        float[] end = new float[9];
        image.getKenBurnsImageView().getImageMatrix().getValues(end);
        assertEquals(1.5f, end[Matrix.MSCALE_X] / start[Matrix.MSCALE_X], 0.01f);
    }

    @Test
    public void slideshowTurnsToTheNextImage() {
        LEImagesCollection show = this.fixture.create("show");
        show.load();
        show.start();
        assertEquals(0, show.getContentIndex());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));

        assertEquals(1, show.getContentIndex());
        assertEquals("i2", show.getCurrentLEImageDescription().getID());
    }

    @Test
    public void persistentCollectionKeepsItsImageOverAnUnload() {
        LEImagesCollection kept = this.fixture.create("kept");
        kept.load();
        kept.start();
        kept.changeContentIndex(1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        kept.pause();
        kept.unload();

        LEImagesCollection again = this.fixture.create("kept");

        assertEquals(1, again.getContentIndex());
    }

    @Test
    public void animatedImagePlaysItsFramesInTurn() throws Exception {
        LayoutElement<?> animated = this.fixture.create("anim");
        final ImageView view = (ImageView) animated.getChildAt(0);
        ElementsFixture.settle(() -> view.getDrawable() != null);
        final Drawable first = view.getDrawable();

        animated.load();
        animated.start();
        ElementsFixture.settle(() -> view.getDrawable() != first);

        assertNotSame(first, view.getDrawable());
    }

    @Test
    public void soundPlaysItsFileAndRecordsOverIt() {
        play(new File(this.folder.getRoot(), "snd/a.mp3").getPath());
        LESound sound = this.fixture.create("snd");
        String recording = StorageManager.getInstance().getStoragePath() + File.separator + "LESoundRecorder_snd.3gp";
        play(recording);
        sound.load();
        sound.start();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(sound.isMediaPlaying());

        sound.startRecording();
        assertTrue(sound.isMediaRecording());
        sound.stopRecording();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(sound.isMediaRecording());
        sound.toggle();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(sound.isMediaPlaying());
    }
}
