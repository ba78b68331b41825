package com.ralvavan.utils.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Holds a bitmap decoded off the main thread from a file or a drawable resource. preload() starts
 * the decoding early, load() asks for the result: the listener then gets onValidBitmap (or
 * onInvalidBitmap with the failure) on the main thread. unload() drops the bitmap (the bitmap is
 * not recycled, as views may still show it); while paused, results wait for resume().
 */
public class BitmapWrapper
{
    /**
     * Hears the bitmap of a wrapper become available or go.
     */
    public interface BitmapWrapperListener
    {
        void onValidBitmap(BitmapWrapper wrapper, Bitmap bitmap);

        void onInvalidBitmap(BitmapWrapper wrapper, Throwable cause);
    }

    /**
     * Thrown by get() when no bitmap is loaded.
     */
    public static class BitmapUnloadedException extends RuntimeException
    {
        private static final long serialVersionUID = 1L;

        public BitmapUnloadedException()
        {
            super("Bitmap not loaded");
        }
    }

    /**
     * Listener that shows the bitmap in an ImageView, and clears it when the bitmap goes.
     */
    public static class SimpleImageViewProviderListener implements BitmapWrapperListener
    {
        private final ImageView _imageView;

        public SimpleImageViewProviderListener(ImageView imageView)
        {
            _imageView = imageView;
        }

        @Override
        public void onValidBitmap(BitmapWrapper wrapper, Bitmap bitmap)
        {
            _imageView.setImageBitmap(bitmap);
        }

        @Override
        public void onInvalidBitmap(BitmapWrapper wrapper, Throwable cause)
        {
            _imageView.setImageBitmap(null);
        }
    }

    /** Size of a drawable resource that has no size of its own, in dips. */
    private static final int DEFAULT_DRAWABLE_DIPS = 48;
    /**
     * Shared by every wrapper: at most two decodes run at once.
     */
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(2);
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    private final Context _context;
    private final BitmapWrapperListener _listener;
    private String _path;
    private int _resourceId;
    private int _maxSize = 0;

    /**
     * The posted result writes these fields on the main thread; calls from other threads would
     * race with it.
     */
    private Bitmap _bitmap;
    /** Counts the source changes and unloads, so a stale decoding is dropped. */
    private int _generation = 0;
    private boolean _decoding = false;
    /**
     * Set by load and cleared once delivered; preload leaves it false, so its result is kept until
     * load.
     */
    private boolean _deliverWanted = false;
    private boolean _paused = false;
    private boolean _destroyed = false;
    private Throwable _failure;

    public BitmapWrapper(Context context, String path, BitmapWrapperListener listener)
    {
        this(context, listener);
        _path = path;
    }

    public BitmapWrapper(Context context, int resourceId, BitmapWrapperListener listener)
    {
        this(context, listener);
        _resourceId = resourceId;
    }

    /**
     * A wrapper with no source yet; reuse() gives it one.
     */
    public BitmapWrapper(Context context, BitmapWrapperListener listener)
    {
        _context = context;
        _listener = listener;
    }

    /**
     * Largest side of the decoded bitmap, in pixels (0: full size).
     */
    public void setMaxSize(int maxSize)
    {
        _maxSize = maxSize;
    }

    /**
     * Takes a file as the source of the next load; the current bitmap is dropped.
     */
    public void reuse(String path)
    {
        reset();
        _path = path;
        _resourceId = 0;
    }

    /**
     * Takes a drawable resource as the source of the next load; the current bitmap is dropped.
     */
    public void reuse(int resourceId)
    {
        reset();
        _path = null;
        _resourceId = resourceId;
    }

    private void reset()
    {
        // Bumping the generation makes any decode still running drop its result; clearing
        // _decoding lets a new decode start at once.
        _generation++;
        _bitmap = null;
        _failure = null;
        _decoding = false;
        _deliverWanted = false;
    }

    /**
     * Starts decoding now; the listener is told only once load() is called.
     */
    public void preload()
    {
        startDecoding();
    }

    /**
     * Asks for the bitmap: the listener gets it, at once if it is already decoded.
     */
    public void load()
    {
        if (_destroyed)
        {
            return;
        }
        _deliverWanted = true;
        // A failure is delivered again on each load and not retried until reuse or unload.
        if (_bitmap != null || _failure != null)
        {
            deliver();
        }
        else
        {
            startDecoding();
        }
    }

