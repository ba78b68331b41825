/*
 * Supplies one ImagesCollectionItem view per image description to a pager. It reuses a recycled
 * item when one is passed in and configures it from the adapter's public fields before binding the
 * description for that position. The owner sets padding, captionOffset, shadowDisplay,
 * prefixCacheName and slideshowAutomatic before views are requested, because getView reads them on
 * each call. setPendingIndex arms a one-shot flag so that the next getView for that position turns
 * off asynchronous preloading for that item.
 */
package com.ralvavan.dp.reader.layoutelements.imagescollection;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ralvavan.dp.reader.model.layoutelements.LEImageDescription;

import java.util.List;

public final class ImagesCollectionAdapter extends BaseAdapter {

    private Context context;
    /**
     * Only the reference is stored, so when the owner refills the same list in place, getCount and
     * getView see the new contents.
     */
    private List<LEImageDescription> descriptions;
    private int imageMode;
    private boolean bestQualityKept;
    /**
     * Position armed by setPendingIndex; it stays -1 until then, which matches no position.
     */
    private int pendingIndex;
    /**
     * One-shot flag set by setPendingIndex and cleared by the next getView that takes the
     * synchronous-preload branch.
     */
    private boolean indexChanged;

    /**
     * The padding rect.
     */
    public Rect padding;

    /**
     * True when the slideshow is automatic
     */
    boolean slideshowAutomatic;

    /**
     * Height of the caption
     */
    public int captionOffset;

    /**
     * The shadow display.
     */
    public boolean shadowDisplay;

    /**
     * The prefix cache name.
     */
    public String prefixCacheName;

    public ImagesCollectionAdapter(Context context, List<LEImageDescription> descriptions, int imageMode, boolean bestQualityKept) {
        this.context = context;
        this.descriptions = descriptions;
        this.imageMode = imageMode;
        this.bestQualityKept = bestQualityKept;
        pendingIndex = -1;
        padding = null;
    }

    @Override
    public int getCount() {
        return descriptions.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImagesCollectionItem itemView;
        if (convertView == null) {
            itemView = new ImagesCollectionItem(context, imageMode);
        } else {
            itemView = (ImagesCollectionItem) convertView;
        }

        itemView.setPrefixCacheName(prefixCacheName);
        itemView.setShadowDisplay(this.shadowDisplay);
        // createImage runs on every call, recycled views included, so each bind gets a new LEImage
        // built from the prefix and shadow settings; those two setters must stay before it.
        itemView.createImage();

        if (padding != null) {
            itemView.setPadding(padding.left, padding.top, padding.right, padding.bottom);
        }

        // In automatic slideshow mode every item preloads synchronously; otherwise only the
        // pending position does, once. Example: after setPendingIndex(3), getView(3) disables
        // async preload and clears indexChanged, and a later getView(3) takes the fade branch
        // again.
        if (slideshowAutomatic || (pendingIndex == position && indexChanged)) {
            itemView.disableAsyncPreload();
            indexChanged = false;
        } else if (itemView.getLEImage() != null) {
            itemView.getLEImage().activePreloadingFade();
        }

        itemView.setPagerIndex(position);
        itemView.setOffsetForCaption(this.captionOffset);
        itemView.setBestQualityKept(this.bestQualityKept);
        // The description is bound last, so index, caption offset and quality setting are already
        // in place when the item decides whether to rebind.
        itemView.bindDescription(descriptions.get(position));
        return itemView;
    }

    /**
     * Marks the item at the given index to be preloaded synchronously the next time it is shown.
     */
    public void setPendingIndex(int index) {
        // Out-of-range indexes, negatives included, are ignored and leave any earlier pending
        // index armed.
        if (index >= 0 && index < getCount()) {
            pendingIndex = index;
            indexChanged = true;
        }
    }
}
