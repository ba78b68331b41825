package com.ralvavan.utils.greendroid;

import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * Draws a soft shadow all around the image: the result is larger by the shadow size on each side.
 */
public class ShadowImageProcessor implements ImageProcessor
{
    protected int _shadowSize = 0;
    protected int _shadowColor = Color.BLACK;

    public void setShadowSize(int shadowSize)
    {
        _shadowSize = shadowSize;
    }

    public void setShadowColor(int shadowColor)
    {
        _shadowColor = shadowColor;
    }

    @Override
    public Bitmap processImage(Bitmap bitmap)
    {
        return drawWithShadow(bitmap, _shadowSize, _shadowSize, _shadowSize, _shadowSize, 0, 0);
    }

    /**
     * Draws the image with the given margins around it, over a blurred shadow of its shape moved
     * by (shadowDx, shadowDy).
     */
    protected Bitmap drawWithShadow(Bitmap bitmap, int left, int top, int right, int bottom, int shadowDx, int shadowDy)
    {
        // For example, 100x80 with size 6 on each side gives 112x92; ARGB_8888 keeps the margins
        // transparent.
        Bitmap result = Bitmap.createBitmap(bitmap.getWidth() + left + right, bitmap.getHeight() + top + bottom, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        // With size 0, only the image is drawn.
        if (_shadowSize > 0)
        {
            Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            shadowPaint.setColor(_shadowColor);
            // The blur radius and the inset are both half the size, so the shadow spreads into the
            // margin around the image.
            shadowPaint.setMaskFilter(new BlurMaskFilter(_shadowSize / 2f, BlurMaskFilter.Blur.NORMAL));
            float inset = _shadowSize / 2f;
            canvas.drawRect(new RectF(left + shadowDx - inset, top + shadowDy - inset, left + shadowDx + bitmap.getWidth() + inset,
                    top + shadowDy + bitmap.getHeight() + inset), shadowPaint);
        }
        canvas.drawBitmap(bitmap, left, top, null);
        return result;
    }

    @Override
    public String getIdentifier()
    {
        // The class, size and colour are all included, so each setting, and the right-bottom
        // subclass, gets its own cache key.
        return getClass().getSimpleName() + "_" + _shadowSize + "_" + Integer.toHexString(_shadowColor);
    }
}
