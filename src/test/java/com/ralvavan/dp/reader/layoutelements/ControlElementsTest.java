package com.ralvavan.dp.reader.layoutelements;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.ListView;

import com.ralvavan.dp.reader.engine.ColorChannelListener;
import com.ralvavan.dp.reader.engine.GestureHandler.GestureType;
import com.ralvavan.dp.reader.layoutelements.marker.LEMarker;
import com.ralvavan.dp.reader.model.layoutelements.LEMarkerDescription;
import com.ralvavan.dp.reader.model.layoutelements.LESynopsisDescription;
import com.ralvavan.events.DispatchListenersManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Controls of a page: toggle buttons, markers, the colour picker and action frames.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ControlElementsTest {

    private static final String CLICK = "<actions name=\"Click\"><action name=\"goToPage\" articleID=\"a1\" pageIndex=\"0\"/></actions>";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private ElementsFixture fixture;

    @Before
    public void open() throws Exception {
        String toggle = " y=\"0\" width=\"0.3\" height=\"0.3\" channel=\"1\" defaultImage=\"img/green.png\" selectedImage=\"img/red.png\">" + CLICK
                + "</LEToggleButton>";
        this.fixture = new ElementsFixture(this.folder.getRoot(), "<LEToggleButton id=\"t1\" x=\"0\"" + toggle
                + "<LEToggleButton id=\"t2\" x=\"0.5\"" + toggle
                + "<LEMarker id=\"m1\" x=\"0\" y=\"0.5\" width=\"1\" height=\"0.1\"><actions name=\"allAveActions\"><action name=\"goToPage\" articleID=\"a1\" pageIndex=\"0\"/></actions>"
                + "<actions name=\"onLeaveMarkerActions\"><action name=\"goToPage\" articleID=\"a1\" pageIndex=\"1\"/></actions></LEMarker>"
                + "<LEColorPicker id=\"c1\" x=\"0\" y=\"0.6\" width=\"0.4\" height=\"0.4\" image=\"img/red.png\" colorChannel=\"3\"/>"
                + "<LESynopsis id=\"syn\" x=\"0\" y=\"0\" width=\"1\" height=\"0.5\"><cell title=\"One\" description=\"First\"/>"
                + "<cell title=\"Two\" description=\"Second\"><actions name=\"actions\"><action name=\"goToPage\" articleID=\"a1\" pageIndex=\"0\"/></actions></cell></LESynopsis>"
                + "<LEActionFrame id=\"f1\" x=\"0.5\" y=\"0.6\" width=\"0.4\" height=\"0.4\" color=\"#00000000\">" + CLICK + "</LEActionFrame>");
    }

    private static int shownColour(LayoutElement<?> button) {
        BitmapDrawable drawable = (BitmapDrawable) ((ImageView) button.getChildAt(0)).getDrawable();
        return drawable == null ? 0 : drawable.getBitmap().getPixel(0, 0);
    }

    private static void tap(LayoutElement<?> element, GestureType... types) {
        for (GestureType type : types) {
            element.getEventWellListener().beginGesture(type, null, ElementsFixture.at(element, 0.25, 0.5));
        }
    }

    @After
    public void drain() throws Exception {
        ElementsFixture.drain();
    }

    @Test
    public void toggleButtonsOfAChannelSelectOneAtATime() throws Exception {
        final LayoutElement<?> first = this.fixture.create("t1");
        final LayoutElement<?> second = this.fixture.create("t2");
        first.load();
        second.load();
        ElementsFixture.settle(() -> shownColour(first) == Color.GREEN && shownColour(second) == Color.GREEN);

        tap(first, GestureType.OnDown, GestureType.TouchUp);
        ElementsFixture.idle();
        assertEquals(Color.RED, shownColour(first));
        assertEquals(1, this.fixture.sent.size());

        tap(second, GestureType.OnDown, GestureType.TouchUp);
        ElementsFixture.idle();
        assertEquals(Color.GREEN, shownColour(first));
        assertEquals(Color.RED, shownColour(second));
    }

    @Test
    public void markerRunsItsEnterThenLeaveActions() {
        LEMarker marker = this.fixture.create("m1");
        marker.load();

        marker.performAllActions();
        marker.performOnLeaveActions();

        LEMarkerDescription description = marker.getLayoutElementDescription();
        assertEquals(Arrays.asList(description.getAllAveActions().get(0), description.getOnLeaveMarkerActions().get(0)), this.fixture.sent);
    }

    @Test
    public void colourPickerSendsTheTappedColourOnItsChannel() throws Exception {
        final List<Integer> colours = new ArrayList<Integer>();
        ColorChannelListener listener = new ColorChannelListener() {
            @Override
            public void onColorChanged(int channel, int color) {
                colours.add(channel);
                colours.add(color);
            }
        };
        DispatchListenersManager.getInstance().addListener(ColorChannelListener.class, listener);
        try {
            final LayoutElement<?> picker = this.fixture.create("c1");
            picker.load();
            ElementsFixture.settle(() -> ((ImageView) picker.getChildAt(0)).getDrawable() != null);

            tap(picker, GestureType.SingleTapUpConfirmed);
            ElementsFixture.settle(() -> !colours.isEmpty());

            assertEquals(3, (int) colours.get(0));
            assertEquals(Color.RED, (int) colours.get(1));
        } finally {
            DispatchListenersManager.getInstance().removeListener(ColorChannelListener.class, listener);
        }
    }

    @Test
    public void synopsisListsItsCellsAndRunsTheActionsOfATappedOne() {
        LayoutElement<?> synopsis = this.fixture.create("syn");
        ElementsFixture.idle();
        ListView list = (ListView) synopsis.getChildAt(0);
        assertEquals(2, list.getChildCount());

        list.performItemClick(list.getChildAt(1), 1, 1);

        LESynopsisDescription description = (LESynopsisDescription) synopsis.getLayoutElementDescription();
        assertEquals(description.getCells().get(1).getActions(), this.fixture.sent);
        assertEquals(1, this.fixture.sent.size());
    }

    @Test
    public void actionFrameRunsItsClickActionsOnATap() {
        LayoutElement<?> frame = this.fixture.create("f1");

        tap(frame, GestureType.SingleTapUpConfirmed);

        assertEquals(1, this.fixture.sent.size());
        assertTrue(frame.getEventWellListener().beginGesture(GestureType.SingleTapUpConfirmed, null, ElementsFixture.at(frame, 0.5, 0.5)));
    }
}
