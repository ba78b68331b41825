package com.ralvavan.dp.kioskkit.model;

import android.text.TextUtils;

import com.ralvavan.dp.connection.model.SourceInfo;
import com.ralvavan.dp.connection.model.SourceInfo.SourceFormatType;
import com.ralvavan.dp.connection.model.SourceInfo.SourceKind;
import com.ralvavan.dp.connection.model.SourceInfo.SourceScreenDensity;
import com.ralvavan.dp.connection.model.SourceInfo.SourceScreenSize;
import com.ralvavan.dp.connection.model.SourceInfo.SourceType;
import com.ralvavan.utils.JSONUtils;
import com.ralvavan.utils.zave.ZavePart;
import com.google.gson.Gson;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Match with {@link SourceInfo} Class
 */
@DatabaseTable(tableName = Source.DB_TABLE_NAME)
public class Source implements Serializable
{

    /*
     * Constants
     */
    public static final String DB_TABLE_NAME = "Source";

    /*
     * Fields
     */
    public static final String ID_FIELD_NAME = "id";
    /**
     * Plain source id; it is not the primary key. The same source id can appear under several
     * issues.
     */
    @DatabaseField(columnName = ID_FIELD_NAME, dataType = DataType.STRING)
    public String _id;

    public static final String URL_FIELD_NAME = "url";
    @DatabaseField(columnName = URL_FIELD_NAME, dataType = DataType.STRING)
    public String _url;

    public static final String TEST_FIELD_NAME = "test";
    @DatabaseField(columnName = TEST_FIELD_NAME, dataType = DataType.BOOLEAN)
    protected boolean _test;

    public static final String HASH_FIELD_NAME = "hash";
    @DatabaseField(columnName = HASH_FIELD_NAME, dataType = DataType.STRING)
    protected String _hash;

    public static final String HASH_UBIH_FIELD_NAME = "hash_ubih";
    @DatabaseField(columnName = HASH_UBIH_FIELD_NAME, dataType = DataType.STRING)
    protected String _hashUBIH;

    public static final String VERSION_FIELD_NAME = "zave_version";
    @DatabaseField(columnName = VERSION_FIELD_NAME, dataType = DataType.INTEGER)
    public int _version;

	public static final String TYPE_FIELD_NAME = "type";
	/**
	 * ENUM_STRING stores the constant's name. Renaming a SourceType constant stops rows saved
	 * under the old name from being read back as that constant.
	 */
	@DatabaseField(columnName = TYPE_FIELD_NAME, dataType = DataType.ENUM_STRING)
	public SourceType _type;

    public static final String KIND_FIELD_NAME = "kind";
    @DatabaseField(columnName = KIND_FIELD_NAME, dataType = DataType.ENUM_STRING)
    public SourceKind _kind;

    public static final String FORMAT_TYPE_FIELD_NAME = "format_type";
    @DatabaseField(columnName = FORMAT_TYPE_FIELD_NAME, dataType = DataType.ENUM_STRING)
    protected SourceFormatType _formatType;

	public static final String SCREEN_DENSITY_FIELD_NAME = "screen_density";
	@DatabaseField(columnName = SCREEN_DENSITY_FIELD_NAME, dataType = DataType.ENUM_STRING)
	protected SourceScreenDensity _screenDensity;

    public static final String SCREEN_SIZE_FIELD_NAME = "screen_size";
    @DatabaseField(columnName = SCREEN_SIZE_FIELD_NAME, dataType = DataType.ENUM_STRING)
    protected SourceScreenSize _screenSize;

    public static final String IMAGE_IDS_FIELD_NAME = "image_ids";
    @DatabaseField(columnName = IMAGE_IDS_FIELD_NAME, dataType = DataType.STRING)
    protected String _imageIds;

    public static final String SCREEN_DIAGONAL_FIELD_NAME = "screen_diagonal";
    @DatabaseField(columnName = SCREEN_DIAGONAL_FIELD_NAME, dataType = DataType.FLOAT)
    protected float _screenDiagonal;

    public static final String RESOLUTION_FIELD_NAME = "resolution";
    @DatabaseField(columnName = RESOLUTION_FIELD_NAME, dataType = DataType.STRING)
    protected String _resolution;

