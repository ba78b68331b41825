/*
 * Builds a vertical row of two text views, a bold black title above a dark gray description, and
 * fills them from a LESynopsis.SynopsisCell when updateModel receives one.
 */
package com.ralvavan.dp.reader.layoutelements.synopsis;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvavan.utils.adapter.AFItem;

/**
 * Row of a synopsis: the cell's title over its description.
 */
public class SynopsisItem extends AFItem {

    protected final TextView titleView;

    protected final TextView descriptionView;

    public SynopsisItem(Context context) {
        super(context);
        setOrientation(LinearLayout.VERTICAL);
        setPadding(10, 8, 10, 8);
        this.titleView = new TextView(context);
        this.titleView.setTextColor(Color.BLACK);
        this.titleView.setTypeface(Typeface.DEFAULT_BOLD);
        this.descriptionView = new TextView(context);
        this.descriptionView.setTextColor(Color.DKGRAY);
        addView(this.titleView);
        addView(this.descriptionView);
    }

    @Override
    public void updateModel(Object model) {
        // The model must be a SynopsisCell; any other type throws ClassCastException.
        LESynopsis.SynopsisCell cell = (LESynopsis.SynopsisCell) model;
        this.titleView.setText(cell.getTitle());
        this.descriptionView.setText(cell.getDescription());
        // Called last on every bind so a subclass can resize the freshly set text by the cell's
        // factorScale.
        applyScale(cell.factorScale);
    }

    /**
     * The plain row keeps its text size whatever the page scale.
     */
    public void applyScale(double scale) {
    }
}
