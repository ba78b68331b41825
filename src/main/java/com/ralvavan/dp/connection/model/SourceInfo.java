/*
 * Holds the description of one downloadable source, either content or preview, and fills it from a
 * string-keyed map by turning text codes into the nested enums. parseInfo reads every field in one
 * pass, using fixed defaults for absent or unmatched values. It then builds the parts list and a
 * derived hash from the source hash plus two caller-supplied ids. The copy constructor, getters
 * and setters move these same fields between instances.
 */
package com.ralvavan.dp.connection.model;

import android.text.TextUtils;

import com.ralvavan.utils.CollectionsUtils;
import com.ralvavan.utils.crypto.MD5;
import com.ralvavan.utils.zave.ZavePart;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SourceInfo implements Serializable {

    private static String LOG_TAG = SourceInfo.class.getSimpleName();

    public static enum SourceKind {
        SINGLE_PART, MULTI_PART;

        /**
         * Size is the last constant's ordinal plus one, which is the number of constants (2 here).
         * A constant added after MULTI_PART must also replace it in this expression, or Size will
         * be too small.
         */
        public static final int Size = MULTI_PART.ordinal() + 1;
    }

    public static enum SourceType {
        CONTENT, PREVIEW;

        public static final int Size = PREVIEW.ordinal() + 1;
    }

    public static enum SourceFormatType {
        AVEMAG, AVEPDF, UNKNOW, AVECOMICS, AVECOMICSANIMATED, AVEEPUB, EPUB;

        /**
         * Seven constants give Size 7. The expression must name whichever constant is last.
         */
        public static final int Size = EPUB.ordinal() + 1;
    }

    public static enum SourceScreenDensity {
        LDPI, MDPI, HDPI, XHDPI;

        public static final int Size = XHDPI.ordinal() + 1;
    }

    public static enum SourceScreenSize {
        SMALL, NORMAL, LARGE, XLARGE, XXLARGE;

        public static final int Size = XXLARGE.ordinal() + 1;
    }

    private static final long serialVersionUID = -6269226345399473104L;

    protected String _id = "";

    protected String _url = "";

    protected boolean _test = false;

    protected String _hash = "";

    protected String _hashUBIH = "";

    protected SourceType _type = SourceType.CONTENT;

    protected SourceKind _kind = SourceKind.SINGLE_PART;

    protected SourceFormatType _formatType = SourceFormatType.UNKNOW;

    /**
     * This LDPI default only applies to the no-arg constructor. parseInfo maps a missing or
     * unknown density to HDPI instead.
     */
    protected SourceScreenDensity _screenDensity = SourceScreenDensity.LDPI;

    /**
     * This NORMAL default only applies to the no-arg constructor. parseInfo maps a missing or
     * unknown size to LARGE instead.
     */
    protected SourceScreenSize _screenSize = SourceScreenSize.NORMAL;

    protected String _resolution;

    protected List<String> _imageIds = new ArrayList<String>();

    protected float _screenDiagonal = 0;

    /**
     * Holds -1 when no size is known, both here and when the map has no "filesize" entry.
     */
    protected long _fileSize = -1;

    protected String _manifestId = "";

    protected List<ZavePart> _parts = new ArrayList<ZavePart>();

    /**
     * The no-arg constructor leaves this at 0, but parseInfo sets it to -1 when the map has no
     * "version".
     */
    protected int _version;

    public SourceInfo() {

    }

    /**
     * Image ids go into a new list, so adding to the copy's list leaves the source's list
     * untouched. The parts list is the same object in both instances, and _hashUBIH is copied as
     * is rather than recomputed.
     */
    public SourceInfo(final SourceInfo sourceInfo) {
        _id = sourceInfo.getId();
        _url = sourceInfo.getUrl();
        _test = sourceInfo.isTest();
        _hash = sourceInfo.getHash();
        _hashUBIH = sourceInfo.getHashUBIH();
        _type = sourceInfo.getType();
        _kind = sourceInfo.getKind();
        _formatType = sourceInfo.getFormatType();
        _screenDensity = sourceInfo.getScreenDensity();
        _screenSize = sourceInfo.getScreenSize();
        _screenDiagonal = sourceInfo.getScreenDiagonal();
        _fileSize = sourceInfo.getFileSize();
        _manifestId = sourceInfo.getManifestId();
        _parts = sourceInfo.getParts();
        _imageIds = new ArrayList<String>(sourceInfo.getImageIds());
        _version = sourceInfo.getVersion();
    }

    @SuppressWarnings("unchecked")
    public SourceInfo(Map<String, Object> map, String uuidPart, String katedpID) {

        // The two ids are used only to derive _hashUBIH. Every other field comes from the map.
        parseInfo(map, uuidPart, katedpID);
    }

    /**
     * Overwrites the fields from the map on every call. String codes are matched case-sensitively
     * with contentEquals, so "Multi_Part" gives SINGLE_PART and "AVEPDF" gives UNKNOW.
     */
    @SuppressWarnings("unchecked")
    public void parseInfo(Map<String, Object> map, String uuidPart, String kateDPID) {
        _id = CollectionsUtils.optStringFromMap(map, "id", "");
        _url = CollectionsUtils.optStringFromMap(map, "url", "");
        _test = CollectionsUtils.optBooleanFromMap(map, "test", false);
        _hash = CollectionsUtils.optStringFromMap(map, "hash", "");
        _manifestId = CollectionsUtils.optStringFromMap(map, "manifestId", "");
        _resolution = CollectionsUtils.optStringFromMap(map, "resolution", "");
        // The diagonal is read through the int accessor and then widened, so it is always a whole
        // number: a value of 10 becomes 10.0f, and a missing key gives 0.
        _screenDiagonal = (float) CollectionsUtils.optIntFromMap(map,
                "diagonal", 0);
        _fileSize = CollectionsUtils.optLongFromMap(map, "filesize", (long) -1);
        _version = CollectionsUtils.optIntFromMap(map, "version", -1);
        _imageIds = CollectionsUtils.optStringListFromMap(map, "images",
                new ArrayList<String>());

        String kind = CollectionsUtils.optStringFromMap(map, "kind", "");
        // Only the exact text MULTI_PART selects MULTI_PART. Anything else, including a missing
        // key, gives SINGLE_PART.
        if (kind.contentEquals("MULTI_PART")) {
            _kind = SourceKind.MULTI_PART;
        } else {
            _kind = SourceKind.SINGLE_PART;
        }

        String type = CollectionsUtils.optStringFromMap(map, "type", "");
        // Only the exact text PREVIEW selects PREVIEW. Every other value falls back to CONTENT.
        if (type.contentEquals("PREVIEW")) {
            _type = SourceType.PREVIEW;
        } else {
            _type = SourceType.CONTENT;
        }

        String formatType = CollectionsUtils.optStringFromMap(map,
                "format", "");
        // Format codes are compared in lowercase. A missing code or one not listed here yields
        // UNKNOW.
        if (formatType.contentEquals("avemag")) {
            _formatType = SourceFormatType.AVEMAG;
        } else if (formatType.contentEquals("avepdf")) {
            _formatType = SourceFormatType.AVEPDF;
        } else if (formatType.contentEquals("avecomics")) {
            _formatType = SourceFormatType.AVECOMICS;
        } else if (formatType.contentEquals("avecomicsanimated")) {
            _formatType = SourceFormatType.AVECOMICSANIMATED;
        } else if (formatType.contentEquals("aveepub")) {
            _formatType = SourceFormatType.AVEEPUB;
        } else if (formatType.contentEquals("epub")) {
            _formatType = SourceFormatType.EPUB;
        } else {
            _formatType = SourceFormatType.UNKNOW;
        }

        String screendensity = CollectionsUtils.optStringFromMap(map,
                "screenDensity", "");
        if (screendensity.contentEquals("ldpi")) {
            _screenDensity = SourceScreenDensity.LDPI;
        } else if (screendensity.contentEquals("mdpi")) {
            _screenDensity = SourceScreenDensity.MDPI;
        } else if (screendensity.contentEquals("hdpi")) {
            _screenDensity = SourceScreenDensity.HDPI;
        } else if (screendensity.contentEquals("xhdpi")) {
            _screenDensity = SourceScreenDensity.XHDPI;
        } else {
            // A missing or unmatched density falls back to HDPI.
            _screenDensity = SourceScreenDensity.HDPI;
        }

        String screensSize = CollectionsUtils.optStringFromMap(map,
                "screenSize", "");
        if (screensSize.contentEquals("small")) {
            _screenSize = SourceScreenSize.SMALL;
        } else if (screensSize.contentEquals("normal")) {
            _screenSize = SourceScreenSize.NORMAL;
        } else if (screensSize.contentEquals("large")) {
            _screenSize = SourceScreenSize.LARGE;
        } else if (screensSize.contentEquals("xlarge")) {
            _screenSize = SourceScreenSize.XLARGE;
        } else if (screensSize.contentEquals("2xlarge")) {
            // The code "2xlarge" is the one that maps to XXLARGE.
            _screenSize = SourceScreenSize.XXLARGE;
        } else {
            // A missing or unmatched size, for example "medium", falls back to LARGE.
            _screenSize = SourceScreenSize.LARGE;
        }

        // Parts are built from the "resources" list of maps, which is an empty list when the key
        // is absent. When the result is non-null, a part created from the whole map goes to index
        // 0. So three resources produce four parts, with the map's own part first.
        _parts = ZavePart.createZaveParts(CollectionsUtils.optHashMapListFromMap(map,
                "resources", new ArrayList<>()));
        if (_parts != null) {
            _parts.add(0, ZavePart.createFirstZavePart(map));
        }

        // The value is reset first, so a repeated parseInfo call cannot keep a hash derived from
        // older inputs. It stays empty unless uuidPart, kateDPID and _hash are all non-empty.
        _hashUBIH = "";
        if (!TextUtils.isEmpty(uuidPart) && !TextUtils.isEmpty(kateDPID) && !TextUtils.isEmpty(_hash)) {
            // The MD5 input is the plain concatenation in the order uuidPart, kateDPID, hash, so
            // swapping the two ids changes the input.
            _hashUBIH = MD5.getHashString(uuidPart + kateDPID + _hash);
        }

        // fall back to the "source" entry when no url was given
        if (TextUtils.isEmpty(_url)) {
            // Passing _url, which is empty at this point, as the default keeps it empty when
            // "source" is also absent. This fallback runs after _hashUBIH, which does not depend
            // on the url.
            _url = CollectionsUtils.optStringFromMap(map, "source", _url);
        }

    }

    public int getVersion() {
        return _version;
    }

    public void setVersion(int version) {}

    public SourceKind getKind() {
        return _kind;
    }

    public void setKind(SourceKind kind) {
        _kind = kind;
    }

    public String getHash() {
        return _hash;
    }

    public void setHash(String hash) {
        _hash = hash;
    }

    public SourceType getType() {
        return _type;
    }

    public void setType(SourceType type) {
        _type = type;
    }

    public boolean isTest() {
        return _test;
    }

    public void setTest(boolean test) {
        this._test = test;
    }

    public String getUrl() {
        return _url;
    }

    public void setUrl(String url) {
        this._url = url;
    }

    public String getManifestId() {
        return _manifestId;
    }

    public void setManifestId(String manifestId) {
        this._manifestId = manifestId;
    }

    public String getId() {
        return _id;
    }

    public void setId(String id) {
        this._id = id;
    }

    /**
     * Returns the live list rather than a copy, so a caller that adds or removes parts changes
     * this object.
     */
    public List<ZavePart> getParts() {
        return _parts;
    }

    public void setParts(List<ZavePart> parts) {
        this._parts = parts;
    }

    /**
     * There is no matching setter. Only parseInfo and the copy constructor assign this value.
     */
    public String getHashUBIH() {
        return _hashUBIH;
    }

    public SourceScreenDensity getScreenDensity() {
        return _screenDensity;
    }

    public void setScreenDensity(SourceScreenDensity screenDensity) {
        this._screenDensity = screenDensity;
    }

    public SourceScreenSize getScreenSize() {
        return _screenSize;
    }

    public void setScreenSize(SourceScreenSize screenSize) {
        this._screenSize = screenSize;
    }

    public long getFileSize() {
        return _fileSize;
    }

    public void setFileSize(long fileSize) {
        _fileSize = fileSize;
    }

    public String getResolution() {
        return _resolution;
    }

    public void setResolution(String resolution) {
        this._resolution = resolution;
    }

    public SourceFormatType getFormatType() {
        return _formatType;
    }

    public void setFormatType(SourceFormatType formatType) {
        this._formatType = formatType;
    }

    public float getScreenDiagonal() {
        return _screenDiagonal;
    }

    public void setScreenDiagonal(float screenDiagonal) {
        this._screenDiagonal = screenDiagonal;
    }

    /**
     * Returns the live list, which parseInfo replaces with the map's "images" list or a new empty
     * list.
     */
    public List<String> getImageIds() {
        return this._imageIds;
    }

    public void setImageIds(List<String> imageIds) {
        this._imageIds = imageIds;
    }

    @Override
    public String toString() {
        // Only id, version, url, type and kind are printed. The hashes, parts and screen fields
        // are left out.
        return "{SourceInfo - id:" + _id + " version:" + _version + " url:" + _url + " type:" + _type + " kind:"
                + _kind + "}";
    }
}