    public static final String FILE_SIZE_FIELD_NAME = "file_size";
    @DatabaseField(columnName = FILE_SIZE_FIELD_NAME, dataType = DataType.LONG)
    protected long _fileSize;

    public static final String MANIFEST_ID_FIELD_NAME = "manifest_id";
    @DatabaseField(columnName = MANIFEST_ID_FIELD_NAME, dataType = DataType.STRING)
    protected String _manifestId;

    public static final String ZAVE_PARTS_JSON_FIELD_NAME = "zave_parts_json";
    @DatabaseField(columnName = ZAVE_PARTS_JSON_FIELD_NAME, dataType = DataType.STRING)
    protected String _zavePartsJson;

	/**
	 * The primary key. Only the two copying constructors set it. A Source built with the
	 * no-argument constructor has no key until ORMLite fills it from a row.
	 */
	@DatabaseField(id = true, columnName = INTERNAL_ID_FIELD_NAME, dataType = DataType.STRING)
	protected String _internalId;
	public static final String INTERNAL_ID_FIELD_NAME = "internal_id";


    /**
     * Neither _parts nor _imageList carries a DatabaseField, so neither is stored. They are
     * rebuilt lazily from _zavePartsJson and _imageIds.
     */
    public ZavePartsSerializable _parts;

    protected List<String> _imageList;

    /*
     * SQL relations
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true, index=true)
    private Issue _issue;

    /**
     * Constructor
     */
    public Source()
    {
         /*
         * Fields
         */
        this._id = "";
        this._url = "";

        this._test = false;
        this._hash = "";
        this._hashUBIH = "";
        // A version of -1 (and a file size of -1) marks a value not yet received. Real values are
        // 0 or more.
        this._version = -1;
        this._type = SourceType.CONTENT;
        this._kind = SourceKind.SINGLE_PART;

        this._formatType = SourceFormatType.UNKNOW;
        this._screenDensity = SourceScreenDensity.LDPI;
        this._screenSize = SourceScreenSize.NORMAL;
        this._imageIds = "";
        this._screenDiagonal = (float) 0;
        this._resolution = "";
        this._fileSize = -1;
		this._manifestId = "";
	}

    /**
     * Constructor copy
     *
     * @param source
     */
    public Source(Source source)
    {

		// The key joins the issue id and the source id with an underscore. For issue "12" and
		// source "a7" the key is "12_a7", so one source id gets its own row per issue. The copied
		// source must already have an issue.
		this._internalId = source.getIssue().getId() + "_" + source.getId();
        this._issue = source.getIssue();

        this._id = source.getId();
        this._version = source.getVersion();
        this._url = source.getUrl();

        this._test = source.isTest();
        this._hash = source.getHash();

        this._hashUBIH = source.getHashUBIH();
        this._type = source.getType();
        this._kind = source.getKind();

        this._formatType = source.getFormatType();
        this._screenDensity = source.getScreenDensity();
        this._screenSize = source.getScreenSize();
        this._screenDiagonal = source.getScreenDiagonal();
        this._resolution = source.getResolution();
        this._fileSize = source.getFileSize();
        this._manifestId = source.getManifestId();
        this._imageIds = source.getImageIds();

        // Only the stored parts string is copied. The cached _parts stays null here and is rebuilt
        // from this string on the first getParts call.
        this._zavePartsJson = source.getZavePartsJson();
    }

    /**
     * Constructor with a {@link Issue} and a {@link SourceInfo}
     *
     * @param issue
     * @param sourceInfo
     */
    public Source(Issue issue, SourceInfo sourceInfo)
    {
        Gson converter = new Gson();

		// Same key rule as the copy constructor: issue id, "_", source id. The issue passed in
		// must have its id set before this runs, or the key is built from whatever getId returns.
		this._internalId = issue.getId() + "_" + sourceInfo.getId();
        this._issue = issue;

        /*
         * Fields
         */
        this._id = sourceInfo.getId();
        this._version = sourceInfo.getVersion();
        this._url = sourceInfo.getUrl();

        this._test = sourceInfo.isTest();
        this._hash = sourceInfo.getHash();
        this._hashUBIH = sourceInfo.getHashUBIH();
        this._type = sourceInfo.getType();
        this._kind = sourceInfo.getKind();

        this._formatType = sourceInfo.getFormatType();

        this._screenDensity = sourceInfo.getScreenDensity();
        this._screenSize = sourceInfo.getScreenSize();
        this._screenDiagonal = sourceInfo.getScreenDiagonal();
        this._resolution = sourceInfo.getResolution();
        this._fileSize = sourceInfo.getFileSize();
        this._manifestId = sourceInfo.getManifestId();
        // _imageIds keeps the list in string form because only strings are persisted. getImageList
        // turns it back into a list on demand.
        this._imageIds = converter.toJson(sourceInfo.getImageIds());
        // The parts come last. In a fresh object _zavePartsJson is still null, so setParts writes
        // the stored string here.
        setParts(sourceInfo.getParts());

    }

