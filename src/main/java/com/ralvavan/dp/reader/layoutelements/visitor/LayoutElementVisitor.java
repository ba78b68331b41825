package com.ralvavan.dp.reader.layoutelements.visitor;

/**
 * A visitor of layout elements (LayoutElement.accept); each kind of element it can visit is a
 * sub-interface.
 */
public interface LayoutElementVisitor {
}
