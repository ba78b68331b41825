package com.ralvavan.dp.kioskkit;

import android.content.Context;
import android.os.Looper;

import com.ralvavan.dp.connection.ConnectionHelper;
import com.ralvavan.stubs.billing.BillingStandIn;
import com.ralvavan.stubs.store.StoreServerStandIn;

import org.robolectric.Shadows;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import fi.iki.elonen.NanoHTTPD;

/**
 * For the kiosk tests: a small store catalogue (title t1; free issue i1 with an hdpi, an mdpi and a preview
 * source; issue i2 sold under a SKU), the store server stand-in serving it on 127.0.0.1, and fresh kiosk
 * singletons pointed at it.
 */
public class KioskStoreFixture
{
    /**
     * i1 has an empty SKU and i2 has a SKU and a price; the preview source has no diagonal and
     * shares the "i1-mdpi" url with the mdpi content source.
     */
    public static final String CATALOG = "{\"titles\":[{\"id\":\"t1\",\"name\":\"Daily News\",\"type\":\"magazine\",\"creationDate\":0,\"enable\":true}],"
            + "\"issues\":["
            + "{\"id\":\"i1\",\"titleId\":\"t1\",\"name\":\"Spring issue\",\"description\":\"flowers\",\"sku\":\"\",\"version\":1,\"type\":\"standard\",\"coverId\":\"cover1\",\"sources\":["
            + "{\"id\":\"s1-hdpi\",\"type\":\"CONTENT\",\"format\":\"avemag\",\"screenDensity\":\"hdpi\",\"screenSize\":\"large\",\"diagonal\":10,\"version\":1,\"url\":\"i1-hdpi\"},"
            + "{\"id\":\"s1-mdpi\",\"type\":\"CONTENT\",\"format\":\"avemag\",\"screenDensity\":\"mdpi\",\"screenSize\":\"normal\",\"diagonal\":4,\"version\":1,\"url\":\"i1-mdpi\"},"
            + "{\"id\":\"s1-preview\",\"type\":\"PREVIEW\",\"format\":\"avemag\",\"screenDensity\":\"mdpi\",\"screenSize\":\"normal\",\"version\":1,\"url\":\"i1-mdpi\"}]},"
            + "{\"id\":\"i2\",\"titleId\":\"t1\",\"name\":\"Summer issue\",\"description\":\"sun\",\"sku\":\"com.example.summer\",\"price\":\"2.99\",\"version\":1,\"type\":\"standard\",\"sources\":["
            + "{\"id\":\"s2\",\"type\":\"CONTENT\",\"format\":\"avemag\",\"screenDensity\":\"mdpi\",\"screenSize\":\"normal\",\"diagonal\":4,\"version\":1,\"url\":\"i2-mdpi\"}]}]}";

    public final StoreServerStandIn server;

    private KioskStoreFixture(StoreServerStandIn server)
    {
        this.server = server;
    }

    /**
     * Writes the catalogue under the app's cache, starts the stand-in and points the kiosk kit at it.
     */
    public static KioskStoreFixture start(Context context) throws Exception
    {
        // Must come first, so that the ConnectionHelper.getInstance call below makes a new helper
        // with this context.
        resetSingletons();
        File folder = new File(context.getCacheDir(), "store");
        write(new File(folder, "catalog.json"), CATALOG);
        // These folder names match the "url" values of the catalogue's sources, and the preview
        // source reuses "i1-mdpi".
        for (String content : new String[] {"i1-hdpi", "i1-mdpi", "i2-mdpi"})
        {
            write(new File(folder, content + "/documentInfo.xml"), "<document name=\"" + content + "\"/>");
        }
        // The file name matches the coverId "cover1" of issue i1; its bytes are plain text, not a
        // real image.
        write(new File(folder, "images/cover1.png"), "cover");
        StoreServerStandIn server = new StoreServerStandIn(folder, 0);
        // The second argument makes NanoHTTPD run its threads as daemons.
        server.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
        ConnectionHelper.getInstance(context).setServerURL(server.getURL());
        BillingStandIn.answerPaidForTest(false);
        return new KioskStoreFixture(server);
    }

    public void stop()
    {
        this.server.stop();
    }

    /**
     * Runs the main looper until the condition holds (requests and downloads run on other threads).
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception
    {
        // Polls for at most ten seconds, then fails the test with an AssertionError instead of
        // hanging.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call())
        {
            if (System.currentTimeMillis() > end)
            {
                throw new AssertionError("timed out");
            }
            // Runs the tasks queued on the main looper, so that callbacks posted to the main
            // thread happen while polling.
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            // The short sleep leaves time to the worker threads doing the requests and downloads.
            Thread.sleep(10);
        }
    }

    private static void write(File file, String text) throws IOException
    {
        // Creates nested parents such as "i1-hdpi" or "images"; Files.write then replaces any file
        // left from an earlier test.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The singletons keep the context of the test that made them: each test gets new ones.
     */
    private static void resetSingletons() throws Exception
    {
        // Pairs of class name and static field name; all are set to null so the next getInstance
        // call builds a new object.
        String[][] fields = {{"com.ralvavan.dp.kioskkit.KioskKitController", "instance"}, {"com.ralvavan.dp.kioskkit.KioskKitController", "handler"},
                {"com.ralvavan.dp.connection.ConnectionHelper", "instance"}, {"com.ralvavan.utils.zave.ZaveDownloadManager", "instance"},
                {"com.ralvavan.tasks.TasksManagerProxy", "sInstance"}, {"com.ralvavan.dp.kioskwidgets.utils.CoverManager", "instance"},
                {"com.ralvavan.dp.kioskwidgets.push.PushController", "instance"}, {"com.ralvavan.dp.kioskwidgets.restore.RestoreManager", "instance"},
                {"com.ralvavan.dp.kioskwidgets.memory.MemoryController", "instance"}, {"com.ralvavan.dp.kioskwidgets.kiosk.KioskConstants", "PATH_DIR"},
                {"com.ralvavan.dp.kioskwidgets.kiosk.KioskConstants", "LEGACY_PATH_DIR"}, {"com.ralvavan.dp.kioskwidgets.kiosk.KioskConstants", "COVERS_DIR"}};
        for (String[] field : fields)
        {
            // A renamed class or field makes start fail with ClassNotFoundException or
            // NoSuchFieldException.
            Field f = Class.forName(field[0]).getDeclaredField(field[1]);
            // Allows writing fields that are not public; the null receiver in set addresses the
            // static field.
            f.setAccessible(true);
            f.set(null, null);
        }
    }
}
