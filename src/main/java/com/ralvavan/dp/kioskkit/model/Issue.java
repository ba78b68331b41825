/*
 * Maps one row of the Issue table with OrmLite, and its Title is loaded along with it.
 * getIssueFromIssueInfo turns a server IssueInfo into an Issue that is not yet stored. It writes
 * the id lists and the metadata as JSON text through Gson. The issue's sources come either from a
 * lazy OrmLite foreign collection filled when the row is read, or from a list set by hand with
 * setSources, which takes precedence. getIssueId returns the primary key so that the reader can
 * use the issue as its IssueData.
 */
package com.ralvavan.dp.kioskkit.model;

import com.google.gson.Gson;
import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;
import com.ralvavan.dp.connection.model.IssueInfo;
import com.ralvavan.dp.reader.model.IssueData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

/**
 * An issue of a {@link Title}, stored in the table "Issue"; its {@link Source}s are the files that can be
 * downloaded for it. Match with {@link IssueInfo} Class. Handed to the reader as its {@link IssueData}.
 */
@DatabaseTable(tableName = Issue.DB_TABLE_NAME)
public class Issue implements IssueData
{
    public static final String DB_TABLE_NAME = "Issue";

    /**
     * Column of the primary key. Because id = true, OrmLite uses it for lookups, updates and
     * deletes by id.
     */
    public static final String ID_FIELD_NAME = "id";

    /**
     * Column holding the foreign key to the Title row.
     */
    public static final String TITLE_FIELD_NAME = "title";

    /**
     * The issue type is kept in this column; KeepOldKindValueTrigger keeps it when an update brings none.
     */
    public static final String KIND_FIELD_NAME = "kind";

    private static final long serialVersionUID = 1L;

    /**
     * The primary key; getId and getIssueId both return it.
     */
    @DatabaseField(columnName = ID_FIELD_NAME, id = true)
    private String id;

    /**
     * foreignAutoRefresh makes OrmLite fetch the Title row whenever an Issue is read, so getTitle
     * returns a filled Title instead of one carrying only its id. index = true adds a database
     * index on the column for lookups by title.
     */
    @DatabaseField(columnName = TITLE_FIELD_NAME, foreign = true, foreignAutoRefresh = true, index = true)
    private Title title;

    /**
     * Lazy collection of the Source rows whose "_issue" column points to this issue. It is null on
     * an Issue built with new rather than read through the DAO.
     */
    @ForeignCollectionField(eager = false, foreignFieldName = "_issue")
    private ForeignCollection<Source> sources;

    /**
     * Sources set by hand (on a copy); they take the place of the stored ones.
     */
    private ArrayList<Source> sourcesList;

    /**
     * JSON array text written by getIssueFromIssueInfo through gson.toJson, not a single id. The
     * singular coverId column holds a separate value.
     */
    @DatabaseField(columnName = "cover_ids")
    private String coverIds;

    @DatabaseField(columnName = "thumbnail_ids")
    private String thumbnailIds;

    @DatabaseField(columnName = "preview_ids")
    private String previewIds;

    /**
     * Also JSON text; read back raw through getSummaryIdsDatas.
     */
    @DatabaseField(columnName = "summary_ids")
    private String summaryIds;
    @DatabaseField(columnName = "availability")
    private String availability;
    @DatabaseField(columnName = "acquired")
    private boolean acquired;
    @DatabaseField(columnName = "acquirable_via_subscription")
    private boolean acquirableViaSubscription;
    @DatabaseField(columnName = "in_library")
    private boolean inLibrary;
    @DatabaseField(columnName = "sku")
    private String sku;
    @DatabaseField(columnName = "buying")
    private boolean buying;
    @DatabaseField(columnName = "description")
    private String description;
    @DatabaseField(columnName = "manifest")
    private String manifest;
    @DatabaseField(columnName = "name")
    private String name;
    /**
     * DataType.DATE_LONG stores the date as a long count of milliseconds rather than as text.
     */
    @DatabaseField(columnName = "publication_date", dataType = DataType.DATE_LONG)
    private Date publicationDate;
    @DatabaseField(columnName = "read")
    private boolean read;
    /**
     * Stored the same way as publicationDate; getIssueFromIssueInfo does not set it.
     */
    @DatabaseField(columnName = "read_date", dataType = DataType.DATE_LONG)
    private Date readDate;
    @DatabaseField(columnName = "test")
    private boolean test;
    /**
     * The Java field is named type but lives in the "kind" column, the one named by
     * KIND_FIELD_NAME.
     */
    @DatabaseField(columnName = KIND_FIELD_NAME)
    private String type;
    /**
     * A primitive int, so an IssueInfo with no version still stores a number, and toString shows
     * it.
     */
    @DatabaseField(columnName = "version")
    private int version;
    /**
     * JSON text of the IssueInfo metadata, written by gson.toJson.
     */
    @DatabaseField(columnName = "metadata")
    private String metaData;
    @DatabaseField(columnName = "price")
    private String price;
    @DatabaseField(columnName = "number")
    private String number;
    @DatabaseField(columnName = "cover_id")
    private String coverId;
    @DatabaseField(columnName = "thumbnail_id")
    private String thumbnailId;
    @DatabaseField(columnName = "preview_id")
    private String previewId;
    @DatabaseField(columnName = "summary_id")
    private String summaryId;
    /**
     * Written through setUpdateDate; getIssueFromIssueInfo leaves it null.
     */
    @DatabaseField(columnName = "update_date", dataType = DataType.DATE_LONG)
    private Date updateDate;

