package com.ralvavan.dp.kioskwidgets.view.issuepager;

/**
 * How the cells of an issue pager page look: the cover size in pixels.
 */
public class IssuePagerViewAttributesSet
{
    private final int coverWidth;

    private final int coverHeight;

    /**
     * Used as given, in pixels: as the size of each cover view and of the cover requested from
     * CoverManager.
     */
    public IssuePagerViewAttributesSet(int coverWidth, int coverHeight)
    {
        this.coverWidth = coverWidth;
        this.coverHeight = coverHeight;
    }

    public int getCoverWidth()
    {
        return this.coverWidth;
    }

    public int getCoverHeight()
    {
        return this.coverHeight;
    }
}
