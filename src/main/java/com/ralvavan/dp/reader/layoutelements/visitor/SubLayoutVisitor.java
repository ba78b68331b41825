/*
 * Visitor side for sub-layout elements, received through visit(LESubLayout).
 */
package com.ralvavan.dp.reader.layoutelements.visitor;

import com.ralvavan.dp.reader.layoutelements.sublayout.LESubLayout;

public interface SubLayoutVisitor extends LayoutElementVisitor {

    void visit(LESubLayout subLayout);
}
