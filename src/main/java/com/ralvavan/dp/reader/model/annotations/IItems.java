/*
 * Declares the fields shared by stored items: id, note, creation and modification dates, title,
 * user, issue, path, deleted flag, location and metadata. The three constants name the id,
 * modification date and parent fields.
 */
package com.ralvavan.dp.reader.model.annotations;

import com.ralvavan.dp.reader.model.locations.ReaderLocation;

public abstract interface IItems {
    public static final String ID = "id";
    public static final String MODIFICATION_DATE = "modification_date";
    public static final String PARENT = "parent";

    public abstract String getId();

    public abstract void setId(String id);

    public abstract String getNote();

    public abstract void setNote(String note);

    /**
     * AnnotationsManager fills both dates with System.currentTimeMillis(), so they hold epoch
     * milliseconds.
     */
    public abstract Long getModificationDate();

    public abstract void setModificationDate(Long modificationDate);

    public abstract void setCreationDate(Long creationDate);

    public abstract Long getCreationDate();

    public abstract String getTitle();

    public abstract void setTitle(String title);

    public abstract String getUserId();

    public abstract void setUserId(String userId);

    public abstract void setIssueId(String issueId);

    public abstract String getIssueId();

    public abstract String getPath();

    public abstract void setPath(String path);

    /**
     * Setter for the deleted flag, despite its name; AnnotationsManager sets it to true in delete
     * and false in save.
     */
    public abstract void isDeleted(boolean deleted);

    public abstract boolean isDeleted();

    @Override
    public abstract boolean equals(Object obj);

    public abstract ReaderLocation getLocation();

    public abstract String getMetadata();

    public abstract void setMetadata(String metadata);
}
