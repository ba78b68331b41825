package com.ralvavan.dp.reader.layoutelements.pdf.customisation;

/**
 * The highlight colours offered in the selection bar.
 */
public enum CustomisationColor {
    /**
     * Code using ordinal() or values() depends on this order, so add new colours at the end.
     */
    BLUE, GREEN, PINK, YELLOW
}
