package com.ralvavan.dp.reader.layoutelements;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ralvavan.dp.reader.engine.GestureHandler.GestureType;
import com.ralvavan.dp.reader.layoutelements.hideandseek.LEHideAndSeek;
import com.ralvavan.dp.reader.layoutelements.spotdifferences.LESpotDifferences;
import com.ralvavan.dp.reader.model.actions.AveGenAction;
import com.ralvavan.dp.reader.model.layoutelements.LEHideAndSeekDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEWithHiddenThingsDescription;
import com.ralvavan.dp.reader.model.layoutelements.states.LEImageComparatorState;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Games of a page: hide and seek, spot the differences, the image comparator.
 */
@RunWith(RobolectricTestRunner.class)
public class GameElementsTest {

    private static final String SPOTS = "<page id=\"hp\" width=\"100\" height=\"100\"/>"
            + "<item name=\"cat\" image=\"img/red.png\"><spot reference=\"s1\"/><spot reference=\"s2\"/></item>"
            + "<actions name=\"finishedActions\"><action name=\"goToPage\" articleID=\"a1\" pageIndex=\"0\"/></actions>";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private ElementsFixture fixture;

    @Before
    public void open() throws Exception {
        this.fixture = new ElementsFixture(this.folder.getRoot(),
                "<LEHideAndSeek id=\"has\" x=\"0\" y=\"0\" width=\"0.5\" height=\"0.5\" spotCountReference=\"count\">" + SPOTS + "</LEHideAndSeek>"
                        + "<LESpotDifferences id=\"diff\" x=\"0\" y=\"0\" width=\"0.5\" height=\"0.5\" diffCountReference=\"left\">" + SPOTS + "</LESpotDifferences>"
                        + "<LEFrame id=\"s1\" x=\"0\" y=\"0\" width=\"0.1\" height=\"0.1\"/><LEFrame id=\"s2\" x=\"0.2\" y=\"0\" width=\"0.1\" height=\"0.1\"/>"
                        + "<LEImageComparator id=\"cmp\" x=\"0\" y=\"0\" width=\"0.5\" height=\"0.5\">"
                        + "<beforeImage image=\"img/red.png\"/><afterImage image=\"img/green.png\"/></LEImageComparator>");
    }

    @After
    public void drain() throws Exception {
        ElementsFixture.drain();
    }

    @Test
    public void hideAndSeekCountsFoundSpotsThenRunsItsFinishedActions() throws Exception {
        LEHideAndSeek game = this.fixture.create("has");
        game.load();
        game.start();
        ElementsFixture.idle();
        assertTrue(((AveGenAction) this.fixture.sent.get(this.fixture.sent.size() - 3)).getActionXml().contains("0 / 2"));

        game.performGenAction(null, new AveGenAction("notifyHAS"));
        ElementsFixture.settle(() -> last() instanceof AveGenAction && ((AveGenAction) last()).getActionXml().contains("1 / 2"));
        assertTrue(((AveGenAction) last()).getActionXml().contains("1 / 2"));
        game.performGenAction(null, new AveGenAction("notifyHAS"));
        LEHideAndSeekDescription description = (LEHideAndSeekDescription) game.getLayoutElementDescription();
        ElementsFixture.settle(() -> last() == description.getFinishedActions().get(0));

        assertEquals(description.getFinishedActions().get(0), last());
    }

    @Test
    public void spotTheDifferencesCountsEachSpotOnceOnEitherPicture() throws Exception {
        LEWithHiddenThingsDescription description = (LEWithHiddenThingsDescription) this.fixture.document.findLayoutElementDescriptionByID("diff");
        LESpotDifferences game = this.fixture.create("diff");
        game.load();
        game.start();
        LayoutElement<?> spot = LayoutElementRegistry.createElement(this.fixture.document.findLayoutElementDescriptionByID("s1"), this.fixture.activity);
        LayoutElement<?> other = LayoutElementRegistry.createElement(this.fixture.document.findLayoutElementDescriptionByID("s2"), this.fixture.activity);
        AveGenAction notify = new AveGenAction("notifySpotDifferences");

        game.performGenAction(spot, notify);
        game.performGenAction(spot, notify);
        ElementsFixture.settle(() -> last() instanceof AveGenAction && ((AveGenAction) last()).getActionXml().contains("text=\"1\""));
        game.performGenAction(other, notify);
        ElementsFixture.settle(() -> last() == description.getFinishedActions().get(0));

        assertTrue(((AveGenAction) this.fixture.sent.get(this.fixture.sent.size() - 2)).getActionXml().contains("text=\"0\""));
        assertEquals(description.getFinishedActions().get(0), last());
    }

    private Object last() {
        return this.fixture.sent.get(this.fixture.sent.size() - 1);
    }

    @Test
    public void imageComparatorCursorIsSavedAndRestored() throws Exception {
        final LayoutElement<?> comparator = this.fixture.create("cmp");
        comparator.load();
        comparator.start();
        final int initial = ((LEImageComparatorState) comparator.saveInstanceState()).getCursorPosition();
        ElementsFixture.settle(() -> {
            comparator.getEventWellListener().beginGesture(GestureType.SingleTapUpConfirmed, null, ElementsFixture.at(comparator, 0.25, 0.5));
            return ((LEImageComparatorState) comparator.saveInstanceState()).getCursorPosition() != initial;
        });
        final LEImageComparatorState state = (LEImageComparatorState) comparator.saveInstanceState();
        assertEquals(2500, state.getCursorPosition(), 100);

        comparator.getLayoutElementDescription().injectState(state);
        LayoutElement<?> again = this.fixture.create("cmp");
        again.load();
        ElementsFixture.settle(() -> ((LEImageComparatorState) again.saveInstanceState()).getCursorPosition() == state.getCursorPosition());

        assertEquals(state.getCursorPosition(), ((LEImageComparatorState) again.saveInstanceState()).getCursorPosition());
    }
}
