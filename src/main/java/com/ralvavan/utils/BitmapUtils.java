package com.ralvavan.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Bitmap decoding within a size, and shadows.
 */
public final class BitmapUtils
{
    private BitmapUtils()
    {
    }

    /**
     * @return the bytes that the bitmap takes in memory, 0 for null
     */
    public static int getAllocationByteCount(Bitmap bitmap)
    {
        return bitmap != null ? bitmap.getAllocationByteCount() : 0;
    }

    public static Bitmap getOptimizedBitmap(String path, int maxSize)
    {
        return getOptimizedBitmap(path, maxSize, new BitmapFactory.Options());
    }

    /**
     * Decodes the file, sampled down by a power of two until neither side exceeds maxSize; the
     * sample size used is left in options.inSampleSize.
     *
     * @return the bitmap, or null when the file cannot be decoded
     */
    public static Bitmap getOptimizedBitmap(String path, int maxSize, BitmapFactory.Options options)
    {
        // The first pass reads only the size, without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // For 4000x3000 with maxSize 1000 this is 4, because 4000/4 = 1000 does not exceed the
        // limit.
        options.inSampleSize = computeSampleSize(options.outWidth, options.outHeight, maxSize);
        // Reset so the second pass decodes the pixels.
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    public static Bitmap getOptimizedBitmap(String path, InputStream in, int maxSize) throws IOException
    {
        return getOptimizedBitmap(path, in, maxSize, new BitmapFactory.Options());
    }

    /**
     * As {@link #getOptimizedBitmap(String, int, BitmapFactory.Options)}, reading the image from the
     * stream (path only names it).
     */
    public static Bitmap getOptimizedBitmap(String path, InputStream in, int maxSize, BitmapFactory.Options options)
            throws IOException
    {
        if (in == null)
        {
            return null;
        }
        // The stream can be read only once, so it is buffered whole in memory for the two decodes.
        // It is not closed here.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[16 * 1024];
        int read;
        while ((read = in.read(buffer)) != -1)
        {
            bytes.write(buffer, 0, read);
        }
        byte[] data = bytes.toByteArray();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        options.inSampleSize = computeSampleSize(options.outWidth, options.outHeight, maxSize);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }

    private static int computeSampleSize(int width, int height, int maxSize)
    {
        int sampleSize = 1;
        // A maxSize of 0 or less keeps the full size. An undecodable image has a negative width
        // and also gets 1.
        while (maxSize > 0 && (width / sampleSize > maxSize || height / sampleSize > maxSize))
        {
            sampleSize *= 2;
        }
        return sampleSize;
    }

    /**
     * @return a new bitmap, larger by the radius on each side, with the image over a blurred shadow
     *         of its shape in the color
     */
    public static Bitmap addShadow(Bitmap bitmap, int radius, int color)
    {
        // The same radius is used on every side.
        return addAllAroundShadow(bitmap, new Rect(radius, radius, radius, radius), color);
    }

    /**
     * @param margins the room for the shadow on each side (left, top, right, bottom)
     * @return a new bitmap, larger by the margins, with the image over a blurred shadow of its shape
     *         in the color; null for null
     */
    public static Bitmap addAllAroundShadow(Bitmap bitmap, Rect margins, int color)
    {
        if (bitmap == null)
        {
            return null;
        }
        Bitmap result = Bitmap.createBitmap(bitmap.getWidth() + margins.left + margins.right,
                bitmap.getHeight() + margins.top + margins.bottom, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        // The blur radius is the smallest margin, so the shadow stays inside the margins. It is at
        // least 1, because BlurMaskFilter needs a positive radius.
        int blur = Math.max(1, Math.min(Math.min(margins.left, margins.right), Math.min(margins.top, margins.bottom)));
        Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        shadowPaint.setColor(color);
        shadowPaint.setMaskFilter(new BlurMaskFilter(blur, BlurMaskFilter.Blur.NORMAL));
        int[] offset = new int[2];
        // The blurred mask is larger than the image; offset gives its top-left corner relative to
        // the image.
        Bitmap alpha = bitmap.extractAlpha(shadowPaint, offset);
        // Drawn with shadowPaint, so the alpha mask is painted in the color.
        canvas.drawBitmap(alpha, margins.left + offset[0], margins.top + offset[1], shadowPaint);
        alpha.recycle();
        // Drawn last, over its shadow.
        canvas.drawBitmap(bitmap, margins.left, margins.top, null);
        return result;
    }
}
