/*
 * Supplies gallery views for bitmaps that have finished loading. The adapter listens to each
 * BitmapWrapper, appends a wrapper when it reports a valid bitmap and drops it on failure, then
 * notifies every registered DataSetObserver so the gallery refreshes. The list starts empty, so
 * items appear in the order loads succeed, not in any order the caller chose.
 */
package com.ralvavan.dp.reader.layoutelements.imagecomparator;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SpinnerAdapter;

import com.ralvavan.utils.Pixels;
import com.ralvavan.utils.media.BitmapWrapper;
import com.ralvavan.utils.widgets.galleryview.GalleryAbsSpinner;

import java.util.ArrayList;
import java.util.List;

final class BitmapSpinnerAdapter implements SpinnerAdapter, BitmapWrapper.BitmapWrapperListener {
    Context context;
    /**
     * Holds only wrappers that reported a valid bitmap; getCount, getItem and getView all index
     * into this list, so positions follow callback order.
     */
    List<BitmapWrapper> bitmaps = new ArrayList();
    List<DataSetObserver> observers = new ArrayList();

    BitmapSpinnerAdapter(Context context) {
        this.context = context;
    }

    @Override // android.widget.Adapter
    public final int getCount() {
        return this.bitmaps.size();
    }

    @Override // android.widget.Adapter
    public final Object getItem(int position) {
        return this.bitmaps.get(position);
    }

    @Override // android.widget.Adapter
    public final long getItemId(int position) {
        return position;
    }

    @Override // android.widget.Adapter
    public final boolean hasStableIds() {
        return true;
    }

    @Override // android.widget.Adapter
    public final View getView(int position, View convertView, ViewGroup parent) {
        // New views wrap content in width and fill height, capped at 128 dp each way, and
        // adjustViewBounds keeps the bitmap's aspect ratio within that cap. Recycled views keep
        // these settings and only receive a new bitmap.
        if (convertView == null) {
            convertView = new ImageView(this.context);
            convertView.setLayoutParams(new GalleryAbsSpinner.LayoutParams(-2, -1));
            ((ImageView) convertView).setMaxWidth(Pixels.convertDipsToPixels(this.context, 128));
            ((ImageView) convertView).setMaxHeight(Pixels.convertDipsToPixels(this.context, 128));
            ((ImageView) convertView).setAdjustViewBounds(true);
        }
        // Guards the empty list; in that case a recycled view keeps whatever bitmap it showed
        // before.
        if (this.bitmaps.size() > 0) {
            ((ImageView) convertView).setImageBitmap(this.bitmaps.get(position).get());
        }
        return convertView;
    }

    @Override // android.widget.Adapter
    public final int getItemViewType(int position) {
        return 0;
    }

    @Override // android.widget.Adapter
    public final int getViewTypeCount() {
        return 1;
    }

    @Override // android.widget.Adapter
    public final boolean isEmpty() {
        return this.bitmaps.isEmpty();
    }

    @Override // android.widget.SpinnerAdapter
    public final View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getView(position, convertView, parent);
    }

    @Override // android.widget.Adapter
    public final void registerDataSetObserver(DataSetObserver observer) {
        this.observers.add(observer);
    }

    @Override // android.widget.Adapter
    public final void unregisterDataSetObserver(DataSetObserver observer) {
        this.observers.remove(observer);
    }

    @Override // com.ralvavan.utils.media.BitmapWrapper.BitmapWrapperListener
    public final void onValidBitmap(BitmapWrapper bitmapWrapper, Bitmap bitmap) {
        // A wrapper that reports a valid bitmap more than once is stored once, but observers are
        // still notified each time.
        if (!this.bitmaps.contains(bitmapWrapper)) {
            this.bitmaps.add(bitmapWrapper);
        }
        notifyObservers();
    }

    @Override // com.ralvavan.utils.media.BitmapWrapper.BitmapWrapperListener
    public final void onInvalidBitmap(BitmapWrapper bitmapWrapper, Throwable cause) {
        // Removing a wrapper that was never added leaves the list unchanged; observers are
        // notified regardless.
        this.bitmaps.remove(bitmapWrapper);
        notifyObservers();
    }

    private void notifyObservers() {
        for (DataSetObserver observer : this.observers) {
            observer.onChanged();
        }
    }
}
