/*
 * Loads a bitmap from an http(s) URL or a file path on a small shared thread pool, optionally
 * transforms it, and posts the outcome to a callback on the main thread. The memory cache is keyed
 * by cache id or URL plus the processor's identifier, so one source can be cached once per
 * processing. Downloads go through a folder cache when CACHE_SDCARD_DIR_PATH is set: they are
 * written to a temporary file and renamed into place. Then they are decoded from disk, and a
 * cached file is reused on later loads. Any failure, including one from the processor, reaches
 * onImageLoadingFailed instead of being thrown.
 */
package com.ralvavan.utils.greendroid;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images off the main thread from an http(s) URL or a local file, through a memory cache
 * and, for URLs, a file cache in CACHE_SDCARD_DIR_PATH; applies an optional ImageProcessor and
 * hands the result to a callback on the main thread.
 */
public class ImageLoader
{
    /**
     * Hears the end of a load, on the main thread.
     */
    public interface ImageLoaderCallback
    {
        void onImageLoadingEnded(ImageLoader loader, Bitmap bitmap);

        void onImageLoadingFailed(ImageLoader loader, Throwable exception);
    }

    /**
     * Folder of the downloaded images; null keeps them in memory only.
     */
    public static String CACHE_SDCARD_DIR_PATH = null;

    /** Number of images loaded at once. */
    private static final int THREAD_COUNT = 2;
    /**
     * Two worker threads are shared by all loaders; further loads wait in the pool's queue.
     */
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(THREAD_COUNT);
    /**
     * The limit is an eighth of the maximum heap, in bytes, since sizeOf counts bitmap bytes. A
     * 256 MB heap gives a 32 MB cache. Math.min keeps the cast within int.
     */
    private static final LruCache<String, Bitmap> MEMORY_CACHE = new LruCache<String, Bitmap>((int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().maxMemory() / 8))
    {
        @Override
        protected int sizeOf(String key, Bitmap bitmap)
        {
            return bitmap.getByteCount();
        }
    };

    /**
     * Posting through the main looper delivers callbacks on the UI thread, whatever thread called
     * loadImage.
     */
    private final Handler _mainHandler = new Handler(Looper.getMainLooper());

    /**
     * The key of an image in the cache: its cache id (or its URL) and its processing.
     */
    public static String getCacheKey(String url, String cacheId, ImageProcessor processor)
    {
        String key = cacheId != null ? cacheId : url;
        return processor == null ? key : key + "#" + processor.getIdentifier();
    }

    /**
     * The image already loaded under this key, or null.
     */
    public static Bitmap getCachedBitmap(String key)
    {
        // LruCache does not accept null keys, hence the guard.
        return key == null ? null : MEMORY_CACHE.get(key);
    }

    /**
     * Loads the image of a URL (or a file path) in the background.
     */
    public void loadImage(final String url, final String cacheId, final ImageProcessor processor, final ImageLoaderCallback callback)
    {
        final String key = getCacheKey(url, cacheId, processor);
        EXECUTOR.execute(new Runnable()
        {
            @Override
            public void run()
            {
                // The cache is checked on the worker, so even a hit reaches the callback through a
                // post, never before loadImage returns.
                Bitmap bitmap = MEMORY_CACHE.get(key);
                Throwable failure = null;
                if (bitmap == null)
                {
                    try
                    {
                        bitmap = decode(url);
                        // BitmapFactory returns null for data it cannot decode; this turns that
                        // into a failure.
                        if (bitmap == null)
                        {
                            throw new IllegalArgumentException("Not an image: " + url);
                        }
                        if (processor != null)
                        {
                            bitmap = processor.processImage(bitmap);
                        }
                        // The processed bitmap is what is cached, under a key that includes the
                        // processor's identifier.
                        MEMORY_CACHE.put(key, bitmap);
                    }
                    catch (Throwable e)
                    {
                        // Catching Throwable also routes errors such as running out of memory to
                        // the failure callback. The failure wins even when a decoded bitmap is at
                        // hand.
                        failure = e;
                    }
                }
                deliver(callback, bitmap, failure);
            }
        });
    }

    private void deliver(final ImageLoaderCallback callback, final Bitmap bitmap, final Throwable failure)
    {
        // Without a callback the load still fills the memory cache.
        if (callback == null)
        {
            return;
        }
        _mainHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                if (failure == null)
                {
                    callback.onImageLoadingEnded(ImageLoader.this, bitmap);
                }
                else
                {
                    callback.onImageLoadingFailed(ImageLoader.this, failure);
                }
            }
        });
    }

    private static Bitmap decode(String url) throws Exception
    {
        if (!url.startsWith("http://") && !url.startsWith("https://"))
        {
            return BitmapFactory.decodeFile(url.startsWith("file://") ? url.substring("file://".length()) : url);
        }
        // The cache file is named from the URL's hash code in hex and its length, so the same URL
        // maps to the same file across runs.
        File cacheFile = CACHE_SDCARD_DIR_PATH == null ? null : new File(CACHE_SDCARD_DIR_PATH, Integer.toHexString(url.hashCode()) + "_" + url.length());
        if (cacheFile != null && cacheFile.exists())
        {
            Bitmap cached = BitmapFactory.decodeFile(cacheFile.getAbsolutePath());
            // A cached file that does not decode falls through to a fresh download.
            if (cached != null)
            {
                return cached;
            }
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try
        {
            InputStream in = connection.getInputStream();
            if (cacheFile == null)
            {
                // With no cache folder the image is decoded straight from the response stream.
                return BitmapFactory.decodeStream(in);
            }
            // The folder is created on first use.
            cacheFile.getParentFile().mkdirs();
            // The temporary file sits in the cache folder, so the rename stays on one file system.
            // A half-written download never appears under the cache name.
            File tmpFile = File.createTempFile(cacheFile.getName() + "_", ".tmp", cacheFile.getParentFile());
            boolean saved = false;
            try
            {
                OutputStream out = new FileOutputStream(tmpFile);
                try
                {
                    byte[] buffer = new byte[8192];
                    int read;
                    while ((read = in.read(buffer)) != -1)
                    {
                        out.write(buffer, 0, read);
                    }
                }
                finally
                {
                    // Both streams are closed before the rename, whether the copy finished or
                    // threw.
                    out.close();
                    in.close();
                }
                saved = tmpFile.renameTo(cacheFile);
            }
            finally
            {
                if (!saved)
                {
                    // A failed copy or rename leaves no temporary file behind.
                    tmpFile.delete();
                }
            }
            // The image is decoded from the file just written, so the download is read once and
            // kept for later loads.
            return BitmapFactory.decodeFile(cacheFile.getAbsolutePath());
        }
        finally
        {
            // The connection is released on every path, including the early returns.
            connection.disconnect();
        }
    }
}