    /**
     * OrmLite builds each queried row through this no-argument constructor and then fills in the
     * fields.
     */
    public Issue()
    {
    }

    /**
     * Builds an Issue that is not stored yet from what the server sent; lists and metadata are kept as JSON.
     *
     * @return null when the info has no id
     */
    public static Issue getIssueFromIssueInfo(IssueInfo issueInfo, Title title, Gson gson)
    {
        // Both null and "" count as no id, so an IssueInfo with id "" gives null. Callers must be
        // ready for a null Issue.
        if (issueInfo.getId() == null || issueInfo.getId().length() == 0)
        {
            return null;
        }
        // The new Issue has no sources, so getForeignSources returns an empty list until
        // setSources is called or the row is read back.
        Issue issue = new Issue();
        issue.setId(issueInfo.getId());
        issue.setTitle(title);
        issue.setName(issueInfo.getName());
        issue.setDescription(issueInfo.getDescription());
        issue.setNumber(issueInfo.getNumber());
        issue.setPublicationDate(issueInfo.getPublicationDate());
        issue.setSku(issueInfo.getSku());
        issue.setPrice(issueInfo.getPrice());
        issue.setAvailability(issueInfo.getAvailability());
        // acquired, acquirableViaSubscription, inLibrary and test are copied from the server.
        // buying, read and readDate are not, so they start false, false and null.
        issue.setAcquired(issueInfo.isAcquired());
        issue.setAcquirableViaSubscription(issueInfo.isAcquirableViaSubscription());
        issue.setInLibrary(issueInfo.isInLibrary());
        issue.setTest(issueInfo.isTest());
        issue.setType(issueInfo.getType());
        issue.setVersion(issueInfo.getVersion());
        issue.setManifest(issueInfo.getManifest());
        // Gson writes a null value as the text null, so a missing metadata map is stored as that
        // four-letter string rather than as SQL NULL.
        issue.setMetaData(gson.toJson(issueInfo.getMetadata()));
        issue.setCoverId(issueInfo.getCoverId());
        issue.setThumbnailId(issueInfo.getThumbnailId());
        issue.setPreviewId(issueInfo.getPreviewId());
        issue.setSummaryId(issueInfo.getSummaryId());
        // A list such as ["a","b"] is stored as the text ["a","b"]. Whoever reads getCoverIdsDatas
        // must parse it back.
        issue.setCoverIds(gson.toJson(issueInfo.getCoverIds()));
        issue.setThumbnailIds(gson.toJson(issueInfo.getThumbnailIds()));
        issue.setPreviewIds(gson.toJson(issueInfo.getPreviewIds()));
        issue.setSummaryIds(gson.toJson(issueInfo.getSummaryIds()));
        return issue;
    }

    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    /**
     * Same value as getId; it is exposed under this name for IssueData.
     */
    @Override
    public String getIssueId()
    {
        return id;
    }

    public Title getTitle()
    {
        return title;
    }

    public void setTitle(Title title)
    {
        this.title = title;
    }

    /**
     * @return the sources set by hand, else a copy of the stored ones (empty when none are loaded)
     */
    public Collection<Source> getForeignSources()
    {
        // The hand-set list is returned as it is, not copied, so changing the result changes what
        // later calls see.
        if (sourcesList != null)
        {
            return sourcesList;
        }
        // Copying iterates the lazy collection, which queries the Source table on every call. An
        // Issue that was never read from the database gives a new empty list instead.
        return sources != null ? new ArrayList<Source>(sources) : new ArrayList<Source>();
    }

