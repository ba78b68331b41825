package com.ralvavan.utils.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

/**
 * The application's bitmaps kept by key: in memory, least recently used first out, within an
 * eighth of the heap; and, once {@link #initDiskCache(String, String, long)} is called, as PNG
 * files in a folder kept under a size in bytes, oldest written first out.
 */
public final class BitmapCache
{
    /** Share of the heap kept for bitmaps in memory. */
    private static final int MEMORY_HEAP_DIVIDER = 8;
    /** Memory use above this share of the budget is near the limit. */
    private static final float NEAR_LIMIT_RATIO = 0.9f;

    private static BitmapCache sInstance;

    /**
     * LruCache measures entries with sizeOf, so the budget given to the constructor is in bytes,
     * not in entries.
     */
    private final LruCache<String, Bitmap> _memory;
    private final Map<String, OnEntryRemovedListener> _listeners = new HashMap<String, OnEntryRemovedListener>();
    private File _diskFolder;
    private long _diskMaxBytes;

    private BitmapCache(int maxMemoryBytes)
    {
        this._memory = new LruCache<String, Bitmap>(maxMemoryBytes)
        {
            @Override
            protected int sizeOf(String key, Bitmap value)
            {
                // Counts the whole allocation of the bitmap, which can be more than its pixels
                // need when the bitmap is reused at a smaller size.
                return value.getAllocationByteCount();
            }

            @Override
            protected void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue)
            {
                // The listener is called outside the lock, so it can call back into the cache
                // without waiting on _listeners.
                OnEntryRemovedListener listener;
                synchronized (BitmapCache.this._listeners)
                {
                    // A listener is dropped only when its entry goes for good; when the bitmap is
                    // replaced (newValue not null), it stays registered for the key.
                    listener = newValue == null ? BitmapCache.this._listeners.remove(key)
                            : BitmapCache.this._listeners.get(key);
                }
                if (listener != null)
                {
                    listener.onEntryRemoved(evicted, key, oldValue, newValue);
                }
            }
        };
    }

    public static synchronized BitmapCache getInstance(Context context)
    {
        if (sInstance == null)
        {
            // LruCache takes an int, so the budget is capped at Integer.MAX_VALUE; for example, a
            // 256 MB heap gives a 32 MB budget.
            sInstance = new BitmapCache((int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().maxMemory() / MEMORY_HEAP_DIVIDER));
        }
        return sInstance;
    }

    /**
     * Drops the shared cache and its memory; the next getInstance starts an empty one.
     */
    public static synchronized void releaseInstance()
    {
        if (sInstance != null)
        {
            // evictAll reports each entry to its listener with evicted true before the instance is
            // dropped.
            sInstance.clear();
            sInstance = null;
        }
    }

    /**
     * Keeps bitmaps also as files in path/name, within maxBytes.
     */
    public synchronized void initDiskCache(String path, String name, long maxBytes)
    {
        this._diskFolder = new File(path, name);
        this._diskFolder.mkdirs();
        this._diskMaxBytes = maxBytes;
    }

    /**
     * @return the bitmap kept under the key, from memory or else from disk, or null
     */
    public Bitmap get(String key)
    {
        return this.get(key, null);
    }

    /**
     * @param listener told when the bitmap found leaves the memory (may be null)
     */
    public Bitmap get(String key, OnEntryRemovedListener listener)
    {
        Bitmap bitmap = this._memory.get(key);
        if (bitmap == null)
        {
            File file = this.getDiskFile(key);
            if (file != null && file.exists())
            {
                // A hit on disk is put back in memory, so the next get skips the decode.
                bitmap = readDisk(file);
                if (bitmap != null)
                {
                    this._memory.put(key, bitmap);
                }
            }
        }
        // A listener is kept only when a bitmap is found; a later one for the same key replaces
        // it.
        if (bitmap != null && listener != null)
        {
            synchronized (this._listeners)
            {
                this._listeners.put(key, listener);
            }
        }
        return bitmap;
    }

    /**
     * Keeps the bitmap in memory under the key.
     *
     * @param listener told when it leaves the memory (may be null)
     */
    public void put(String key, Bitmap bitmap, OnEntryRemovedListener listener)
    {
        if (key == null || bitmap == null)
        {
            return;
        }
        // This goes first, so when it replaces a bitmap, the previous listener is told before the
        // new one is registered.
        this._memory.put(key, bitmap);
        if (listener != null)
        {
            synchronized (this._listeners)
            {
                this._listeners.put(key, listener);
            }
        }
    }

    /**
     * Drops the bitmap from memory and disk.
     */
    public void remove(String key)
    {
        // This reports to the listener with newValue null, which also unregisters it.
        this._memory.remove(key);
        File file = this.getDiskFile(key);
        if (file != null)
        {
            // The key is used as the file name as it stands, so it must be a valid name inside the
            // folder.
            file.delete();
        }
    }

    /**
     * Empties the memory; files on disk are kept.
     */
    public void clear()
    {
        this._memory.evictAll();
    }

    /**
     * @return true when the memory in use is close to the budget
     */
    public boolean isNearLimit()
    {
        // For example, with a 32 MB budget, the cache is near the limit from 28.8 MB.
        return this._memory.size() >= this._memory.maxSize() * NEAR_LIMIT_RATIO;
    }

    public boolean containsKeyDisk(String key)
    {
        File file = this.getDiskFile(key);
        return file != null && file.exists();
    }

    /**
     * Writes the bitmap to disk under the key, then drops the oldest files while the folder is over
     * its size.
     */
    public synchronized void putDisk(String key, Bitmap bitmap)
    {
        File file = this.getDiskFile(key);
        if (file == null || bitmap == null || bitmap.isRecycled())
        {
            return;
        }
        // PNG is lossless, so the quality of 100 is ignored; the whole image is encoded before the
        // file is opened.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        OutputStream out = null;
        try
        {
            out = new FileOutputStream(file);
            out.write(png.toByteArray());
        }
        catch (IOException e)
        {
            // A partly written file is removed, so a later get does not read a truncated PNG.
            file.delete();
        }
        finally
        {
            if (out != null)
            {
                try
                {
                    out.close();
                }
                catch (IOException e)
                {
                    // nothing more to do
                }
            }
        }
        // The new file is the newest and is deleted last; if it alone exceeds the limit, it is
        // deleted too.
        this.trimDisk();
    }

    private static Bitmap readDisk(File file)
    {
        try
        {
            byte[] png = Files.readAllBytes(file.toPath());
            return BitmapFactory.decodeByteArray(png, 0, png.length);
        }
        catch (IOException e)
        {
            return null;
        }
    }

    private void trimDisk()
    {
        File[] files = this._diskFolder.listFiles();
        // listFiles gives null when the folder is missing or cannot be read.
        if (files == null)
        {
            return;
        }
        long total = 0;
        for (File file : files)
        {
            total += file.length();
        }
        // Oldest modification first; get never touches the files, so the order is by write time,
        // not by use.
        Arrays.sort(files, new Comparator<File>()
        {
            @Override
            public int compare(File a, File b)
            {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        for (int i = 0; i < files.length && total > this._diskMaxBytes; i++)
        {
            total -= files[i].length();
            files[i].delete();
        }
    }

    /**
     * Synchronized so that the folder set by initDiskCache is seen on any thread; before that call
     * this is null and the disk is left alone.
     */
    private synchronized File getDiskFile(String key)
    {
        return this._diskFolder != null ? new File(this._diskFolder, key) : null;
    }
}
