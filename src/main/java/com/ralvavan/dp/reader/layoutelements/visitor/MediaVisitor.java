/*
 * Visits media layout elements of any description type through visit.
 */
package com.ralvavan.dp.reader.layoutelements.visitor;

import com.ralvavan.dp.reader.layoutelements.LayoutElementMedia;

public interface MediaVisitor extends LayoutElementVisitor {

    void visit(LayoutElementMedia<?> media);
}
