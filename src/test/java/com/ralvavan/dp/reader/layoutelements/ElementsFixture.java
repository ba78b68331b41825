package com.ralvavan.dp.reader.layoutelements;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ralvavan.dp.reader.ReaderPrivateActivity;
import com.ralvavan.dp.reader.ReaderTouches;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.parser.AVEDocumentXMLParser;
import com.ralvavan.utils.os.Task;

import org.robolectric.Robolectric;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.time.Duration;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

/**
 * A one-page document parsed from its documentInfo.xml, with two pictures (img/red.png: left half red,
 * right half blue; img/green.png), whose elements the registry builds as the page does.
 */
public class ElementsFixture {

    public final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    public final AVEDocument document;

    public final File folder;

    public ElementsFixture(File folder, String elements) throws IOException {
        this.folder = folder;
        new File(folder, "img").mkdirs();
        picture("img/red.png", Color.RED, Color.BLUE);
        picture("img/green.png", Color.GREEN, Color.GREEN);
        // Under Robolectric's native graphics, the first file decoded sets up the native library's
        // class references, which a loader thread cannot do: the test thread decodes one first.
        BitmapFactory.decodeFile(new File(folder, "img/red.png").getPath());
        File xml = new File(folder, "documentInfo.xml");
        try (Writer writer = new FileWriter(xml)) {
            writer.write("<document issueId=\"el\"><layout id=\"portrait\" orientation=\"VERTICAL\"/><article id=\"a1\">"
                    + "<page id=\"p1\" name=\"1\" width=\"300\" height=\"300\">" + elements + "</page></article></document>");
        }
        this.document = new AVEDocumentXMLParser(this.activity, xml.getPath()).parseDocument();
    }

    private void picture(String path, int left, int right) throws IOException {
        BufferedImage image = new BufferedImage(20, 20, BufferedImage.TYPE_INT_ARGB);
        for (int x = 0; x < 20; x++) {
            for (int y = 0; y < 20; y++) {
                image.setRGB(x, y, x < 10 ? left : right);
            }
        }
        ImageIO.write(image, "png", new File(this.folder, path));
    }

    /** The element of the page with this id, built by the registry, shown at its place on the 300 x 300 page and preloaded. */
    @SuppressWarnings("unchecked")
    public <T extends LayoutElement<?>> T create(String id) {
        LayoutElement<?> element = LayoutElementRegistry.createElement(this.document.findLayoutElementDescriptionByID(id), this.activity);
        element.initBounds();
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) element.getBounds().size.width,
                (int) element.getBounds().size.height);
        params.leftMargin = (int) element.getBounds().origin.x;
        params.topMargin = (int) element.getBounds().origin.y;
        this.activity.addContentView(element, params);
        idle();
        element.preload();
        return (T) element;
    }

    /** The reader (ReaderPrivateActivity) opened on the fixture's folder by {@link #shown}. */
    public ReaderPrivateActivity reader;

    /** The element with this id as the reader shows it on the page: ReaderPrivateActivity opened on the fixture's folder. */
    @SuppressWarnings("unchecked")
    public <T extends LayoutElement<?>> T shown(String id) {
        if (this.reader == null) {
            this.reader = ReaderTouches.open(this.folder);
        }
        for (LayoutElement<?> element : this.reader.getReaderView().getCurrentLayoutContainer().getLayoutElements()) {
            if (id.equals(element.getLayoutElementDescription().getID())) {
                return (T) element;
            }
        }
        return null;
    }

    /** The screen point at these fractions of the element. */
    public static Constants.Point at(View element, double fx, double fy) {
        int[] location = new int[2];
        element.getLocationOnScreen(location);
        return new Constants.Point((float) (location[0] + fx * element.getWidth()), (float) (location[1] + fy * element.getHeight()));
    }

    /** Runs the main looper (and lets background loaders work) until done is true, 3 s at most. */
    public static void settle(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 150 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Lets the background tasks of the test end (an element preloading off the main thread waits for it), so that
     * the next test finds the shared task thread free.
     */
    public static void drain() throws Exception {
        final boolean[] done = new boolean[1];
        new Task<Void, Void>(null) {
            @Override
            public Void doInBackground() {
                return null;
            }

            @Override
            public void postExecute(Void result) {
                done[0] = true;
            }
        }.execute();
        settle(() -> done[0]);
    }

    /** Whether the view or one inside it shows this text. */
    public static boolean find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (find(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
