/*
 * Lists AnnotationItems and searches them case-insensitively by text, title and note. The full
 * list from the constructor is kept in _originalList, while the base adapter's _dataItems holds
 * what is shown. The filter builds a new list of matches, and publishResults swaps it into
 * _dataItems and refreshes the view. An empty query restores the full list.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.annotation;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Filter;
import android.widget.Filterable;

import com.ralvavan.dp.reader.model.annotations.IAnnotation;
import com.ralvavan.utils.adapter.AFGenAdapter;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unused")
public class AnnotationItemAdapter extends AFGenAdapter<AnnotationItem> implements Filterable {

    public AnnotationItemAdapter(Context context, List<AnnotationItem> data, Class<?> itemViewType) {
        super(context, data, itemViewType);

        // Keeps the full list so a cleared or unrelated query can search everything again.
        _originalList = data;
    }

    private AnnotationItemFilter _annotationItemFilter;

    private List<AnnotationItem> _originalList;

    /**
     * Starts empty, so the first query always extends it and narrows the currently shown items.
     */
    private String _lastConstraint = "";

    @Override
    public Filter getFilter() {
        // Created on first request and reused afterwards.
        if (_annotationItemFilter == null) {
            _annotationItemFilter = new AnnotationItemFilter();
        }
        return _annotationItemFilter;
    }

    @Override
    public boolean isEmpty() {
        return super.isEmpty();
    }

    public class AnnotationItemFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            FilterResults toReturn = new FilterResults();

            // If no items are shown, the results keep null values and a zero count, and the last
            // query is not updated.
            if (_dataItems != null) {

                if ((constraint == null) || (constraint.length() == 0)) {
                    toReturn.values = _originalList;
                    toReturn.count = _originalList.size();
                } else {
                    // A query that does not extend the last one may match items already filtered
                    // out, so the search restarts from the full list; a query that extends it
                    // narrows the current list.
                    List<AnnotationItem> sourceItems = _dataItems;
                    // For example, "ab" after "a" narrows the current list, while "b" after "ab"
                    // restarts from the full list.
                    if (!constraint.toString().startsWith(_lastConstraint) && _originalList != null) {
                        sourceItems = _originalList;
                    }

                    List<AnnotationItem> filteredAnnotationItem = new ArrayList<AnnotationItem>();
                    for (AnnotationItem annotationItem : sourceItems) {

                        IAnnotation annotation = annotationItem.getAnnotation();
                        String text = annotation.getText();
                        String title = annotation.getTitle();
                        String note = annotation.getNote();

                        boolean toAdd = false;

                        // Both sides are upper-cased, so "note" matches a title "My Note". An item
                        // is kept if any one of its three fields contains the query.
                        String upperString = constraint.toString().toUpperCase();
                        toAdd = (!TextUtils.isEmpty(text) && text.toUpperCase().contains(upperString)) ? true : toAdd;
                        toAdd = (!TextUtils.isEmpty(title) && title.toUpperCase().contains(upperString)) ? true : toAdd;
                        toAdd = (!TextUtils.isEmpty(note) && note.toUpperCase().contains(upperString)) ? true : toAdd;

                        if (toAdd) {
                            filteredAnnotationItem.add(annotationItem);
                        }
                    }
                    toReturn.values = filteredAnnotationItem;
                    toReturn.count = filteredAnnotationItem.size();
                }
                // Remembered so the next query can decide between narrowing and restarting.
                _lastConstraint = constraint != null ? constraint.toString() : "";
            }
            return toReturn;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Replaces the shown list with the filtered one, which becomes the source for the next
            // narrowing search.
            _dataItems = (List<AnnotationItem>) results.values;
            notifyDataSetChanged();
        }

    }
}