    public void setSources(Collection<Source> sources)
    {
        // The argument is copied, so later changes to the caller's collection do not show here.
        // Passing null drops the hand-set list and falls back to the stored sources.
        this.sourcesList = sources != null ? new ArrayList<Source>(sources) : null;
    }

    public String getCoverIdsDatas()
    {
        return coverIds;
    }

    public void setCoverIds(String coverIds)
    {
        this.coverIds = coverIds;
    }

    public String getThumbnailIdsDatas()
    {
        return thumbnailIds;
    }

    public void setThumbnailIds(String thumbnailIds)
    {
        this.thumbnailIds = thumbnailIds;
    }

    public String getPreviewIdsDatas()
    {
        return previewIds;
    }

    public void setPreviewIds(String previewIds)
    {
        this.previewIds = previewIds;
    }

    public String getSummaryIdsDatas()
    {
        return summaryIds;
    }

    public void setSummaryIds(String summaryIds)
    {
        this.summaryIds = summaryIds;
    }

    public String getAvailability()
    {
        return availability;
    }

    public void setAvailability(String availability)
    {
        this.availability = availability;
    }

    public boolean isAcquired()
    {
        return acquired;
    }

    public void setAcquired(boolean acquired)
    {
        this.acquired = acquired;
    }

    public boolean isAcquirableViaSubscription()
    {
        return acquirableViaSubscription;
    }

    public void setAcquirableViaSubscription(boolean acquirableViaSubscription)
    {
        this.acquirableViaSubscription = acquirableViaSubscription;
    }

    public boolean isInLibrary()
    {
        return inLibrary;
    }

    public void setInLibrary(boolean inLibrary)
    {
        this.inLibrary = inLibrary;
    }

    public String getSku()
    {
        return sku;
    }

    public void setSku(String sku)
    {
        this.sku = sku;
    }

    /**
     * buying is a stored column that getIssueFromIssueInfo never sets, so it only changes through
     * setBuying.
     */
    public boolean isBuying()
    {
        return buying;
    }

    public void setBuying(boolean buying)
    {
        this.buying = buying;
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public String getManifest()
    {
        return manifest;
    }

    public void setManifest(String manifest)
    {
        this.manifest = manifest;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public Date getPublicationDate()
    {
        return publicationDate;
    }

    public void setPublicationDate(Date publicationDate)
    {
        this.publicationDate = publicationDate;
    }

    public boolean isRead()
    {
        return read;
    }

    public void setRead(boolean read)
    {
        this.read = read;
    }

    public Date getReadDate()
    {
        return readDate;
    }

    public void setReadDate(Date readDate)
    {
        this.readDate = readDate;
    }

    public boolean isTest()
    {
        return test;
    }

    public void setTest(boolean test)
    {
        this.test = test;
    }

    public String getType()
    {
        return type;
    }

    public void setType(String type)
    {
        this.type = type;
    }

    public int getVersion()
    {
        return version;
    }

    public void setVersion(int version)
    {
        this.version = version;
    }

    public String getMetaData()
    {
        return metaData;
    }

    public void setMetaData(String metaData)
    {
        this.metaData = metaData;
    }

    public String getPrice()
    {
        return price;
    }

    public void setPrice(String price)
    {
        this.price = price;
    }

    public String getNumber()
    {
        return number;
    }

    public void setNumber(String number)
    {
        this.number = number;
    }

    public String getCoverId()
    {
        return coverId;
    }

    public void setCoverId(String coverId)
    {
        this.coverId = coverId;
    }

    public String getThumbnailId()
    {
        return thumbnailId;
    }

    public void setThumbnailId(String thumbnailId)
    {
        this.thumbnailId = thumbnailId;
    }

    public String getPreviewId()
    {
        return previewId;
    }

    public void setPreviewId(String previewId)
    {
        this.previewId = previewId;
    }

    public String getSummaryId()
    {
        return summaryId;
    }

    public void setSummaryId(String summaryId)
    {
        this.summaryId = summaryId;
    }

    public void setUpdateDate(Date updateDate)
    {
        this.updateDate = updateDate;
    }

    @Override
    public String toString()
    {
        // Shows only id, name and version; for example "{Issue id:42 name:May version:3}".
        return "{Issue id:" + id + " name:" + name + " version:" + version + "}";
    }
}
