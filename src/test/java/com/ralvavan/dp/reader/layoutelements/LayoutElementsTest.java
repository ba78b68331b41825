package com.ralvavan.dp.reader.layoutelements;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import com.ralvavan.dp.reader.ReaderTouches;
import com.ralvavan.dp.reader.layoutelements.actions.LEPageActions;
import com.ralvavan.dp.reader.layoutelements.frame.LEFrame;
import com.ralvavan.dp.reader.layoutelements.karaoke.LEHighlight;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEFrameDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEHighlightDescription;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * Page elements as the reader shows them, and the actions they run; the registry's rule for unknown descriptions and
 * the karaoke's highlights (shown as its sound plays) are checked on elements the registry builds.
 */
@RunWith(RobolectricTestRunner.class)
public class LayoutElementsTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /** The actions the elements send to the engine. */
    private final List<AveActionDescription> sent = new ArrayList<AveActionDescription>();

    private LayoutElement<?> create(LayoutElementDescription description) {
        LayoutElement<?> element = LayoutElementRegistry.createElement(description, activity);
        element.setOnActionListener(new LayoutElementActionListener() {
            @Override
            public void onAveAction(LayoutElement<?> layoutElement, AveActionDescription action) {
                sent.add(action);
            }

            @Override
            public void onAveActions(LayoutElement<?> layoutElement, List<AveActionDescription> actions) {
                sent.addAll(actions);
            }
        });
        return element;
    }

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void drain() throws Exception {
        ElementsFixture.drain();
    }

    /** A page of these elements, as the reader shows it. */
    private ElementsFixture page(String elements) throws Exception {
        return new ElementsFixture(this.folder.getRoot(), elements);
    }

    private static void tap(ElementsFixture fixture, String id) {
        float[] point = ReaderTouches.at(fixture.shown(id), 0.5, 0.5);
        ReaderTouches.tap(fixture.reader, point[0], point[1]);
    }

    /** The address of the web page the reader was last asked to open, once it has been. */
    private static String opened(ElementsFixture fixture) throws Exception {
        ElementsFixture.settle(() -> shadowOf(fixture.reader).peekNextStartedActivity() != null);
        Intent intent = shadowOf(fixture.reader).getNextStartedActivity();
        return intent == null ? null : intent.getDataString();
    }

    @Test
    public void frameShowsItsColour() throws Exception {
        LayoutElement<?> frame = page("<LEFrame id=\"f\" x=\"0\" y=\"0\" width=\"0.5\" height=\"0.5\" color=\"#FF0000\"/>").shown("f");

        assertTrue(frame instanceof LEFrame);
        assertEquals(Color.RED, ((ColorDrawable) frame.getBackground()).getColor());
    }

    @Test
    public void unknownOrUnmanagedDescriptionGivesAnEmptyElement() {
        LayoutElementDescription unknown = new LayoutElementDescription() {
        };
        LEFrameDescription unmanaged = new LEFrameDescription() {
            @Override
            public boolean isVersionManaged() {
                return false;
            }
        };

        assertEquals(LEDefault.class, create(unknown).getClass());
        assertEquals(LEDefault.class, create(unmanaged).getClass());
    }

    @Test
    public void pageActionsRunWhenThePageStarts() throws Exception {
        ElementsFixture fixture = page("<LEPageActions id=\"pa\" x=\"0\" y=\"0\" width=\"0\" height=\"0\"><actions>"
                + "<action name=\"goToWeb\" url=\"http://example.org/start\" externMode=\"true\"/></actions></LEPageActions>");

        assertTrue(fixture.shown("pa") instanceof LEPageActions);
        assertEquals("http://example.org/start", opened(fixture));
    }

    /** Each of two frames turns one trigger on; the triggered action runs once both are. */
    @Test
    public void multiTriggerFiresOnceAllTriggersAreOn() throws Exception {
        ElementsFixture fixture = page("<LEMultiTrigger id=\"mt\" x=\"0\" y=\"0\" width=\"0\" height=\"0\"><trigger name=\"first\"/><trigger/>"
                + "<actions name=\"triggeredAction\"><action name=\"goToWeb\" url=\"http://example.org/both\" externMode=\"true\"/></actions></LEMultiTrigger>"
                + trigger("t0", 0, "typeId=\"local.identifyTriggerWithName\" name=\"first\"") + trigger("t1", 1, "typeId=\"local.identifyTriggerWithIndex\" index=\"1\"")
                + trigger("badIndex", 2, "typeId=\"local.identifyTriggerWithIndex\" index=\"5\"")
                + trigger("badName", 3, "typeId=\"local.identifyTriggerWithName\" name=\"nope\""));

        tap(fixture, "t0");
        // an unknown index or name changes nothing
        tap(fixture, "badIndex");
        tap(fixture, "badName");
        assertNull(opened(fixture));
        tap(fixture, "t1");

        assertEquals("http://example.org/both", opened(fixture));
        assertNull(shadowOf(fixture.reader).getNextStartedActivity());
    }

    private static String trigger(String id, int index, String data) {
        return "<LEActionFrame id=\"" + id + "\" x=\"0\" y=\"" + (0.2 * index) + "\" width=\"0.4\" height=\"0.15\"><actions name=\"Click\">"
                + "<action name=\"changeTriggerValue\" contentId=\"mt\"><actionData " + data + " value=\"true\"/></action></actions></LEActionFrame>";
    }

    @Test
    public void karaokeShowsOnlyTheCurrentHighlight() {
        LEHighlightDescription description = new LEHighlightDescription();
        description.getHighlightDetails().setColor(Color.YELLOW);
        for (int i = 0; i < 2; i++) {
            LEHighlightDescription.Highlight highlight = new LEHighlightDescription.Highlight();
            highlight.addFrame(new Constants.Rect(0, 0.5 * i, 1, 0.5));
            description.getHighlights().add(highlight);
        }
        LEHighlight element = (LEHighlight) create(description);
        element.layout(0, 0, 200, 100);

        element.prepareHighlights();
        element.setItemAtVisible(1);

        assertEquals(View.INVISIBLE, element.highlightViews.get(0).get(0).getVisibility());
        LEHighlight.HighlightView shown = element.highlightViews.get(1).get(0);
        assertEquals(View.VISIBLE, shown.getVisibility());
        assertEquals(50, shown.getTop());
        assertEquals(200, shown.getWidth());
    }

    @Test
    public void actionConcentratorRunsTheListNamedByTheAction() throws Exception {
        ElementsFixture fixture = page("<LEActionConcentrator id=\"ac\" x=\"0\" y=\"0\" width=\"0\" height=\"0\">"
                + "<actions name=\"openPage\"><action name=\"goToWeb\" url=\"http://example.org/open\" externMode=\"true\"/></actions>"
                + "<actions name=\"other\"><action name=\"goToWeb\" url=\"http://example.org/other\" externMode=\"true\"/></actions></LEActionConcentrator>"
                + "<LEActionFrame id=\"go\" x=\"0\" y=\"0\" width=\"0.4\" height=\"0.2\"><actions name=\"Click\">"
                + "<action name=\"openPage\" contentId=\"ac\"/></actions></LEActionFrame>");

        tap(fixture, "go");

        assertEquals("http://example.org/open", opened(fixture));
        assertNull(shadowOf(fixture.reader).getNextStartedActivity());
    }
}
