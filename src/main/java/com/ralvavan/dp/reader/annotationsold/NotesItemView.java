/*
 * Item view for notes built on AFItem; updateModel accepts any model and changes nothing.
 */
package com.ralvavan.dp.reader.annotationsold;

import android.content.Context;

import com.ralvavan.utils.adapter.AFItem;

public class NotesItemView extends AFItem {

    public NotesItemView(Context context) {
        super(context);
        context.getSystemService("layout_inflater");
    }

    @Override
    public void updateModel(Object model) {

    }
}
