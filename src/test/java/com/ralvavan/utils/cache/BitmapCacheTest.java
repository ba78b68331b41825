/*
 * Checks BitmapCache's two levels: a disk cache capped by size that drops its oldest files when a
 * new one does not fit, and a memory cache that is filled from disk on get and reports a bitmap's
 * leaving to the listener given with it. Each test takes the shared instance with getInstance, and
 * release() frees it afterwards so the next test starts fresh. The NATIVE graphics mode gives
 * bitmaps real pixels, which the disk files and pixel comparisons depend on.
 */
package com.ralvavan.utils.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import org.robolectric.RuntimeEnvironment;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BitmapCacheTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void release()
    {
        // Without this the shared instance, with its disk folder and entries, would carry into the
        // next test.
        BitmapCache.releaseInstance();
    }

    private static Bitmap noise(int seed)
    {
        // pixels that do not compress, so each file has a known, large size
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        // A fixed seed lets noise(2) be rebuilt later with the same pixels to compare against what
        // the cache returns.
        java.util.Random random = new java.util.Random(seed);
        for (int y = 0; y < 64; y++)
        {
            for (int x = 0; x < 64; x++)
            {
                bitmap.setPixel(x, y, Color.rgb(random.nextInt(256), random.nextInt(256), random.nextInt(256)));
            }
        }
        return bitmap;
    }

    @Test
    public void diskKeepsTheNewestFilesWithinItsSizeAndFeedsTheMemory() throws Exception
    {
        Context context = RuntimeEnvironment.getApplication();
        BitmapCache cache = BitmapCache.getInstance(context);
        String path = this.folder.getRoot().getAbsolutePath();
        // room for two of the ~12 KB files, not three
        cache.initDiskCache(path, "issueCache", 30 * 1024);

        cache.putDisk("a", noise(1));
        // Setting the times by hand makes a strictly older than b whatever the clock's resolution,
        // so the eviction of the oldest file is predictable.
        new File(path + "/issueCache/a").setLastModified(1000000L);
        cache.putDisk("b", noise(2));
        new File(path + "/issueCache/b").setLastModified(2000000L);
        assertTrue(cache.containsKeyDisk("a"));
        // c gets the current time, far later than 2000000 ms, so a is the oldest when the cap is
        // passed.
        cache.putDisk("c", noise(3));

        // the oldest file went out
        assertFalse(cache.containsKeyDisk("a"));
        assertTrue(cache.containsKeyDisk("b"));
        assertTrue(cache.containsKeyDisk("c"));

        // a disk entry is read back into memory; clear empties the memory only
        Bitmap b = cache.get("b");
        assertNotNull(b);
        // The pixel at (5, 7) matches a freshly built noise(2), showing the content survives the
        // disk round trip.
        assertEquals(noise(2).getPixel(5, 7), b.getPixel(5, 7));
        // a was evicted from disk and was never in memory, so nothing can be found.
        assertNull(cache.get("a"));

        // remove drops it from memory and disk
        cache.remove("b");
        assertFalse(cache.containsKeyDisk("b"));
        assertNull(cache.get("b"));
    }

    @Test
    public void aBitmapLeavingTheMemoryIsToldToItsListener()
    {
        BitmapCache cache = BitmapCache.getInstance(RuntimeEnvironment.getApplication());
        final StringBuilder told = new StringBuilder();
        OnEntryRemovedListener listener = new OnEntryRemovedListener()
        {
            @Override
            public void onEntryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue)
            {
                told.append(key).append(evicted ? " evicted;" : " removed;");
            }
        };
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        cache.put("k", bitmap, listener);
        assertEquals(bitmap, cache.get("k"));
        cache.clear();
        // clear reports the entry with evicted set to true.
        assertEquals("k evicted;", told.toString());
        assertNull(cache.get("k"));
    }
}
