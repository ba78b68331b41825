/*
 * Builds the side toolbar view from the document's side toolbar description and wires its actions
 * to the reader view's action controller.
 */
package com.ralvavan.dp.reader.gui.browsebar;

import android.content.Context;

import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.glasspane.SideToolbarBar;
import com.ralvavan.dp.reader.model.AVEDocument;

public class SideToolbarBarOld extends SideToolbarBar.SideToolbarView {

    public SideToolbarBarOld(Context context, AVEDocument doc, ReaderView readerView) {
        super(context, doc.getSideToolbarDescription(), readerView.getAveActionController());
    }
}
