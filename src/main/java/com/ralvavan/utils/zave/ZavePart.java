package com.ralvavan.utils.zave;

import com.ralvavan.utils.CollectionsUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One archive of a zave (a downloadable issue): a multipart zave is read once its first part is unpacked.
 */
public class ZavePart implements Serializable
{
    /**
     * Changing this breaks reading parts serialized with the current value.
     */
    private static final long serialVersionUID = 1L;

    private String id;

    private String url;

    private long fileSize;

    /**
     * @return the parts of a source's "resources" list
     */
    public static List<ZavePart> createZaveParts(List<HashMap<String, Object>> resources)
    {
        List<ZavePart> parts = new ArrayList<ZavePart>();
        for (HashMap<String, Object> resource : resources)
        {
            // Order is kept, so the first resource becomes the first part downloaded.
            parts.add(createFirstZavePart(resource));
        }
        return parts;
    }

    /**
     * @return the part described by a map with id, url (else source) and filesize
     */
    public static ZavePart createFirstZavePart(Map<String, Object> map)
    {
        ZavePart part = new ZavePart();
        part.id = CollectionsUtils.optStringFromMap(map, "id", "");
        // "url" wins over "source"; a part with neither gets an empty url.
        part.url = CollectionsUtils.optStringFromMap(map, "url", CollectionsUtils.optStringFromMap(map, "source", ""));
        // -1 when the map gives no size.
        part.fileSize = CollectionsUtils.optLongFromMap(map, "filesize", -1L);
        return part;
    }

    public String getId()
    {
        return this.id;
    }

    public String getUrl()
    {
        return this.url;
    }

    public long getFileSize()
    {
        return this.fileSize;
    }
}
