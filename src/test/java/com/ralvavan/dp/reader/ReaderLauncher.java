package com.ralvavan.dp.reader;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralvavan.dp.reader.engine.IReaderFactory;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

/**
 * Starts the reader on (a copy of) a document folder under Robolectric (ReaderPrivateActivity with the path),
 * writes what its window shows to a PNG and prints its view tree. Not a test: run it on its own,
 * from the project root:
 *
 * mvn -B test -Dtest=ReaderLauncher -Dsurefire.failIfNoSpecifiedTests=false
 *     [-Dreader.document=example] [-Dreader.png=target/reader.png] [-Dreader.bars=true]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w600dp-h960dp")
public class ReaderLauncher
{
    @Test
    public void launch() throws Exception
    {
        File source = new File(System.getProperty("reader.document", "example")).getAbsoluteFile();
        File png = new File(System.getProperty("reader.png", "target/reader.png")).getAbsoluteFile();
        // the reader writes its cache and values into the document folder: it opens a copy
        File document = new File("target/reader-document").getAbsoluteFile();
        FileUtils.deleteDirectory(document);
        FileUtils.copyDirectory(source, document);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReaderPrivateActivity.class);
        intent.putExtra(IReaderFactory.READER_EXTRA_DOC_PATH, document.getPath());
        ReaderPrivateActivity activity = Robolectric.buildActivity(ReaderPrivateActivity.class, intent).setup().get();
        // the shown page's elements load, then their images and PDF tiles come from background threads
        for (int i = 0; i < 10 && activity.getReaderView() != null && (activity.getReaderView().getCurrentLayoutContainer() == null
                || !activity.getReaderView().getCurrentLayoutContainer().layoutElementsLoaded); i++)
            settle();
        settle();
        if (Boolean.getBoolean("reader.bars") && activity.getReaderView() != null)
        {
            activity.toggleReaderUI();
            settle();
        }

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing())
            System.out.println("Dialog: " + shadowOf(dialog).getMessage());

        View window = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, window.getWidth()), Math.max(1, window.getHeight()), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        png.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(png))
        {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Window of " + source + " written to " + png);
        printTree(window, "");
    }

    /**
     * Runs what the main thread has queued, and gives the background loaders time to finish.
     */
    private static void settle() throws InterruptedException
    {
        for (int i = 0; i < 20; i++)
        {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void printTree(View view, String indent)
    {
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getName());
        if (view.getId() != View.NO_ID)
        {
            try
            {
                line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            }
            catch (RuntimeException e)
            {
                line.append(" #").append(Integer.toHexString(view.getId()));
            }
        }
        line.append(" [").append(view.getLeft()).append(',').append(view.getTop()).append(' ').append(view.getWidth()).append('x').append(view.getHeight()).append(']');
        if (view.getVisibility() != View.VISIBLE)
            line.append(view.getVisibility() == View.GONE ? " gone" : " invisible");
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            line.append(" \"").append(((TextView) view).getText()).append('"');
        System.out.println(line);
        if (view instanceof ViewGroup)
        {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++)
                printTree(group.getChildAt(i), indent + "  ");
        }
    }
}
