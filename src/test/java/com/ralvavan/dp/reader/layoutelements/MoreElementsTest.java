package com.ralvavan.dp.reader.layoutelements;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralvavan.dp.reader.ReaderPrivateActivity;
import com.ralvavan.dp.reader.ReaderTouches;
import com.ralvavan.dp.reader.engine.EventWellLayout;
import com.ralvavan.dp.reader.engine.IReaderFactory;
import com.ralvavan.dp.reader.layoutelements.draw.LEDraw;
import com.ralvavan.dp.reader.layoutelements.draw.SimpleDrawActivity;
import com.ralvavan.dp.reader.layoutelements.specific.LEMenu;
import com.ralvavan.dp.reader.layoutelements.specific.LEScroll;
import com.ralvavan.dp.reader.model.Status.LoadState;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * More kinds of page elements, as the reader shows them: definition, motion composer, popups, drawing, menu and scroll.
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
                "<LEDefinition id=\"d1\" x=\"0\" y=\"0\" width=\"0.5\" height=\"0.3\" word=\"Owl\" definition=\"A night bird\" type=\"DEFAULT\""
                + " imageEnabled=\"true\" imagePath=\"img/green.png\" imagePosition=\"LEFT\"/>"
                + "<LEActionFrame id=\"pf\" x=\"0.5\" y=\"0\" width=\"0.25\" height=\"0.15\"><actions name=\"Click\">"
                + "<action name=\"showPopup\" contentId=\"d1\" popupType=\"0\"/></actions></LEActionFrame>"
                + "<LEMotionComposer id=\"mc\" fileSource=\"mc.html\" x=\"0.75\" y=\"0\" width=\"0.25\" height=\"0.15\">"
                + "<actions name=\"intro\"><action name=\"goToWeb\" url=\"http://example.org/intro\" externMode=\"true\"/></actions>"
                + "<actions name=\"willAppearActions\"><action name=\"goToWeb\" url=\"http://example.org/appear\" externMode=\"true\"/></actions>"
                + "</LEMotionComposer>"
                + "<LEActionFrame id=\"mcgo\" x=\"0.5\" y=\"0.15\" width=\"0.25\" height=\"0.15\"><actions name=\"Click\">"
                + "<action name=\"motionComposer\" contentId=\"mc\"><actionData typeAction=\"0\" listIdToExecute=\"intro\"/>"
                + "<actionData typeAction=\"1\"/></action></actions></LEActionFrame>"
                + "<LEActionFrame id=\"sd\" x=\"0.75\" y=\"0.15\" width=\"0.25\" height=\"0.15\"><actions name=\"Click\">"
                + "<action name=\"809\"/></actions></LEActionFrame>"
                + "<LEColorPicker id=\"c1\" x=\"0\" y=\"0.35\" width=\"0.2\" height=\"0.2\" image=\"img/red.png\" colorChannel=\"2\"/>"
                + "<LEDraw id=\"dr\" x=\"0.3\" y=\"0.35\" width=\"0.6\" height=\"0.6\" colorChannel=\"2\" tool=\"BRUSH\" defaultColor=\"#00FF00\">"
                + "<brush size=\"10\" step=\"1\" opacity=\"1\"/></LEDraw>"
                + "<LEActionFrame id=\"nx\" x=\"0\" y=\"0.6\" width=\"0.2\" height=\"0.15\"><actions name=\"Click\">"
                + "<action name=\"nextModelAction\" contentId=\"dr2\"/></actions></LEActionFrame>"
                + "<LEDraw id=\"dr2\" x=\"0\" y=\"0.8\" width=\"0.2\" height=\"0.2\" tool=\"BRUSH\">"
                + "<overlay name=\"shape\" alphaTolerance=\"128\" image=\"img/green.png\"/><overlay name=\"blank\" alphaTolerance=\"128\"/>"
                + "<brush size=\"10\" step=\"1\" opacity=\"1\"/></LEDraw>");
    }

    @After
    public void drain() throws Exception {
        ElementsFixture.drain();
    }

    private static boolean loaded(LayoutElement<?> element) {
        return element.getLayoutElementDescription().getStatus().getState() == LoadState.Loaded;
    }

    private void tap(View element, double fx, double fy) {
        float[] point = ReaderTouches.at(element, fx, fy);
        ReaderTouches.tap(this.fixture.reader, point[0], point[1]);
    }

    @Test
    public void definitionShowsItsWordDefinitionAndImage() throws Exception {
        final LayoutElement<?> definition = this.fixture.shown("d1");
        final ViewGroup card = (ViewGroup) definition.getChildAt(0);
        ElementsFixture.settle(() -> ((ImageView) card.getChildAt(0)).getDrawable() != null);

        ViewGroup texts = (ViewGroup) card.getChildAt(1);
        assertEquals("Owl", ((TextView) texts.getChildAt(0)).getText().toString());
        assertEquals("A night bird", ((TextView) texts.getChildAt(1)).getText().toString());
        Bitmap image = ((BitmapDrawable) ((ImageView) card.getChildAt(0)).getDrawable()).getBitmap();
        assertEquals(Color.GREEN, image.getPixel(0, 0));
    }

    /** A call of the composer runs the list of documentInfo.xml that it names, then its will-appear actions. */
    @Test
    public void motionComposerRunsTheListsItsContentCalls() throws Exception {
        this.fixture.shown("mc");
        tap(this.fixture.shown("mcgo"), 0.5, 0.5);
        final List<String> opened = new ArrayList<String>();
        ElementsFixture.settle(() -> {
            Intent intent = shadowOf(this.fixture.reader).getNextStartedActivity();
            if (intent != null) {
                opened.add(intent.getDataString());
            }
            return opened.size() == 2;
        });

        assertEquals(new HashSet<String>(Arrays.asList("http://example.org/intro", "http://example.org/appear")), new HashSet<String>(opened));
    }

    @Test
    public void popupActionShowsItsElementInAPopup() throws Exception {
        tap(this.fixture.shown("pf"), 0.5, 0.5);
        ElementsFixture.settle(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);

        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        assertTrue(ElementsFixture.find(popup.getContentView(), "Owl"));
    }

    /** An element with no overlay shows; a tap on the picker gives the drawing its colour, a touch on it strokes. */
    @Test
    public void drawingStrokesInTheColourOfItsChannel() throws Exception {
        final LayoutElement<?> picker = this.fixture.shown("c1");
        final LEDraw draw = this.fixture.shown("dr");
        final ImageView drawView = (ImageView) ((ViewGroup) draw.getChildAt(0)).getChildAt(0);
        ElementsFixture.settle(() -> ((ImageView) picker.getChildAt(0)).getDrawable() != null
                && loaded(draw) && drawView.getDrawable() instanceof BitmapDrawable);

        tap(picker, 0.25, 0.5);
        // (the reader's quick-action panel covers the middle of the page's right side)
        tap(draw, 0.3, 0.8);

        Bitmap drawing = ((BitmapDrawable) drawView.getDrawable()).getBitmap();
        int pixel = drawing.getPixel((int) (drawing.getWidth() * 0.3), (int) (drawing.getHeight() * 0.8));
        assertEquals(Color.RED, pixel | 0xFF000000);
        assertEquals(0, drawing.getPixel(0, 0));
    }

    /** A draw action without an overlay opens the drawing screen, ready to draw. */
    @Test
    public void drawActionWithoutOverlayOpensTheDrawingScreen() throws Exception {
        tap(this.fixture.shown("sd"), 0.5, 0.5);
        Intent intent = shadowOf(this.fixture.reader).getNextStartedActivity();
        assertEquals(SimpleDrawActivity.class.getName(), intent.getComponent().getClassName());

        SimpleDrawActivity screen = Robolectric.buildActivity(SimpleDrawActivity.class, intent).setup().get();
        final LEDraw draw = find(screen.getWindow().getDecorView(), LEDraw.class);
        ElementsFixture.settle(() -> loaded(draw));
        assertTrue(loaded(draw));
    }

    /**
     * A tap on the frame that sends the drawing to its next overlay entry, one without an image: the drawing shows
     * again, loaded, with a blank drawing of its own size and no overlay picture.
     */
    @Test
    public void drawingSwitchedToAnOverlayWithoutImageShowsAgain() throws Exception {
        final LEDraw draw = this.fixture.shown("dr2");
        final ViewGroup container = (ViewGroup) draw.getChildAt(0);
        final ImageView drawView = (ImageView) container.getChildAt(0);
        final ImageView overlayView = (ImageView) container.getChildAt(1);
        ElementsFixture.settle(() -> loaded(draw) && overlayView.getDrawable() instanceof BitmapDrawable);
        assertTrue(loaded(draw));

        tap(this.fixture.shown("nx"), 0.5, 0.5);
        ElementsFixture.settle(() -> !(overlayView.getDrawable() instanceof BitmapDrawable) && loaded(draw)
                && container.getVisibility() == View.VISIBLE);

        assertFalse(overlayView.getDrawable() instanceof BitmapDrawable);
        assertTrue(loaded(draw));
        assertEquals(View.VISIBLE, container.getVisibility());
        Bitmap drawing = ((BitmapDrawable) drawView.getDrawable()).getBitmap();
        assertEquals(draw.getWidth(), drawing.getWidth());
        assertEquals(0, drawing.getPixel(0, 0));
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * A document whose first page leads (a tap) to the second one, which holds a menu (left) and a scroll (right).
     */
    private ActivityController<ReaderPrivateActivity> menuPage() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReaderPrivateActivity.class);
        intent.putExtra(IReaderFactory.READER_EXTRA_DOC_PATH, ReaderTouches.document(this.folder,
                "<document issueId=\"menu\"><layout id=\"portrait\" orientation=\"VERTICAL\"/>"
                + "<article id=\"a1\" summary=\"true\"><page id=\"p1\" name=\"1\" width=\"300\" height=\"300\">"
                + "<LEActionFrame id=\"next\" x=\"0\" y=\"0\" width=\"1\" height=\"1\"><actions name=\"Click\">"
                + "<action name=\"goToArticle\" articleID=\"a2\"/></actions></LEActionFrame></page></article>"
                + "<article id=\"a2\"><page id=\"p2\" name=\"2\" width=\"300\" height=\"300\">"
                + "<LEMenu id=\"menu\" x=\"0\" y=\"0\" width=\"0.5\" height=\"1\" type=\"DEFAULT\"/>"
                + "<LEScroll id=\"sc\" x=\"0.5\" y=\"0\" width=\"0.5\" height=\"1\"/></page></article></document>").getPath());
        ActivityController<ReaderPrivateActivity> controller = Robolectric.buildActivity(ReaderPrivateActivity.class, intent).setup();
        ReaderPrivateActivity reader = controller.get();
        View page = reader.getReaderView().getCurrentLayoutContainer();
        float[] point = ReaderTouches.at(page, 0.5, 0.5);
        ReaderTouches.tap(reader, point[0], point[1]);
        assertEquals(1, reader.getReaderView().getCurrentArticleIndex());
        return controller;
    }

    private static LayoutElement<?> element(ReaderPrivateActivity reader, String id) {
        for (LayoutElement<?> element : reader.getReaderView().getCurrentLayoutContainer().getLayoutElements()) {
            if (id.equals(element.getLayoutElementDescription().getID())) {
                return element;
            }
        }
        return null;
    }

    /** The menu's button at this index, tapped in the menu's dialog. */
    private static void tapMenuButton(int index) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View root = dialog.findViewById(android.R.id.content);
        ViewGroup buttons = (ViewGroup) ((ViewGroup) ((ViewGroup) root).getChildAt(0)).getChildAt(0);
        float[] point = ReaderTouches.at(buttons.getChildAt(index), 0.5, 0.5);
        ReaderTouches.tap(dialog.getWindow().getDecorView(), point[0], point[1]);
    }

    @Test
    public void menuOpensOnATapAndItsHomeButtonGoesHome() throws Exception {
        ReaderPrivateActivity reader = menuPage().get();
        final LayoutElement<?> menu = element(reader, "menu");
        ElementsFixture.settle(() -> loaded(menu));

        float[] point = ReaderTouches.at(menu, 0.1, 0.1);
        ReaderTouches.tap(reader, point[0], point[1]);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        tapMenuButton(0);

        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, reader.getReaderView().getCurrentArticleIndex());
    }

    /** The menu that the scroll of the page shown carries. */
    private static LEMenu scrollMenu(ReaderPrivateActivity reader) throws Exception {
        Field field = LEScroll.class.getDeclaredField("menu");
        field.setAccessible(true);
        return (LEMenu) field.get(element(reader, "sc"));
    }

    /**
     * The scroll's menu, on the page the reader shows after a pause and resume, takes no tap once its page is turned
     * away; turned back to, it takes a tap on its blot, and its second button goes back to the collection: the readers
     * quit.
     */
    @Test
    public void scrollCarriesAMenuThatSendsCollection() throws Exception {
        ActivityController<ReaderPrivateActivity> controller = menuPage();
        ReaderPrivateActivity reader = controller.get();
        controller.pause().stop();
        controller.restart().start().resume();
        final LEMenu menu = scrollMenu(reader);
        ElementsFixture.settle(() -> loaded(menu));
        float[] middle = ReaderTouches.at(reader.getReaderView(), 0.5, 0.5);
        ReaderTouches.drag(reader, middle[0] - 100, middle[1], middle[0] + 100, middle[1], 150);
        assertEquals(0, reader.getReaderView().getCurrentArticleIndex());
        assertFalse(EventWellLayout.getInstance(reader).gestureHandlers.contains(menu.getEventWellListener()));
        ReaderTouches.tap(reader, middle[0], middle[1]);

        float[] blot = ReaderTouches.at(menu.getChildAt(0), 0.5, 0.5);
        ReaderTouches.tap(reader, blot[0], blot[1]);
        assertTrue(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        tapMenuButton(1);
        assertTrue(reader.isFinishing());
    }
}
