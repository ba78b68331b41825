package com.ralvavan.utils.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.ralvavan.utils.greendroid.ImageLoader;
import com.ralvavan.utils.greendroid.ImageProcessor;

/**
 * ImageView showing the image of a URL (or a file path), loaded in the background by an
 * ImageLoader, which also caches it. The load runs whether or not the view is on screen.
 */
public class AsyncImageView extends ImageView
{
    private String _url;
    private boolean _loading = false;
    private boolean _reloadPending = false;
    private final ImageLoader _imageLoader = new ImageLoader();

    public AsyncImageView(Context context)
    {
        super(context);
    }

    /**
     * The key under which an image of this URL, processed so, is cached.
     */
    public static String getBitmapIdentifier(String url, String cacheId, ImageProcessor processor)
    {
        return ImageLoader.getCacheKey(url, cacheId, processor);
    }

    /**
     * Sets the image to show; it is loaded at once when already cached, otherwise by reload().
     */
    public void setUrl(String url)
    {
        _url = url;
        // Only the unprocessed cache entry is checked. On a miss, the previous image stays until
        // reload() finishes.
        Bitmap cached = ImageLoader.getCachedBitmap(getBitmapIdentifier(url, null, null));
        if (cached != null)
        {
            setImageBitmap(cached);
        }
    }

    /**
     * Loads the image of the URL and shows it.
     */
    public void reload()
    {
        // Only one load runs at a time. Reloads asked for meanwhile collapse into one, started
        // when the current load ends.
        if (_url == null || _loading)
        {
            _reloadPending = _loading;
            return;
        }
        _loading = true;
        // Captured so that the result for a URL replaced during the load is not shown.
        final String url = _url;
        _imageLoader.loadImage(url, null, null, new ImageLoader.ImageLoaderCallback()
        {
            @Override
            public void onImageLoadingEnded(ImageLoader loader, Bitmap bitmap)
            {
                if (url.equals(_url))
                {
                    setImageBitmap(bitmap);
                }
                loadingEnded();
            }

            @Override
            public void onImageLoadingFailed(ImageLoader loader, Throwable exception)
            {
                // On failure the current image is left as it is; a pending reload still runs.
                loadingEnded();
            }
        });
    }

    /**
     * Ends the current load, then starts the reload asked for while it ran, if any.
     */
    private void loadingEnded()
    {
        _loading = false;
        if (_reloadPending)
        {
            _reloadPending = false;
            reload();
        }
    }
}