    private void startDecoding()
    {
        // With no source, nothing runs and the listener is never told; only one decode runs at a
        // time.
        if (_destroyed || _decoding || _bitmap != null || (_path == null && _resourceId == 0))
        {
            return;
        }
        _decoding = true;
        _failure = null;
        // Copied on the main thread so the worker never reads the changing fields; a later
        // setMaxSize applies to the next decode.
        final int generation = _generation;
        final String path = _path;
        final int resourceId = _resourceId;
        final int maxSize = _maxSize;
        EXECUTOR.execute(new Runnable()
        {
            @Override
            public void run()
            {
                Bitmap bitmap = null;
                Throwable failure = null;
                try
                {
                    // A path wins over a resource id.
                    bitmap = path != null ? decodeFile(path, maxSize) : decodeResource(resourceId, maxSize);
                    if (bitmap == null)
                    {
                        failure = new IllegalArgumentException("Cannot decode " + (path != null ? path : "resource " + resourceId));
                    }
                }
                catch (Throwable e)
                {
                    // Throwable also covers OutOfMemoryError, which is passed on as the failure.
                    failure = e;
                }
                final Bitmap result = bitmap;
                final Throwable error = failure;
                MAIN_HANDLER.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // The result of a reset or destroyed wrapper is dropped.
                        if (generation != _generation || _destroyed)
                        {
                            return;
                        }
                        _decoding = false;
                        _bitmap = result;
                        _failure = error;
                        if (_deliverWanted)
                        {
                            deliver();
                        }
                    }
                });
            }
        });
    }

    private void deliver()
    {
        // While paused, _deliverWanted stays true, so resume delivers the result.
        if (_paused || _listener == null)
        {
            return;
        }
        _deliverWanted = false;
        if (_bitmap != null)
        {
            _listener.onValidBitmap(this, _bitmap);
        }
        else if (_failure != null)
        {
            _listener.onInvalidBitmap(this, _failure);
        }
    }

    private static Bitmap decodeFile(String path, int maxSize)
    {
        BitmapFactory.Options options = new BitmapFactory.Options();
        if (maxSize > 0)
        {
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            // For example, 4000x3000 with maxSize 1000 gives a sample of 4, which decodes to
            // 1000x750, and fit leaves that as is.
            options.inSampleSize = sampleSize(options.outWidth, options.outHeight, maxSize);
            options.inJustDecodeBounds = false;
        }
        // An unreadable file decodes to null, which becomes a failure.
        return fit(BitmapFactory.decodeFile(path, options), maxSize);
    }

    private Bitmap decodeResource(int resourceId, int maxSize)
    {
        Drawable drawable = _context.getResources().getDrawable(resourceId);
        Bitmap bitmap;
        if (drawable instanceof BitmapDrawable)
        {
            // Taken at its decoded size; fit below only scales it down.
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        }
        else
        {
            // a shape or other drawable is drawn at its own size
            int fallback = (int) (DEFAULT_DRAWABLE_DIPS * _context.getResources().getDisplayMetrics().density);
            // At density 2.0, a drawable with no size of its own is drawn at 96 by 96 pixels.
            int width = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : fallback;
            int height = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : fallback;
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            drawable.setBounds(0, 0, width, height);
            drawable.draw(new Canvas(bitmap));
        }
        return fit(bitmap, maxSize);
    }

    /** Largest power of two that keeps the longest side at least maxSize. */
    private static int sampleSize(int width, int height, int maxSize)
    {
        int sample = 1;
        while (Math.max(width, height) / (sample * 2) >= maxSize)
        {
            sample *= 2;
        }
        return sample;
    }

    /** Scales the bitmap down so that its longest side is maxSize at most. */
    private static Bitmap fit(Bitmap bitmap, int maxSize)
    {
        if (bitmap == null || maxSize <= 0 || Math.max(bitmap.getWidth(), bitmap.getHeight()) <= maxSize)
        {
            return bitmap;
        }
        // For example, 1200x600 with maxSize 1000 scales by 0.833 to 1000x500; the minimum of 1
        // keeps a very thin side at least one pixel.
        float scale = (float) maxSize / Math.max(bitmap.getWidth(), bitmap.getHeight());
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)), Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
    }

    public boolean loaded()
    {
        return _bitmap != null;
    }

    /**
     * The bitmap; throws a BitmapUnloadedException when none is loaded.
     */
    public Bitmap get()
    {
        if (_bitmap == null)
        {
            throw new BitmapUnloadedException();
        }
        return _bitmap;
    }

    /**
     * Drops the bitmap; a later load decodes it again.
     */
    public void unload()
    {
        // Unlike destroy, this leaves the wrapper usable, so load decodes again.
        reset();
    }

    /**
     * Holds back the results until resume().
     */
    public void pause()
    {
        _paused = true;
    }

    public void resume()
    {
        _paused = false;
        // Delivers only if load asked for the result and it has arrived; otherwise the pending
        // decode delivers when it ends.
        if (_deliverWanted && (_bitmap != null || _failure != null))
        {
            deliver();
        }
    }

    /**
     * Drops the bitmap for good: the wrapper loads nothing more and tells nothing more.
     */
    public void destroy()
    {
        // reset bumps the generation first, so a decode still running is dropped.
        reset();
        _destroyed = true;
    }
}
