package com.ralvavan.dp.reader.layoutelements.draw;

/**
 * One colour of a palette, and whether it is the selected one.
 */
public final class ColorSwatch {

    /**
     * A colour int; both fields stay open to change after construction.
     */
    public int value;

    public boolean selected;

    public ColorSwatch(int value) {
        this.value = value;
    }
}