	public String getInternalId() {
		return _internalId;
	}

	/**
     * Return the version of the {@link Source}
     *
     * @return
     */
    public int getVersion()
    {
        return _version;
    }

    /**
     * Set the version of the {@link Source}
     *
     * @param version
     */
    public void setVersion(int version)
    {
        this._version = version;
    }

    /**
     * Return the kind of the {@link Source}
     *
     * @return
     */
    public SourceKind getKind()
    {
        return _kind;
    }

    /**
     * Set the kind of the {@link Source}
     *
     * @param kind
     */
    public void setKind(SourceKind kind)
    {
        this._kind = kind;
    }

    /**
     * Return the hash value of the {@link Source}
     *
     * @return
     */
    public String getHash()
    {
        return _hash;
    }

    /**
     * Set the hash value of the {@link Source}
     *
     * @param hash
     */
    public void setHash(String hash)
    {
        this._hash = hash;
    }

	/**
	 * Return the type of the {@link Source}
	 *
	 * @return
	 */
	public SourceType getType()
	{
		return _type;
	}

	/**
	 * Set the type of the {@link Source}
	 *
	 * @param type
	 */
	public void setType(SourceType type)
	{
		this._type = type;
	}

	/**
     * Return if the {@link Source} is a test one or not
     *
     * @return
     */
    public boolean isTest()
    {
        return _test;
    }

    /**
     * Set if the {@link Source} is a test one or not
     *
     * @param test
     */
    public void setTest(boolean test)
    {
        this._test = test;
    }

    /**
     * Return the url of the {@link Source}
     *
     * @return
     */
    public String getUrl()
    {
        return _url;
    }

    /**
     * Set the url of the {@link Source}
     *
     * @param url
     */
    public void setUrl(String url)
    {
        this._url = url;
    }

    /**
     * Return the manifest id of the {@link Source}
     *
     * @return
     */
    public String getManifestId()
    {
        return _manifestId;
    }

    /**
     * Set the manifest id of the {@link Source}
     *
     * @param manifestId
     */
    public void setManifestId(String manifestId)
    {
        this._manifestId = manifestId;
    }

    /**
     * Return the id of the {@link Source}
     *
     * @return
     */
    public String getId()
    {
        return _id;
    }

    /**
     * Set the id of the {@link Source}
     *
     * @param id
     */
    public void setId(String id)
    {
        this._id = id;
    }

    /**
     * Return the {@link ZavePart} list of the {@link Source}
     *
     * @return
     */
    public List<ZavePart> getParts()
    {
        // The parts are decoded from _zavePartsJson once and cached in _parts. Later calls return
        // the cached list even if setZavePartsJson changes the string afterwards.
        if (_parts == null)
        {
            if (_zavePartsJson != null)
            {
                Gson converter = new Gson();
                _parts = converter.fromJson(_zavePartsJson, ZavePartsSerializable.class);
            }
        }

        return _parts == null ? new ArrayList<ZavePart>() : _parts.getZaveParts();
    }

    /**
     * Set the {@link ZavePart} list of the {@link Source}
     *
     * @param parts
     */
    public void setParts(List<ZavePart> parts)
    {
        // The holder object is created on first use and reused after that.
        if (_parts == null)
        {
            _parts = new ZavePartsSerializable();
        }

        this._parts.setZaveParts(parts);

        // The stored string is rewritten on every call, so the persisted column follows the
        // cached list.
        _zavePartsJson = new Gson().toJson(_parts);
    }

    public String getZavePartsJson()
    {
        return _zavePartsJson;
    }

    public void setZavePartsJson(String zavePartsJson)
    {
        this._zavePartsJson = zavePartsJson;
    }

