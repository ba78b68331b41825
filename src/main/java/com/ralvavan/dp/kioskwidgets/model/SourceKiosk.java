/*
 * Wraps a Source, copied through Source's own copy constructor, and adds the state of its download
 * on this device: seven flags and two progress counters. The class only stores these values. Its
 * setters do not check one another, so any mix of flags can be set, and callers must keep them
 * consistent. A new SourceKiosk always starts with every flag false and both counters at 0,
 * whatever the source it was built from.
 */
package com.ralvavan.dp.kioskwidgets.model;

import com.ralvavan.dp.kioskkit.model.Source;

/**
 * A source of an issue with the state of its download on this device.
 */
public class SourceKiosk extends Source
{
    private static final long serialVersionUID = 1L;

    /**
     * Kept apart from downloading, so a source can be marked started before, or without, being
     * marked downloading.
     */
    private boolean downloadStarted;

    private boolean downloading;

    /**
     * Stored separately from readable and extracting. A downloaded source still needs readable set
     * on its own before it counts as ready.
     */
    private boolean downloaded;

    /**
     * Set independently of downloading, so both can be true while a cancel is in progress.
     */
    private boolean downloadCancelling;

    private boolean deleting;

    private boolean readable;

    private boolean extracting;

    /**
     * A plain int with no range; the value from setGlobalDownloadProgress is stored as given.
     */
    private int globalDownloadProgress;

    /**
     * Kept apart from globalDownloadProgress, so the two can hold different values for the same
     * source.
     */
    private int firstPartDownloadProgress;

    /**
     * Only the Source fields are copied in. The download state is not taken from the argument,
     * even when it is itself a SourceKiosk.
     */
    public SourceKiosk(Source source)
    {
        super(source);
    }

    public boolean isDownloadStarted()
    {
        return this.downloadStarted;
    }

    public void setDownloadStarted(boolean downloadStarted)
    {
        this.downloadStarted = downloadStarted;
    }

    public boolean isDownloading()
    {
        return this.downloading;
    }

    public void setDownloading(boolean downloading)
    {
        this.downloading = downloading;
    }

    public boolean isDownloaded()
    {
        return this.downloaded;
    }

    public void setDownloaded(boolean downloaded)
    {
        this.downloaded = downloaded;
    }

    public boolean isDownloadCancelling()
    {
        return this.downloadCancelling;
    }

    public void setDownloadCancelling(boolean downloadCancelling)
    {
        this.downloadCancelling = downloadCancelling;
    }

    public boolean isDeleting()
    {
        return this.deleting;
    }

    public void setDeleting(boolean deleting)
    {
        this.deleting = deleting;
    }

    public boolean isReadable()
    {
        return this.readable;
    }

    public void setReadable(boolean readable)
    {
        this.readable = readable;
    }

    public boolean isExtracting()
    {
        return this.extracting;
    }

    public void setExtracting(boolean extracting)
    {
        this.extracting = extracting;
    }

    public int getGlobalDownloadProgress()
    {
        return this.globalDownloadProgress;
    }

    public void setGlobalDownloadProgress(int globalDownloadProgress)
    {
        this.globalDownloadProgress = globalDownloadProgress;
    }

    public int getFirstPartDownloadProgress()
    {
        return this.firstPartDownloadProgress;
    }

    /**
     * Not clamped: negative or very large values are stored unchanged.
     */
    public void setFirstPartDownloadProgress(int firstPartDownloadProgress)
    {
        this.firstPartDownloadProgress = firstPartDownloadProgress;
    }
}
