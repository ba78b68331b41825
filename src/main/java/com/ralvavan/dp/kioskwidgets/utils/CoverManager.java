package com.ralvavan.dp.kioskwidgets.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;

import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Source;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.utils.Pixels;
import com.ralvavan.utils.greendroid.ImageProcessor;
import com.ralvavan.utils.greendroid.RightBottomShadowImageProcessor;
import com.ralvavan.utils.greendroid.ShadowImageProcessor;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * This class is use for managing Issued and Title covers. The internal
 * CoverManager sings a singleton which save its state.
 */
public class CoverManager
{
    /**
     * The singleton keeps the first Context passed to getInstance; later calls with another
     * Context reuse it.
     */
    private static CoverManager instance = null;

    /**
     * Maps a cover ID (see getCoverID) to its image URL; save() persists it and the constructor
     * reloads it.
     */
    private Map<String, String> coverUrls;
    /**
     * Shared scratch buffer reused by getCoverID, so that method is not safe to call from several
     * threads at once.
     */
    private StringBuilder coverIdBuilder;
    private Context mContext;
    private KioskKitController mController;

    /**
     * Gets singleton instance of the {@link CoverManager}.
     * 
     * @param context
     * @return {@link CoverManager} instance.
     */
    public static CoverManager getInstance(final Context context)
    {
        // The check and assignment are not synchronized, so two threads racing here can each build
        // an instance.
        if (CoverManager.instance == null)
        {
            CoverManager.instance = new CoverManager(context);
        }
        return CoverManager.instance;
    }

    /**
     * Constructor.
     */
    private CoverManager(final Context context)
    {
        mContext = context;
        coverUrls = new HashMap<String, String>();
        coverIdBuilder = new StringBuilder();
        mController = KioskKitController.getInstance(mContext);

        // Loading data.
        load();
    }

    /**
     * Gets cover URL with {@link Point}.
     * 
     * @param object
     *            {@link Issue}, {@link Title} or {@link Source} item.
     * @param size
     *            {@link Point}
     * @return Issue or title cover URL.
     */
    public String getCoverURL(final Object object, final Point size)
    {
        String coverID = getCoverID(object, size);
        return getCoverURL(object, size, coverID);
    }

    /**
     * Gets cover URL with {@link Point} and id.
     * 
     * @param object
     *            {@link Issue}, {@link Title} or {@link Source} item.
     * @param size
     *            {@link Point}
     * @return Issue or title cover URL.
     */
    public String getCoverURL(final Object object, final Point size, final String coverID)
    {
        // A cached entry wins even if it is an empty string, so only keys never seen before reach
        // the controller.
        String url = coverUrls.get(coverID);
        if (url == null)
        {
            // An object that is not an Issue, Title or Source, or has a null id, yields "" and
            // nothing is cached.
            url = "";
            if (object instanceof Issue)
            {
                Issue issue = (Issue) object;
                if (issue != null && issue.getId() != null)
                {
                    url = mController.getImageUrl(issue.getCoverId(), size);
                    coverUrls.put(coverID, url);
                    // After caching the current version, entries whose key starts with this issue
                    // id but lacks "*version*" are dropped, so at most the current version's
                    // covers remain per issue.
                    Iterator<Map.Entry<String, String>> iterator = coverUrls.entrySet().iterator();
                    while (iterator.hasNext())
                    {
                        Map.Entry<String, String> entry = iterator.next();
                        // Prefix matching also removes keys of other ids that begin with this id,
                        // e.g. id "12" sweeps entries of id "123".
                        if (entry.getKey().startsWith(issue.getId())
                                && !entry.getKey().contains("*" + issue.getVersion() + "*"))
                        {
                            // removing old version of covers
                            iterator.remove();
                        }
                    }
                }
            }
            else if (object instanceof Title)
            {
                Title title = (Title) object;
                if (title != null && title.getId() != null)
                {
                    // Title keys have no version segment, so title covers are never pruned by
                    // version.
                    url = mController.getUrlForImageTitleWithId(title.getId(), size);
                    coverUrls.put(coverID, url);
                }
            }
            else if (object instanceof Source)
            {
                Source source = (Source) object;
                if (source != null && source.getId() != null)
                {
                    // Only the first image of the source is used; an empty image list throws here.
                    url = mController.getImageUrl(source.getImageList().get(0), size);
                    coverUrls.put(coverID, url);
                    Iterator<Map.Entry<String, String>> iterator = coverUrls.entrySet().iterator();
                    while (iterator.hasNext())
                    {
                        Map.Entry<String, String> entry = iterator.next();
                        if (entry.getKey().startsWith(source.getId())
                                && !entry.getKey().contains("*" + source.getVersion() + "*"))
                        {
                            // removing old version of covers
                            iterator.remove();
                        }
                    }
                }
            }
        }
        return url;
    }