    /**
     * Return the UBIH hash of the {@link Source}
     *
     * @return
     */
    public String getHashUBIH()
    {
        return _hashUBIH;
    }

    /**
     * Return the {@link SourceScreenDensity} of the {@link Source}
     *
     * @return
     */
    public SourceScreenDensity getScreenDensity()
    {
        return _screenDensity;
    }

    /**
     * Set the {@link SourceScreenDensity} of the {@link Source}
     *
     * @param screenDensity
     */
    public void setScreenDensity(SourceScreenDensity screenDensity)
    {
        this._screenDensity = screenDensity;
    }

    /**
     * Return the {@link SourceScreenSize} of the {@link Source}
     *
     * @return
     */
    public SourceScreenSize getScreenSize()
    {
        return _screenSize;
    }

    /**
     * Set the {@link SourceScreenSize} of the {@link Source}
     *
     * @param screenSize
     */
    public void setScreenSize(SourceScreenSize screenSize)
    {
        this._screenSize = screenSize;
    }

    /**
     * Return the file size of the {@link Source}
     *
     * @return
     */
    public long getFileSize()
    {
        return _fileSize;
    }

    /**
     * Set the file size of the {@link Source}
     *
     * @param fileSize
     */
    public void setFileSize(long fileSize)
    {
        this._fileSize = fileSize;
    }

    /**
     * Return the resolution of the {@link Source}
     *
     * @return
     */
    public String getResolution()
    {
        return _resolution;
    }

    /**
     * Set the resolution of the {@link Source}
     *
     * @param resolution
     */
    public void setResolution(String resolution)
    {
        this._resolution = resolution;
    }

    /**
     * Return the {@link Issue} of the {@link Source}
     *
     * @return
     */
    public Issue getIssue()
    {
        return _issue;
    }

    /**
     * Set the {@link Issue} of the {@link Source}
     *
     * @param issue
     */
    public void setIssue(Issue issue)
    {
        this._issue = issue;
    }

    public SourceFormatType getFormatType()
    {
        return _formatType;
    }

    public void setFormatType(SourceFormatType formatType)
    {
        this._formatType = formatType;
    }

    public float getScreenDiagonal()
    {
        return _screenDiagonal;
    }

    public void setScreenDiagonal(float screenDiagonal)
    {
        this._screenDiagonal = screenDiagonal;
    }

    /**
     * Return the image ids of the {@link Source} as a JSON string
     *
     * @return
     */
    public String getImageIds()
    {
        return _imageIds;
    }

    /**
     * Set the image ids of the {@link Source} as a JSON string
     *
     * @param imageIds
     */
    public void setImageIds(String imageIds)
    {
        this._imageIds = imageIds;
    }

    /**
     * Return the image id list of the {@link Source}
     *
     * @return
     */
    public List<String> getImageList()
    {
        if (_imageList == null)
        {
            // An empty value, a null value, or the literal text "null" in any letter case gives an
            // empty list rather than being parsed. The result is cached, so later setImageIds
            // calls do not refresh it.
            if (TextUtils.isEmpty(_imageIds) || _imageIds.equalsIgnoreCase("null"))
            {
                _imageList = new ArrayList<String>();
            }
            else
            {
                _imageList = JSONUtils.createListFromJsonArray(_imageIds);
            }
        }

        return _imageList;
    }

    /**
     * Set the image id list of the {@link Source}
     *
     * @param imageList
     */
    public void setImageList(List<String> imageList)
    {
        // This replaces the cached list and rewrites _imageIds, the persisted column.
        this._imageList = imageList;
        this._imageIds = new Gson().toJson(imageList);
    }

    /**
     * Override the toString method
     *
     * @return
     */
    @Override
    public String toString()
    {
        // Only identifying fields are included, so the output stays short in logs.
        return "{Source - id:" + _id + " version:" + _version + " url:" + _url + " type:" + _type + " kind:" + _kind + "}";
    }

    public class ZavePartsSerializable implements Serializable
    {
        private List<ZavePart> _zaveParts = new ArrayList<ZavePart>();

        public List<ZavePart> getZaveParts()
        {
            return _zaveParts;
        }

        public void setZaveParts(List<ZavePart> zaveParts)
        {
            _zaveParts = zaveParts;
        }
    }
}
