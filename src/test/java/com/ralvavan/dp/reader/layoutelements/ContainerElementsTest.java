package com.ralvavan.dp.reader.layoutelements;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.VideoView;

import com.ralvavan.dp.reader.AppResources;
import com.ralvavan.dp.reader.ReaderPrivateActivity;
import com.ralvavan.dp.reader.ReaderTouches;
import com.ralvavan.dp.reader.layoutelements.image.LEImageFullScreenActivity;
import com.ralvavan.dp.reader.layoutelements.sublayout.LESubLayout;
import com.ralvavan.dp.reader.layoutelements.video.LEVideoFullScreenActitvity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.lang.reflect.Field;

/**
 * Elements holding pages or opening views of their own, touched in the reader: sublayouts, quizzes, full-screen
 * images and videos, a video whose file is missing.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ContainerElementsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private ElementsFixture fixture;

    @Before
    public void open() throws Exception {
        this.fixture = new ElementsFixture(this.folder.getRoot(),
                "<LEImage id=\"img\" x=\"0\" y=\"0.5\" width=\"0.5\" height=\"0.5\" fileSource=\"img/red.png\" fullScreen=\"true\""
                        + " fullScreenCaption=\"Red\"/>"
                        + "<LEVideo id=\"vid\" x=\"0.5\" y=\"0.5\" width=\"0.5\" height=\"0.5\" fileSource=\"film.mp4\" fullScreenOnly=\"true\"/>"
                        + "<LEVideo id=\"gone\" x=\"0\" y=\"0.15\" width=\"0.5\" height=\"0.3\" fileSource=\"gone.mp4\"/>"
                        + "<LEQuizz id=\"quiz\" x=\"0\" y=\"0\" width=\"0.1\" height=\"0.1\" autoSaved=\"true\"><layoutElementId value=\"q1\"/><layoutElementId value=\"q2\"/></LEQuizz>"
                        + "<LEElementQuizz id=\"q1\" x=\"0.2\" y=\"0\" width=\"0.1\" height=\"0.1\" goodAnswer=\"true\" selectedColor=\"#FF0000\"/>"
                        + "<LEElementQuizz id=\"q2\" x=\"0.4\" y=\"0\" width=\"0.1\" height=\"0.1\" goodAnswer=\"false\" selectedColor=\"#FF0000\"/>"
                        + "<LEActionFrame id=\"check\" x=\"0.6\" y=\"0\" width=\"0.1\" height=\"0.1\" color=\"#00000000\">"
                        + "<actions name=\"Click\"><action name=\"check\" contentId=\"quiz\"/></actions></LEActionFrame>");
    }

    @After
    public void drain() throws Exception {
        ElementsFixture.drain();
    }

    private void tap(String id) {
        float[] point = ReaderTouches.at(this.fixture.shown(id), 0.5, 0.5);
        ReaderTouches.tap(this.fixture.reader, point[0], point[1]);
    }

    /**
     * Two articles; the first page holds a sublayout scrolling sideways between a red page and a green one, and under
     * it a frame whose tap shows the sublayout's next page.
     */
    private ReaderPrivateActivity openSublayout() throws Exception {
        String frame = "<LEFrame id=\"%s\" x=\"0\" y=\"0\" width=\"1\" height=\"1\" color=\"%s\"/>";
        return ReaderTouches.open(ReaderTouches.document(this.folder, "<document issueId=\"sub\" articleNavigation=\"SWIPE\">"
                + "<layout id=\"portrait\" orientation=\"VERTICAL\"/><article id=\"a1\"><page id=\"p1\" name=\"1\" width=\"612\" height=\"792\">"
                + "<LESubLayout id=\"sub\" x=\"0.1\" y=\"0.1\" width=\"0.8\" height=\"0.4\" scrollDirection=\"1\">"
                + "<page id=\"sp1\" width=\"490\" height=\"317\">" + String.format(frame, "red", "#FF0000") + "</page>"
                + "<page id=\"sp2\" width=\"490\" height=\"317\">" + String.format(frame, "green", "#00FF00") + "</page></LESubLayout>"
                + "<LEActionFrame id=\"next\" x=\"0.1\" y=\"0.6\" width=\"0.8\" height=\"0.2\" color=\"#00000000\"><actions name=\"Click\">"
                + "<action name=\"changeContentIndex\" contentId=\"sub\" direction=\"NEXT\"/></actions></LEActionFrame></page></article>"
                + "<article id=\"a2\"><page id=\"p2\" name=\"2\" width=\"612\" height=\"792\"/></article></document>"));
    }

    /**
     * The colour shown at the middle of the view. The window is drawn as a frame of the device draws it, at the
     * time of the clock: Robolectric's windows draw no frames of their own, so a view animation would otherwise stay
     * at its first frame.
     */
    private static int shownColour(Activity activity, View view) throws Exception {
        View window = activity.getWindow().getDecorView();
        Field attachInfo = View.class.getDeclaredField("mAttachInfo");
        attachInfo.setAccessible(true);
        Object info = attachInfo.get(window);
        Field drawingTime = info.getClass().getDeclaredField("mDrawingTime");
        drawingTime.setAccessible(true);
        drawingTime.setLong(info, SystemClock.uptimeMillis());
        Bitmap screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(screen));
        float[] middle = ReaderTouches.at(view, 0.5, 0.5);
        return screen.getPixel((int) middle[0], (int) middle[1]);
    }

    /** A swipe across the middle of the view, from right to left or back. */
    private static void swipe(Activity activity, View view, boolean forward) {
        float[] right = ReaderTouches.at(view, 0.8, 0.5);
        float[] left = ReaderTouches.at(view, 0.2, 0.5);
        float[] from = forward ? right : left;
        float[] to = forward ? left : right;
        ReaderTouches.drag(activity, from[0], from[1], to[0], to[1], 150);
    }

    @Test
    public void sublayoutShowsItsPageAndASwipeOnItShowsTheNext() throws Exception {
        ReaderPrivateActivity reader = openSublayout();
        LESubLayout sub = (LESubLayout) reader.getReaderView().getCurrentLayoutContainer().getChildrenCollection().get("sub");
        assertEquals(Color.RED, shownColour(reader, sub));

        swipe(reader, sub, true);

        assertEquals(1, sub.getContentIndex());
        assertEquals(0, reader.getReaderView().getCurrentArticleIndex());
        assertEquals(Color.GREEN, shownColour(reader, sub));
    }

    /**
     * A finger drags a sublayout with arrows across its whole width to its last page, which starts fading its next
     * arrow out, and straight back before that fade has drawn a frame: the next arrow stays shown. Each drag goes
     * past the edge, so the sublayout rests on the page the moment the finger lifts.
     */
    @Test
    public void sublayoutDraggedToItsLastPageAndStraightBackKeepsItsNextArrow() throws Exception {
        ReaderPrivateActivity reader = ReaderTouches.open(ReaderTouches.document(this.folder, "<document issueId=\"sub\">"
                + "<layout id=\"portrait\" orientation=\"VERTICAL\"/><article id=\"a1\"><page id=\"p1\" name=\"1\" width=\"612\" height=\"792\">"
                + "<LESubLayout id=\"sub\" x=\"0.1\" y=\"0.1\" width=\"0.8\" height=\"0.4\" scrollDirection=\"1\" arrowsShown=\"true\">"
                + "<page id=\"sp1\" width=\"490\" height=\"317\"/><page id=\"sp2\" width=\"490\" height=\"317\"/></LESubLayout></page></article></document>"));
        LESubLayout sub = (LESubLayout) reader.getReaderView().getCurrentLayoutContainer().getChildrenCollection().get("sub");
        // The next arrow is the sublayout's last child.
        View nextArrow = sub.getChildAt(sub.getChildCount() - 1);
        float[][][] drags = { { ReaderTouches.at(sub, 0.95, 0.5), ReaderTouches.at(sub, -0.1, 0.5) },
                { ReaderTouches.at(sub, 0.05, 0.5), ReaderTouches.at(sub, 1.1, 0.5) } };

        // A move every 16 ms by the events' times; the main thread runs nothing between them, so no frame of the fade runs.
        long time = SystemClock.uptimeMillis();
        for (float[][] drag : drags) {
            long down = time;
            for (int step = 0; step <= 11; step++, time += 16) {
                int action = step == 0 ? MotionEvent.ACTION_DOWN : step == 11 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
                float x = drag[0][0] + (drag[1][0] - drag[0][0]) * Math.min(step, 10) / 10;
                MotionEvent event = MotionEvent.obtain(down, time, action, x, drag[0][1], 0);
                reader.getWindow().getDecorView().dispatchTouchEvent(event);
                event.recycle();
            }
        }
        ElementsFixture.idle();

        assertEquals(0, sub.getContentIndex());
        assertEquals(View.VISIBLE, nextArrow.getVisibility());
    }

    /** A tap on the frame whose action changes the sublayout's page fades in its next page. */
    @Test
    public void anActionShowsTheNextPageOfTheSublayout() throws Exception {
        ReaderPrivateActivity reader = openSublayout();
        LESubLayout sub = (LESubLayout) reader.getReaderView().getCurrentLayoutContainer().getChildrenCollection().get("sub");
        float[] next = ReaderTouches.at(reader.getReaderView().getCurrentLayoutContainer().getChildrenCollection().get("next"), 0.5, 0.5);

        ReaderTouches.tap(reader, next[0], next[1]);

        // The fades run as the window draws its frames.
        ElementsFixture.settle(() -> shownColour(reader, sub) == Color.GREEN);
        assertEquals(1, sub.getContentIndex());
        assertEquals(Color.GREEN, shownColour(reader, sub));
    }

    @Test
    public void quizScoresTheSelectedAnswers() {
        tap("q1");
        tap("q2");

        tap("check");

        ViewGroup score = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals(this.fixture.reader.getString(AppResources.Strings.afdpreaderengine_lequizz_check_percentresult, 50),
                ((TextView) score.getChildAt(0)).getText().toString());
    }

    /** The score's popup goes away at a touch outside it, as the window manager reports one to a window watching for it. */
    @Test
    public void quizScoreGoesAwayAtATouchOutsideIt() {
        tap("check");
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View window = popup.getContentView().getRootView();
        assertTrue(WindowManagerGlobal.getInstance().getWindowViews().contains(window));

        // the window manager sends ACTION_OUTSIDE only to a touchable window with FLAG_WATCH_OUTSIDE_TOUCH
        int flags = ((WindowManager.LayoutParams) window.getLayoutParams()).flags;
        if ((flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) == 0
                && (flags & WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH) != 0) {
            long now = SystemClock.uptimeMillis();
            window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_OUTSIDE, 0, 0, 0));
        }
        ElementsFixture.idle();

        assertFalse(popup.isShowing());
        assertFalse(WindowManagerGlobal.getInstance().getWindowViews().contains(window));
    }

    /** The auto-saved quiz's answer is still selected once the reader is left and come back to: its page unloaded and loaded again. */
    @Test
    public void autoSavedQuizKeepsTheSelectedAnswerWhenTheReaderComesBack() throws Exception {
        tap("q1");

        // what the reader does when it is paused, then resumed
        this.fixture.reader.getReaderView().release();
        this.fixture.reader.getReaderView().resume();
        ElementsFixture.idle();

        assertEquals(Color.RED, shownColour(this.fixture.reader, this.fixture.shown("q1")));
    }

    @Test
    public void fullScreenOnlyVideoPlaysInItsOwnViewOnATap() {
        tap("vid");

        ShadowActivity.IntentForResult started = shadowOf(this.fixture.reader).getNextStartedActivityForResult();
        assertEquals(5113, started.requestCode);
        LEVideoFullScreenActitvity fullScreen = Robolectric.buildActivity(LEVideoFullScreenActitvity.class, started.intent).setup().get();
        VideoView view = (VideoView) find(fullScreen.getWindow().getDecorView(), VideoView.class);
        assertEquals(new File(this.folder.getRoot(), "film.mp4").getPath(), shadowOf(view).getVideoPath());
    }

    @Test
    public void aVideoWhoseFileIsMissingShowsTheProblemBoxOnATap() throws Exception {
        tap("gone");

        assertEquals(0xFF424242, shownColour(this.fixture.reader, this.fixture.shown("gone")));
    }

    private static View find(View view, Class<?> type) {
        if (type.isInstance(view)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void imageOpensFullScreenOnADoubleTap() {
        float[] point = ReaderTouches.at(this.fixture.shown("img"), 0.5, 0.5);
        ReaderTouches.doubleTap(this.fixture.reader, point[0], point[1]);

        Intent intent = shadowOf(this.fixture.reader).getNextStartedActivity();
        assertEquals(LEImageFullScreenActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(new File(this.folder.getRoot(), "img/red.png").getPath(), intent.getStringExtra("ImagePath"));
        LEImageFullScreenActivity fullScreen = Robolectric.buildActivity(LEImageFullScreenActivity.class, intent).setup().get();
        ViewGroup root = (ViewGroup) fullScreen.findViewById(android.R.id.content);
        assertNotNull(((ImageView) ((ViewGroup) root.getChildAt(0)).getChildAt(0)).getDrawable());
    }
}
