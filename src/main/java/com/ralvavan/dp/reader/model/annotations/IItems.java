package com.ralvavan.dp.reader.model.annotations;

import com.ralvavan.dp.reader.model.locations.ReaderLocation;

/**
 * Common fields of stored annotation items. Dates are boxed Long milliseconds and may be null
 * until set.
 */
public abstract interface IItems {
    public static final String ID = "id";
    public static final String MODIFICATION_DATE = "modification_date";
    public static final String PARENT = "parent";

    public abstract String getId();

    public abstract void setId(String paramString);

    public abstract String getNote();

    public abstract void setNote(String paramString);

    public abstract Long getModificationDate();

    public abstract void setModificationDate(Long paramLong);

    public abstract void setCreationDate(Long paramLong);

    public abstract Long getCreationDate();

    public abstract String getTitle();

    public abstract void setTitle(String paramString);

    public abstract String getUserId();

    public abstract void setUserId(String paramString);

    public abstract void setIssueId(String paramString);

    public abstract String getIssueId();

    public abstract String getPath();

    public abstract void setPath(String paramString);

    /**
     * A setter despite its name. True marks the item as soft-deleted rather than removed.
     */
    public abstract void isDeleted(boolean paramBoolean);

    public abstract boolean isDeleted();

    @Override
    public abstract boolean equals(Object paramObject);

    public abstract ReaderLocation getLocation();

    public abstract String getMetadata();

    public abstract void setMetadata(String paramString);
}
