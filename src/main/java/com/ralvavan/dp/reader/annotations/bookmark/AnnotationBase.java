package com.ralvavan.dp.reader.annotations.bookmark;

import com.j256.ormlite.field.DatabaseField;

/**
 * This generic class represent a bookmark or a note
 */
public abstract class AnnotationBase implements Comparable {

    /**
     * Ids default to 0 rather than null, so a fresh annotation sorts and compares as article 0,
     * page 0.
     */
    @DatabaseField(columnName = "articleId", index = true)
    protected Integer articleId = 0;

    @DatabaseField(columnName = "pageId", index = true)
    protected Integer pageId = 0;

    @DatabaseField(columnName = "articleName", index = true)
    private String articleName = "";

    @DatabaseField(columnName = "pageName", index = true)
    private String pageName = "";

    @DatabaseField(columnName = "title")
    protected String title = "";

    /**
     * The issue this annotation belongs to; BookmarkIssue's foreign collections of bookmarks and
     * notes are filled through this column.
     */
    @DatabaseField(foreign = true, columnName = "issueId")
    protected BookmarkIssue issue;

    public AnnotationBase() {
    }

    // Compares boxed ids by value, treating two nulls as equal
    private static boolean sameValue(Integer first, Integer second) {
        // Boxed Integers must be compared with equals, since == on two Integer objects compares
        // references.
        return first == null ? second == null : first.equals(second);
    }

    @Override
    public int compareTo(Object another) {

        // Throws ClassCastException if given anything that is not an AnnotationBase.
        AnnotationBase note2 = (AnnotationBase)another;

        // Orders by article first, then by page within the same article.
        if (sameValue(this.articleId, note2.articleId)) {
            // Throws NullPointerException if either pageId is null.
            return pageId.compareTo(note2.pageId);
        } else {
            return articleId.compareTo(note2.articleId);
        }
    }

    /**
     * Unboxing throws NullPointerException if pageId was loaded as null.
     */
    public final int getPageId(){
        return pageId;
    }

    public final int getArticleId(){
        return articleId;
    }

    public final String getTitle() {
        return this.title;
    }

    @Override
    public boolean equals(Object o) {

        // Equality ignores title, names and subclass, so a Bookmark and a BookmarkNote on the same
        // article and page are equal.
        if (o != null && o instanceof AnnotationBase) {

            AnnotationBase bookmark = (AnnotationBase) o;
            return (sameValue(this.articleId, bookmark.articleId) && sameValue(this.pageId, bookmark.pageId));

        }
        return false;

    }

}
