package com.ralvavan.dp.reader.layoutelements;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.ralvavan.dp.reader.AppResources;
import com.ralvavan.dp.reader.engine.GestureHandler.GestureType;
import com.ralvavan.dp.reader.layoutelements.image.LEImage;
import com.ralvavan.dp.reader.layoutelements.image.LEImageFullScreenActivity;
import com.ralvavan.dp.reader.layoutelements.quizz.LEElementQuizz;
import com.ralvavan.dp.reader.layoutelements.quizz.LEQuizz;
import com.ralvavan.dp.reader.layoutelements.sublayout.LESubLayout;
import com.ralvavan.dp.reader.layoutelements.video.LEVideoFullScreenActitvity;
import com.ralvavan.dp.reader.model.actions.AveGenAction;
import com.ralvavan.dp.reader.model.layoutelements.states.LESubLayoutState;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;

/**
 * Elements holding pages or opening views of their own: sublayouts, quizzes, full-screen images and videos.
 */
@RunWith(RobolectricTestRunner.class)
public class ContainerElementsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private ElementsFixture fixture;

    @Before
    public void open() throws Exception {
        this.fixture = new ElementsFixture(this.folder.getRoot(),
                "<LESubLayout id=\"sub\" x=\"0\" y=\"0\" width=\"1\" height=\"0.5\"><page id=\"sp1\" width=\"300\" height=\"150\"/>"
                        + "<page id=\"sp2\" width=\"300\" height=\"150\"/></LESubLayout>"
                        + "<LEImage id=\"img\" x=\"0\" y=\"0.5\" width=\"0.5\" height=\"0.5\" fileSource=\"img/red.png\" fullScreen=\"true\""
                        + " fullScreenCaption=\"Red\"/>"
                        + "<LEVideo id=\"vid\" x=\"0.5\" y=\"0.5\" width=\"0.5\" height=\"0.5\" fileSource=\"film.mp4\" fullScreenOnly=\"true\"/>"
                        + "<LEQuizz id=\"quiz\" x=\"0\" y=\"0\" width=\"0.1\" height=\"0.1\"><layoutElementId value=\"q1\"/><layoutElementId value=\"q2\"/></LEQuizz>"
                        + "<LEElementQuizz id=\"q1\" x=\"0.2\" y=\"0\" width=\"0.1\" height=\"0.1\" goodAnswer=\"true\" selectedColor=\"#FF0000\"/>"
                        + "<LEElementQuizz id=\"q2\" x=\"0.4\" y=\"0\" width=\"0.1\" height=\"0.1\" goodAnswer=\"false\" selectedColor=\"#FF0000\"/>");
    }

    @After
    public void drain() throws Exception {
        ElementsFixture.drain();
    }

    @Test
    public void sublayoutPageIsSavedAndRestored() {
        LESubLayout sub = this.fixture.shown("sub");
        sub.changeContentIndex(1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        LESubLayoutState state = (LESubLayoutState) sub.saveInstanceState();
        assertEquals(1, state.getContentIndex());
        sub.changeContentIndex(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(0, sub.getContentIndex());

        sub.restoreInstanceState(state);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        assertEquals(1, sub.getContentIndex());
    }

    @Test
    public void quizScoresTheSelectedAnswers() {
        LEQuizz quiz = this.fixture.shown("quiz");
        LEElementQuizz good = this.fixture.shown("q1");
        LEElementQuizz bad = this.fixture.shown("q2");
        good.handleSingleTap();
        bad.handleSingleTap();

        quiz.performGenAction(quiz, new AveGenAction("check"));
        ElementsFixture.idle();

        ViewGroup score = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals(quiz.getContext().getString(AppResources.Strings.afdpreaderengine_lequizz_check_percentresult, 50),
                ((TextView) score.getChildAt(0)).getText().toString());
    }

    @Test
    public void fullScreenOnlyVideoPlaysInItsOwnViewOnATap() {
        LayoutElement<?> video = this.fixture.create("vid");
        video.load();
        video.start();
        video.getEventWellListener().beginGesture(GestureType.SingleTapUpConfirmed, null, ElementsFixture.at(video, 0.5, 0.5));

        ShadowActivity.IntentForResult started = shadowOf(this.fixture.activity).getNextStartedActivityForResult();
        assertEquals(5113, started.requestCode);
        LEVideoFullScreenActitvity fullScreen = Robolectric.buildActivity(LEVideoFullScreenActitvity.class, started.intent).setup().get();
        VideoView view = (VideoView) find(fullScreen.getWindow().getDecorView(), VideoView.class);
        assertEquals(new File(this.folder.getRoot(), "film.mp4").getPath(), shadowOf(view).getVideoPath());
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
        LEImage image = this.fixture.create("img");
        image.getEventWellListener().beginGesture(GestureType.DoubleTap, null, ElementsFixture.at(image, 0.5, 0.5));

        Intent intent = shadowOf(this.fixture.activity).getNextStartedActivity();
        assertEquals(LEImageFullScreenActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(new File(this.folder.getRoot(), "img/red.png").getPath(), intent.getStringExtra("ImagePath"));
        LEImageFullScreenActivity fullScreen = Robolectric.buildActivity(LEImageFullScreenActivity.class, intent).setup().get();
        ViewGroup root = (ViewGroup) fullScreen.findViewById(android.R.id.content);
        assertNotNull(((ImageView) ((ViewGroup) root.getChildAt(0)).getChildAt(0)).getDrawable());
    }
}
