/*
 * Wraps a kiosk Issue with per-source download state and an observer list, so widgets can follow
 * an issue's downloads. Source state lives in a map from source id to SourceKiosk, which is
 * rebuilt from the issue's foreign sources whenever it is found empty. getSourceKiosk by type
 * picks one entry through a chain of fallbacks. The deprecated accessors send old single-state
 * calls to the CONTENT or PREVIEW source picked that way, and return defaults or do nothing when
 * no source matches. Observers are transient and must be registered again after deserialization.
 */
package com.ralvavan.dp.kioskwidgets.model;

import android.text.TextUtils;

import com.ralvavan.dp.connection.model.SourceInfo;
import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Source;
import com.ralvavan.utils.CollectionsUtils;
import com.ralvavan.utils.observer.AFIObservable;
import com.ralvavan.utils.observer.AFIObserver;
import com.ralvavan.utils.zave.ZavePart;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class IssueKiosk extends Issue implements AFIObservable, Serializable {

    /**
     * Created on first addObserver; transient, so a deserialized instance starts with null here
     * and notifies no one until observers are added again.
     */
    private transient List<AFIObserver> observers;

    /**
     * Caller-attached object that is serialized with the issue, so anything stored here must
     * itself be serializable or writing the issue fails.
     */
    private Object tag;

    // source id -> download state of that source
    private HashMap<String, SourceKiosk> sourcesKiosk;

    /**
     * Constructs new IssueKiosk
     */
    public IssueKiosk() {
        super();
        sourcesKiosk = new HashMap<>();
    }

    /**
     * Constructs new IssueKiosk
     *
     * @param issue issue from which IssueKiosk is constructed
     */
    public IssueKiosk(final Issue issue) {
        // updateFromIssue also creates the source map, which this constructor relies on since it
        // does not run the no-argument constructor's map creation.
        updateFromIssue(issue);
    }

    /**
     * Copies the Issue's fields one by one onto this object, then replaces the source map with an
     * empty one, so the next source lookup rebuilds SourceKiosk entries from the new foreign
     * sources; progress and flags held before the call are lost.
     */
    public void updateFromIssue(final Issue issue) {
        setAvailability(issue.getAvailability());
        setAcquired(issue.isAcquired());
        setAcquirableViaSubscription(issue.isAcquirableViaSubscription());
        setInLibrary(issue.isInLibrary());
        setSku(issue.getSku());

        setBuying(issue.isBuying());
        setDescription(issue.getDescription());
        setId(issue.getId());
        setManifest(issue.getManifest());
        setName(issue.getName());
        setPublicationDate(issue.getPublicationDate());
        setRead(issue.isRead());
        setReadDate(issue.getReadDate());
        setTest(issue.isTest());
        setTitle(issue.getTitle());
        setType(issue.getType());
        setVersion(issue.getVersion());

        setMetaData(issue.getMetaData());
        setPrice(issue.getPrice());

        setNumber(issue.getNumber());
        setCoverId(issue.getCoverId());
        setCoverIds(issue.getCoverIdsDatas());
        setThumbnailId(issue.getThumbnailId());
        setThumbnailIds(issue.getThumbnailIdsDatas());
        setPreviewId(issue.getPreviewId());
        setPreviewIds(issue.getPreviewIdsDatas());
        setSummaryId(issue.getSummaryId());
        setSummaryIds(issue.getSummaryIdsDatas());
        setSources(issue.getForeignSources());

        sourcesKiosk = new HashMap<>();
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(final Object pTag) {
        tag = pTag;
    }

    /**
     * Writes the source map a second time after the default fields; readObject must read that
     * extra object back in the same order.
     */
    private void writeObject(ObjectOutputStream out)
            throws IOException {

        out.defaultWriteObject();
        out.writeObject(sourcesKiosk);

    }

    private void readObject(ObjectInputStream in)
            throws ClassNotFoundException, IOException {

        // defaultReadObject already restores sourcesKiosk because it is not transient; the extra
        // copy from writeObject is then merged in, and its entries overwrite matching keys.
        in.defaultReadObject();
        HashMap<String, SourceKiosk> sourcesKiosk = (HashMap<String, SourceKiosk>) in.readObject();
        this.sourcesKiosk.putAll(sourcesKiosk);
    }

    @Override
    public String toString() {
        return "[IssueKiosk id=" + super.getId() + ", name=" + super.getName() + "]";
    }

    @Override
    public void addObserver(AFIObserver observer) {
        // Creation of the list happens outside the lock, which guards only the duplicate check and
        // the add; an observer already present is not added twice.
        if (this.observers == null) {
            this.observers = new ArrayList<>();
        }
        synchronized (this.observers) {
            if (!this.observers.contains(observer)) {
                this.observers.add(observer);
            }
        }
    }

    @Override
    public void removeObserver(AFIObserver observer) {
        if (this.observers != null) {
            this.observers.remove(observer);
        }
    }

    @Override
    public void notifyObservers() {
        // Calls each registered observer in registration order with this issue; nothing happens
        // before the first addObserver.
        if (observers != null) {
            for (AFIObserver observer : observers) {
                observer.updateModel(this);
            }
        }
    }

    public List<AFIObserver> getObservers() {
        return observers;
    }

    /**
     * Picks a source of the given type through tiers, stopping at the first that finds one: the
     * preferred kind (MULTI_PART when MULTI_PART_ACCESS is on, else SINGLE_PART) with a non-empty
     * URL, then any kind with a URL, then the preferred kind without a URL, then any source of the
     * type. Within a tier the last match in HashMap iteration order wins. Example: asking for
     * CONTENT with MULTI_PART_ACCESS on, where A is SINGLE_PART with a URL and B is MULTI_PART
     * without one, tier one finds nothing and tier two returns A.
     */
    public SourceKiosk getSourceKiosk(final SourceInfo.SourceType type) {
        SourceKiosk source = null;
        // An empty map is treated as not yet built and is filled from the foreign sources first;
        // if the issue has none, it stays empty and null is returned.
        if (sourcesKiosk.isEmpty()) {
            updateSourcesKiosk();
        }
        if (sourcesKiosk != null && !sourcesKiosk.isEmpty()) {
            if (KioskKitController.MULTI_PART_ACCESS) {
                for (String key : sourcesKiosk.keySet()) {
                    source = sourcesKiosk.get(key).getType() == type && sourcesKiosk.get(key).getKind() == SourceInfo.SourceKind.MULTI_PART && !TextUtils.isEmpty(sourcesKiosk.get(key).getUrl()) ? sourcesKiosk.get(key) : source;
                }
            } else {
                for (String key : sourcesKiosk.keySet()) {
                    source = sourcesKiosk.get(key).getType() == type && sourcesKiosk.get(key).getKind() == SourceInfo.SourceKind.SINGLE_PART && !TextUtils.isEmpty(sourcesKiosk.get(key).getUrl()) ? sourcesKiosk.get(key) : source;
                }
            }
            if (source == null) {
                for (String key : sourcesKiosk.keySet()) {
                    source = sourcesKiosk.get(key).getType() == type && !TextUtils.isEmpty(sourcesKiosk.get(key).getUrl()) ? sourcesKiosk.get(key) : source;
                }
            }

            if (KioskKitController.MULTI_PART_ACCESS && source == null) {
                for (String key : sourcesKiosk.keySet()) {
                    if (sourcesKiosk.get(key).getType() == type &&
                            sourcesKiosk.get(key).getKind() == SourceInfo.SourceKind.MULTI_PART) {
                        source = sourcesKiosk.get(key);
                    }

                }
            } else if (source == null) {
                for (String key : sourcesKiosk.keySet()) {
                    if (sourcesKiosk.get(key).getType() == type &&
                            sourcesKiosk.get(key).getKind() == SourceInfo.SourceKind.SINGLE_PART)
                        source = sourcesKiosk.get(key);
                }
            }
            if (source == null) {
                for (String key : sourcesKiosk.keySet()) {
                    source = sourcesKiosk.get(key).getType() == type ? sourcesKiosk.get(key) : source;
                }
            }

            if (source == null) {
                source = sourcesKiosk.get(0);
            }
        }
        return source;
    }

    /**
     * Rebuilds the map from scratch, keyed by source id, so download state held by earlier
     * SourceKiosk entries is replaced by fresh ones; if two sources share an id, the later one in
     * the list wins.
     */
    public void updateSourcesKiosk() {
        sourcesKiosk.clear();
        List<Source> sources = CollectionsUtils.collectionToList(getForeignSources());

        for (Source source : sources) {
            sourcesKiosk.put(source.getId(), new SourceKiosk(source));
        }
    }

    /**
     * Looks up the id directly after the same rebuild on empty; returns null when no source has
     * that id.
     */
    public SourceKiosk getSourceKiosk(final String pSourceId) {
        if (sourcesKiosk.isEmpty()) {
            updateSourcesKiosk();
        }
        return sourcesKiosk.get(pSourceId);
    }

    /**
     * Returns the field itself, so changes the caller makes to the map are seen by every later
     * lookup.
     */
    public HashMap<String, SourceKiosk> getSourcesKiosk() {
        if (sourcesKiosk.isEmpty()) {
            updateSourcesKiosk();
        }
        return sourcesKiosk;
    }

    /*
     * DEPRECATED FUNCTIONS
     */


    @Deprecated
    public int getGlobalDownloadProgress() {
        // Old single-state API: state is read from the CONTENT source chosen by getSourceKiosk,
        // with 0 when none is found.
        SourceKiosk sourceKiosk = getSourceKiosk((SourceInfo.SourceType.CONTENT));
        return sourceKiosk != null ? sourceKiosk.getGlobalDownloadProgress() : 0;
    }

    @Deprecated
    public int getFirstPartDownloadProgress() {
        SourceKiosk sourceKiosk = getSourceKiosk((SourceInfo.SourceType.CONTENT));
        return sourceKiosk != null ? sourceKiosk.getFirstPartDownloadProgress() : 0;
    }

    @Deprecated
    public List<ZavePart> getIssueParts() {
        SourceKiosk sourceKiosk = getSourceKiosk((SourceInfo.SourceType.CONTENT));
        // Returns a new empty list instead of null when no content source is found, so callers can
        // iterate without a null check.
        return sourceKiosk != null ? sourceKiosk.getParts() : new ArrayList<ZavePart>();
    }

    @Deprecated
    public boolean isDownloadCancelling() {
        SourceKiosk sourceKiosk = getSourceKiosk((SourceInfo.SourceType.CONTENT));
        return sourceKiosk != null ? sourceKiosk.isDownloadCancelling() : false;
    }

    @Deprecated
    public boolean isExtracting() {
        SourceKiosk sourceKiosk = getSourceKiosk((SourceInfo.SourceType.CONTENT));
        return sourceKiosk != null ? sourceKiosk.isExtracting() : false;
    }

    @Deprecated
    public boolean isDeleting() {
        SourceKiosk sourceKiosk = getSourceKiosk((SourceInfo.SourceType.CONTENT));
        return sourceKiosk != null ? sourceKiosk.isDeleting() : false;
    }

    @Deprecated
    public boolean isDownloading() {
        SourceKiosk sourceKiosk = getSourceKiosk((SourceInfo.SourceType.CONTENT));
        return sourceKiosk != null ? sourceKiosk.isDownloading() : false;
    }


    @Deprecated
    public boolean isReadable() {
        SourceKiosk sourceKiosk = getSourceKiosk((SourceInfo.SourceType.CONTENT));
        return sourceKiosk != null ? sourceKiosk.isReadable() : false;
    }

    @Deprecated
    public boolean isDownloadStarted() {
        SourceKiosk sourceKiosk = getSourceKiosk((SourceInfo.SourceType.CONTENT));
        return sourceKiosk != null ? sourceKiosk.isDownloadStarted() : false;
    }

    @Deprecated
    public void setGlobalDownloadProgress(int pGlobalDownloadProgress) {
        // Setters write through to the chosen CONTENT source and are dropped when none is found,
        // so a later getter then returns its default rather than the value set.
        SourceKiosk sourceKiosk = getSourceKiosk((SourceInfo.SourceType.CONTENT));
        if (sourceKiosk != null)
            sourceKiosk.setGlobalDownloadProgress(pGlobalDownloadProgress);
    }

    @Deprecated
    public void setFirstPartDownloadProgress(int pFirstPartDownloadProgress) {
        SourceKiosk sourceKiosk = getSourceKiosk((SourceInfo.SourceType.CONTENT));
        if (sourceKiosk != null)
            sourceKiosk.setFirstPartDownloadProgress(pFirstPartDownloadProgress);
    }

    @Deprecated
    public void setIssueParts(List<ZavePart> pIssueParts) {
        SourceKiosk sourceKiosk = getSourceKiosk((SourceInfo.SourceType.CONTENT));
        if (sourceKiosk != null)
            sourceKiosk.setParts(pIssueParts);
    }

    @Deprecated
    public void setDownloadCancelling(boolean pDownloadCancelling) {
        SourceKiosk sourceKiosk = getSourceKiosk((SourceInfo.SourceType.CONTENT));
        if (sourceKiosk != null)
            sourceKiosk.setDownloadCancelling(pDownloadCancelling);
    }

    @Deprecated
    public void setIsReadable(boolean pIsReadable) {
        SourceKiosk sourceKiosk = getSourceKiosk((SourceInfo.SourceType.CONTENT));
        if (sourceKiosk != null)
            sourceKiosk.setReadable(pIsReadable);
    }

    @Deprecated
    public void setDeleting(boolean pIsDeleting) {
        SourceKiosk sourceKiosk = getSourceKiosk((SourceInfo.SourceType.CONTENT));
        if (sourceKiosk != null)
            sourceKiosk.setDeleting(pIsDeleting);
    }

    @Deprecated
    public void setDownloading(boolean pIsDownloading) {
        SourceKiosk sourceKiosk = getSourceKiosk((SourceInfo.SourceType.CONTENT));
        if (sourceKiosk != null)
            sourceKiosk.setDownloading(pIsDownloading);
    }

    @Deprecated
    public void setDownloadStarted(boolean pIsDownloadStarted) {
        SourceKiosk sourceKiosk = getSourceKiosk((SourceInfo.SourceType.CONTENT));
        if (sourceKiosk != null)
            sourceKiosk.setDownloadStarted(pIsDownloadStarted);
    }

    @Deprecated
    public void setIsExtracting(boolean pIsExtracting) {
        SourceKiosk sourceKiosk = getSourceKiosk((SourceInfo.SourceType.CONTENT));
        if (sourceKiosk != null)
            sourceKiosk.setExtracting(pIsExtracting);
    }

    @Deprecated
    public void setIsDownloaded(boolean pIsDownloaded) {
        SourceKiosk sourceKiosk = getSourceKiosk((SourceInfo.SourceType.CONTENT));
        if (sourceKiosk != null)
            sourceKiosk.setDownloaded(pIsDownloaded);
    }

    @Deprecated
    public boolean isDownloaded() {
        SourceKiosk sourceKiosk = getSourceKiosk((SourceInfo.SourceType.CONTENT));
        return sourceKiosk != null ? sourceKiosk.isDownloaded() : false;
    }

    @Deprecated
    public int getPreviewDownloadProgress() {
        // Preview accessors use the PREVIEW source and reuse its global progress and its
        // downloaded and downloading flags as the preview's state.
        SourceKiosk sourceKiosk = getSourceKiosk((SourceInfo.SourceType.PREVIEW));
        return sourceKiosk != null ? sourceKiosk.getGlobalDownloadProgress() : 0;
    }

    @Deprecated
    public boolean isPreviewDownloaded() {
        SourceKiosk sourceKiosk = getSourceKiosk((SourceInfo.SourceType.PREVIEW));
        return sourceKiosk != null ? sourceKiosk.isDownloaded() : false;
    }

    @Deprecated
    public boolean isDownloadingPreview() {
        SourceKiosk sourceKiosk = getSourceKiosk((SourceInfo.SourceType.PREVIEW));
        return sourceKiosk != null ? sourceKiosk.isDownloading() : false;
    }

    @Deprecated
    public void setPreviewDownloadProgress(int pPreviewDownloadProgress) {
        SourceKiosk sourceKiosk = getSourceKiosk((SourceInfo.SourceType.PREVIEW));
        if (sourceKiosk != null)
            sourceKiosk.setGlobalDownloadProgress(pPreviewDownloadProgress);
    }

    @Deprecated
    public void setPreviewDownloaded(boolean pIsPreviewDownloaded) {
        SourceKiosk sourceKiosk = getSourceKiosk((SourceInfo.SourceType.PREVIEW));
        if (sourceKiosk != null)
            sourceKiosk.setDownloaded(pIsPreviewDownloaded);
    }

    @Deprecated
    public void setDownloadingPreview(boolean pIsDownloadingPreview) {
        SourceKiosk sourceKiosk = getSourceKiosk((SourceInfo.SourceType.PREVIEW));
        if (sourceKiosk != null)
            sourceKiosk.setDownloading(pIsDownloadingPreview);
    }
}
