package com.ralvavan.dp.reader.layoutelements;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;

import com.ralvavan.dp.reader.layoutelements.actions.LEPageActions;
import com.ralvavan.dp.reader.layoutelements.frame.LEFrame;
import com.ralvavan.dp.reader.layoutelements.karaoke.LEHighlight;
import com.ralvavan.dp.reader.layoutelements.multitrigger.LEMultiTrigger;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.model.actions.AveGenAction;
import com.ralvavan.dp.reader.model.layoutelements.LEActionConcentratorDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEFrameDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEHighlightDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEMultiTriggerDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEPageActionsDescription;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Elements built by the registry from their descriptions, as a page builds them: what the reader
 * sees, and the actions they send to the engine.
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

    @Test
    public void frameShowsItsColour() {
        LEFrameDescription description = new LEFrameDescription();
        description.setFrameType(0);
        description.setColor(Color.RED);

        LayoutElement<?> frame = create(description);
        frame.preload();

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
    public void pageActionsRunWhenThePageStarts() {
        LEPageActionsDescription description = new LEPageActionsDescription();
        AveActionDescription action = new AveActionDescription(800);
        description.addAveActionsList("Default", Arrays.asList(action));

        LayoutElement<?> element = create(description);
        element.start();

        assertTrue(element instanceof LEPageActions);
        assertEquals(Arrays.asList(action), sent);
    }

    @Test
    public void multiTriggerFiresOnceAllTriggersAreOn() throws Exception {
        LEMultiTriggerDescription description = new LEMultiTriggerDescription();
        for (int i = 0; i < 2; i++) {
            description.getTriggers().add(new LEMultiTriggerDescription.Trigger());
        }
        AveActionDescription triggered = new AveActionDescription(800);
        description.setTriggeredAction(Arrays.asList(triggered));
        LEMultiTrigger element = (LEMultiTrigger) create(description);

        element.performGenAction(null, changeTrigger("<actionData typeId=\"local.identifyTriggerWithIndex\" index=\"0\" value=\"true\"/>"));
        waitFor(1, element);
        assertTrue(sent.isEmpty());
        element.performGenAction(null, changeTrigger("<actionData typeId=\"local.identifyTriggerWithIndex\" index=\"1\" value=\"true\"/>"));
        waitFor(2, element);

        assertEquals(1, sent.size());
        assertSame(triggered, sent.get(0));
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
    public void actionConcentratorRunsTheListNamedByTheAction() {
        LEActionConcentratorDescription description = new LEActionConcentratorDescription();
        AveActionDescription action = new AveActionDescription(800);
        description.addAveActionsList("openPage", Arrays.asList(action));
        description.addAveActionsList("other", Arrays.asList(new AveActionDescription(801)));
        GenActionHandler element = (GenActionHandler) create(description);

        element.performGenAction(null, new AveGenAction("openPage"));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList(action), sent);
    }

    private static AveGenAction changeTrigger(String actionData) {
        AveGenAction action = new AveGenAction("changeTriggerValue");
        action.setActionXml("<action name=\"changeTriggerValue\">" + actionData + "</action>");
        return action;
    }

    /** Lets the posted task and its background step run until the trigger has count values set. */
    private static void waitFor(int count, LEMultiTrigger element) throws InterruptedException {
        LEMultiTriggerDescription description = element.getLayoutElementDescription();
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            int on = 0;
            for (LEMultiTriggerDescription.Trigger trigger : description.getTriggers()) {
                on += trigger.getValue() ? 1 : 0;
            }
            if (on >= count) {
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
            Thread.sleep(10);
        }
    }
}
