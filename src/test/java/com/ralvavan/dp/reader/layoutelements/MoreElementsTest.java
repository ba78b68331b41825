package com.ralvavan.dp.reader.layoutelements;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralvavan.dp.reader.engine.GestureHandler.GestureType;
import com.ralvavan.dp.reader.engine.ReaderEngine;
import com.ralvavan.dp.reader.engine.ReaderUtils;
import com.ralvavan.dp.reader.layoutelements.motioncomposer.LEMotionComposer;
import com.ralvavan.dp.reader.layoutelements.specific.LEMenu;
import com.ralvavan.dp.reader.model.Status.LoadState;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.model.actions.AveGenAction;
import com.ralvavan.dp.reader.model.actions.AveActionShowPopup;
import com.ralvavan.dp.reader.model.layoutelements.LEMotionComposerDescription;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * More kinds of page elements: drawing, motion composer, definition, popups, menu and scroll.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MoreElementsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private ElementsFixture fixture;

    @Before
    public void open() throws Exception {
        this.fixture = new ElementsFixture(this.folder.getRoot(),
                "<LEDefinition id=\"d1\" x=\"0\" y=\"0\" width=\"1\" height=\"0.5\" word=\"Owl\" definition=\"A night bird\" type=\"DEFAULT\""
                + " imageEnabled=\"true\" imagePath=\"img/green.png\" imagePosition=\"LEFT\"/>"
                + "<LEMotionComposer id=\"mc\" fileSource=\"mc.html\" x=\"0\" y=\"0\" width=\"0.5\" height=\"0.5\"><actions name=\"willAppearActions\">"
                + "<action name=\"goToPage\" articleID=\"a1\" pageIndex=\"0\"/></actions></LEMotionComposer>"
                + "<LEActionFrame id=\"pf\" x=\"0.5\" y=\"0\" width=\"0.5\" height=\"0.2\"/>"
                + "<LEMenu id=\"menu\" x=\"0\" y=\"0.5\" width=\"0.5\" height=\"0.5\" type=\"DEFAULT\"/>"
                + "<LEScroll id=\"sc\" x=\"0.5\" y=\"0.5\" width=\"0.5\" height=\"0.5\"/>"
                + "<LEColorPicker id=\"c1\" x=\"0\" y=\"0\" width=\"0.2\" height=\"0.2\" image=\"img/red.png\" colorChannel=\"2\"/>"
                + "<LEDraw id=\"dr\" x=\"0.3\" y=\"0.3\" width=\"0.6\" height=\"0.6\" colorChannel=\"2\" tool=\"BRUSH\" defaultColor=\"#00FF00\"><overlay name=\"o\" alphaTolerance=\"0.5\"/><brush size=\"10\" step=\"1\" opacity=\"1\"/></LEDraw>");
    }

    @After
    public void drain() throws Exception {
        ElementsFixture.drain();
    }

    private static boolean loaded(LayoutElement<?> element) {
        return element.getLayoutElementDescription().getStatus().getState() == LoadState.Loaded;
    }

    private static void gesture(LayoutElement<?> element, GestureType type, double fx, double fy) {
        element.getEventWellListener().beginGesture(type, null, ElementsFixture.at(element, fx, fy));
    }

    @Test
    public void definitionShowsItsWordDefinitionAndImage() throws Exception {
        final LayoutElement<?> definition = this.fixture.create("d1");
        definition.load();
        final ViewGroup card = (ViewGroup) definition.getChildAt(0);
        ElementsFixture.settle(() -> ((ImageView) card.getChildAt(0)).getDrawable() != null);

        ViewGroup texts = (ViewGroup) card.getChildAt(1);
        assertEquals("Owl", ((TextView) texts.getChildAt(0)).getText().toString());
        assertEquals("A night bird", ((TextView) texts.getChildAt(1)).getText().toString());
        Bitmap image = ((BitmapDrawable) ((ImageView) card.getChildAt(0)).getDrawable()).getBitmap();
        assertEquals(Color.GREEN, image.getPixel(0, 0));
    }

    @Test
    public void motionComposerRunsTheListsItsContentCalls() throws Exception {
        LEMotionComposer composer = this.fixture.create("mc");
        LEMotionComposerDescription description = (LEMotionComposerDescription) composer.getLayoutElementDescription();
        List<AveActionDescription> intro = Arrays.asList(new AveActionDescription(-24));
        description.addCompositionList("intro", intro);
        AveGenAction action = new AveGenAction("motionComposer");
        action.setActionXml("<action><actionData typeAction=\"0\" listIdToExecute=\"intro\"/><actionData typeAction=\"1\"/></action>");

        composer.performGenAction(composer, action);
        ElementsFixture.settle(() -> this.fixture.sent.size() == 2);

        assertEquals(Arrays.asList(intro.get(0), description.getWillAppearActions().get(0)), this.fixture.sent);
    }

    @Test
    public void popupActionShowsItsElementInAPopup() throws Exception {
        LayoutElement<?> frame = this.fixture.create("pf");
        ReaderUtils.bindActions(frame, new ReaderEngine(this.fixture.activity, this.fixture.document));

        AveActionShowPopup action = new AveActionShowPopup();
        action.setContentId("d1");
        action.setPopupType(0);
        frame.performOnAveAction(action);
        ElementsFixture.settle(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);

        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        assertTrue(ElementsFixture.find(popup.getContentView(), "Owl"));
    }

    @Test
    public void menuOpensOnATapAndItsHomeButtonSendsHome() throws Exception {
        final LEMenu menu = this.fixture.create("menu");
        menu.load();
        ElementsFixture.settle(() -> loaded(menu));

        gesture(menu, GestureType.SingleTapUpConfirmed, 0.1, 0.1);
        ElementsFixture.idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        View root = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        ViewGroup buttons = (ViewGroup) ((ViewGroup) ((ViewGroup) root).getChildAt(0)).getChildAt(0);
        buttons.getChildAt(0).performClick();

        assertEquals(-24, this.fixture.sent.get(0).getType());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void scrollCarriesAMenuThatSendsCollection() throws Exception {
        final LayoutElement<?> scroll = this.fixture.create("sc");
        scroll.load();
        Field field = scroll.getClass().getDeclaredField("menu");
        field.setAccessible(true);
        final LEMenu menu = (LEMenu) field.get(scroll);
        ElementsFixture.settle(() -> loaded(menu));

        gesture(menu, GestureType.SingleTapUpConfirmed, 0.1, 0.1);
        ElementsFixture.idle();
        View root = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        ViewGroup buttons = (ViewGroup) ((ViewGroup) ((ViewGroup) root).getChildAt(0)).getChildAt(0);
        buttons.getChildAt(1).performClick();

        assertEquals(-25, this.fixture.sent.get(0).getType());
    }

    @Test
    public void drawingStrokesInTheColourOfItsChannel() throws Exception {
        final LayoutElement<?> picker = this.fixture.create("c1");
        final LayoutElement<?> draw = this.fixture.create("dr");
        picker.load();
        draw.load();
        draw.start();
        final ImageView drawView = (ImageView) ((ViewGroup) draw.getChildAt(0)).getChildAt(0);
        ElementsFixture.settle(() -> ((ImageView) picker.getChildAt(0)).getDrawable() != null
                && loaded(draw) && drawView.getDrawable() instanceof BitmapDrawable);

        gesture(picker, GestureType.SingleTapUpConfirmed, 0.25, 0.5);
        ElementsFixture.idle();
        gesture(draw, GestureType.OnDown, 0.5, 0.5);
        gesture(draw, GestureType.TouchUp, 0.5, 0.5);
        ElementsFixture.idle();

        Bitmap drawing = ((BitmapDrawable) drawView.getDrawable()).getBitmap();
        int pixel = drawing.getPixel(drawing.getWidth() / 2, drawing.getHeight() / 2);
        assertEquals(Color.RED, pixel | 0xFF000000);
        assertEquals(0, drawing.getPixel(0, 0));
    }
}