    /**
     * Gets cover URL with {@link Point}.
     * 
     * @param imageId
     * @param point
     * @return Cover URL corresponding to image id.
     */
    public String getImageURL(final String imageId, final Point point, final String key)
    {
        // The caller chooses the key, so it must not collide with IDs built by getCoverID.
        String imageURL = coverUrls.get(key);
        if (imageURL == null)
        {
            imageURL = mController.getImageUrl(imageId, point);
            coverUrls.put(key, imageURL);
        }
        return imageURL;
    }

    /**
     * Be carefull ! This is a lookup method, no cover URL is built with
     * this method.
     * 
     * @param coverId
     * @return
     */
    public String getCoverURL(final String coverId)
    {
        // Returns null when the ID was never cached, unlike the building getCoverURL which returns
        // "".
        return coverUrls.get(coverId);
    }

    /**
     * @param object
     *            {@link Issue}, {@link Title} or {@link Source} item.
     * @return Issue or title cover ID.
     */
    public String getCoverID(final Object object, final Point size)
    {
        // For an unsupported type the buffer is not reset, so the previous call's ID is returned
        // again.
        StringBuilder stringBuilder = coverIdBuilder;
        if (object instanceof Issue)
        {
            Issue issue = (Issue) object;

            stringBuilder.setLength(0);
            stringBuilder.append(issue.getId());
            stringBuilder.append("*");
            stringBuilder.append(issue.getVersion());
            stringBuilder.append("*");
            // Width and height are appended without a separator, so 1280x24 and 128x024 are never
            // distinct but 12x345 and 123x45 both give "12345" and share one cache entry.
            stringBuilder.append(size.x);
            stringBuilder.append(size.y);
        }
        else if (object instanceof Title)
        {
            Title title = (Title) object;

            stringBuilder.setLength(0);
            stringBuilder.append(title.getId());
            stringBuilder.append("*");
            stringBuilder.append("*");
            stringBuilder.append(size.x);
            stringBuilder.append(size.y);
        }
        else if (object instanceof Source)
        {
            Source source = (Source) object;
            stringBuilder.setLength(0);
            stringBuilder.append(source.getId());
            stringBuilder.append("*");
            stringBuilder.append(source.getVersion());
            stringBuilder.append("*");
            stringBuilder.append(size.x);
            stringBuilder.append(size.y);
        }
        return stringBuilder.toString();
    }

    /**
     * Returns the last matching key in HashMap iteration order, which is unspecified when several
     * keys share the prefix; null if none match.
     */
    public String getAvailableCoverId(final String idBegin)
    {
        String idFound = null;
        for (String id : coverUrls.keySet())
        {
            if (id.startsWith(idBegin))
            {
                idFound = id;
            }
        }
        return idFound;
    }

    public boolean containsCoverURL(final String coverID)
    {
        return coverUrls.containsKey(coverID);
    }

    /**
     * Saves current {@link CoverManager} data.
     */
    public void save()
    {
        SharedPreferences sharedPref = mContext.getSharedPreferences("CoverSharedPreferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();

        // The preferences are cleared first, so keys removed from the map since the last save are
        // not brought back by load().
        editor.clear();
        for (String nodeId : coverUrls.keySet())
        {
            editor.putString(nodeId, coverUrls.get(nodeId));
        }
        editor.commit();
    }

    /**
     * Loads {@link CoverManager} data.
     */
    public void load()
    {
        SharedPreferences sharedPref = mContext.getSharedPreferences("CoverSharedPreferences", Context.MODE_PRIVATE);
        Map<String, ?> data = sharedPref.getAll();

        for (String nodeId : data.keySet())
        {
            // Every stored value is assumed to be a String; any other type put in this file throws
            // ClassCastException.
            String coverUrl = (String) data.get(nodeId);
            coverUrls.put(nodeId, coverUrl);
        }
    }

    /**
     * Builds shadow image processor, used in Ui.
     */
    public static ImageProcessor buildShadowImageProcessor(final Context context)
    {
        ShadowImageProcessor shadowImageProcessor = new ShadowImageProcessor();
        // A 4dp shadow, converted to pixels for the device density.
        shadowImageProcessor.setShadowSize(Pixels.convertDipsToPixels(context, 4));
        // Black at alpha 120 of 255, about 47% opacity.
        shadowImageProcessor.setShadowColor(Color.argb(120, 0, 0, 0));
        return shadowImageProcessor;
    }

    /**
     * Builds right bottom shadow image processor, used in Ui.
     */
    public static ImageProcessor buildRightBottomShadowImageProcessor(final Context context, final int shadowSize)
    {
        RightBottomShadowImageProcessor shadowImageProcessor = new RightBottomShadowImageProcessor();
        shadowImageProcessor.setShadowSize(shadowSize);
        shadowImageProcessor.setShadowColor(Color.argb(120, 0, 0, 0));
        return shadowImageProcessor;
    }
}
