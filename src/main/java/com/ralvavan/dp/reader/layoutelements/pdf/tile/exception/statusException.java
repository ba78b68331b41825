package com.ralvavan.dp.reader.layoutelements.pdf.tile.exception;

/**
 * Thrown when the PDF library was called in the wrong state.
 */
public class statusException extends Exception {

    /**
     * Checked, so callers must catch or declare it; the message is the only detail.
     */
    public statusException(String message) {
        super(message);
    }
}
