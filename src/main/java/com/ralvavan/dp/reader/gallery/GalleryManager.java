package com.ralvavan.dp.reader.gallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ralvavan.dp.reader.model.gui.GalleryDescription;

/**
 * The gallery of the open document: its description, its images and the image in view.
 */
public final class GalleryManager
{
    /**
     * Created lazily, once, and shared by every gallery screen.
     */
    private static GalleryManager instance;

    public GalleryDescription galleryDescription;

    /**
     * False until the gallery screens have looked up the images' files.
     */
    public boolean imagesResolved;

    /**
     * True while a gallery screen is open.
     */
    public boolean galleryOpened;

    private String currentImage;

    private GalleryManager()
    {
    }

    /**
     * Synchronized so that two threads cannot each create an instance; the fields themselves are
     * not guarded.
     */
    public static synchronized GalleryManager getInstance()
    {
        if (instance == null)
            instance = new GalleryManager();
        return instance;
    }

    /**
     * Starts the gallery of a newly opened document (null when it has none).
     */
    public static void init(Context context, GalleryDescription description)
    {
        // Every field is reset so that nothing of the previous document's gallery remains.
        GalleryManager manager = getInstance();
        manager.galleryDescription = description;
        manager.imagesResolved = false;
        manager.galleryOpened = false;
        manager.currentImage = null;
    }

    /**
     * @return the paths of the gallery's images, or null without a gallery
     */
    public String[] getImagePaths()
    {
        if (this.galleryDescription == null)
            return null;
        // toArray gives a new array on each call; changing it leaves the description's list as it
        // was.
        return this.galleryDescription.getImagePaths().toArray(new String[0]);
    }

    public void setCurrentImage(String path)
    {
        this.currentImage = path;
    }

    /**
     * Decodes an image of the gallery, subsampled so that its larger side is about maxSize.
     */
    public static Bitmap decodeImage(String path, int maxSize)
    {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass only fills outWidth and outHeight, without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        // The sample size doubles while the halved size still reaches maxSize. For example,
        // 2000x1500 with maxSize 256 stops at 4 and decodes to 500x375.
        while (Math.max(options.outWidth, options.outHeight) / (options.inSampleSize * 2) >= maxSize)
            options.inSampleSize *= 2;
        return BitmapFactory.decodeFile(path, options);
    }
}
