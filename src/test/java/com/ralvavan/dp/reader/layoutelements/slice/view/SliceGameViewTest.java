package com.ralvavan.dp.reader.layoutelements.slice.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;

import com.ralvavan.dp.reader.layoutelements.slice.PartialImageView;
import com.ralvavan.dp.reader.layoutelements.slice.SliceGameListener;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.FileSource;
import com.ralvavan.dp.reader.model.layoutelements.LESliceDescription;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The slice game: the player taps the stripes until each shows the image to find.
 */
@RunWith(RobolectricTestRunner.class)
public class SliceGameViewTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final List<SliceGameListener.GameResult> results = new ArrayList<SliceGameListener.GameResult>();

    /** A game of 3 vertical stripes over 2 images, laid out 300 x 200. */
    private AbstractSliceGameView startGame(LESliceDescription.SliceMode mode) throws Exception {
        LESliceDescription description = new LESliceDescription();
        description.setOrientation(LESliceDescription.Orientation.VERTICAL);
        for (int color : new int[] { Color.RED, Color.BLUE }) {
            File file = folder.newFile();
            Bitmap bitmap = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(color);
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            FileSource source = new FileSource();
            source.setAbsoluteFilePath(file.getPath());
            description.getImages().add(source);
        }
        LESliceDescription.SliceGameSettings settings = new LESliceDescription.SliceGameSettings();
        settings.setImageCount(2);
        settings.setSliceNumber(3);
        settings.setTimeScale(1.0f);
        settings.setIterationMax(1);
        settings.setSliceMode(mode);

        AbstractSliceGameView game = AbstractSliceGameView.createView(RuntimeEnvironment.getApplication(), description, settings);
        game.setSliceGameListener(new SliceGameListener() {
            @Override
            public void onGameStarted() {
            }

            @Override
            public void onImageSelected(int index) {
            }

            @Override
            public void onGameResult(GameResult result) {
                results.add(result);
            }
        });
        game.pickNewImage();
        game.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        game.layout(0, 0, 300, 200);
        return game;
    }

    @Test
    public void fixedStripesWinOnceEachShowsTheImage() throws Exception {
        AbstractSliceGameView game = startGame(LESliceDescription.SliceMode.FIXED_SIZE);

        // with two images, each stripe starts on the other image: one tap (near half) per stripe
        game.onPointTapped(new Constants.Point(50, 50));
        game.onPointTapped(new Constants.Point(150, 50));
        assertTrue(results.isEmpty());
        game.onPointTapped(new Constants.Point(250, 50));

        assertEquals(1, results.size());
        assertEquals(SliceGameListener.GameResult.WIN, results.get(0));
    }

    @Test
    public void puzzleIsWonWhenEveryStripeShowsItsOwnPart() throws Exception {
        AbstractSliceGameView game = startGame(LESliceDescription.SliceMode.PUZZLE_MODE);

        // each stripe shows a part of the image (offset 0, 1/3 or 2/3); a tap shows the next part
        for (int i = 0; i < 3; i++) {
            PartialImageView stripe = game.getCurrentStripes().get(i);
            for (int tap = 0; tap < 3 && Math.round(stripe.getOffset() * 3) != i; tap++) {
                assertTrue(results.isEmpty());
                game.onPointTapped(new Constants.Point(50 + 100 * i, 50));
            }
        }
        assertEquals(1, results.size());
        assertEquals(SliceGameListener.GameResult.WIN, results.get(0));
    }
}
