package com.ralvavan.dp.reader.layoutelements.pdf.tile.exception;

/**
 * Thrown when the PDF library failed to do what was asked.
 */
public class errorException extends Exception {

    /**
     * Checked, so callers must catch or declare it; the message is the only detail.
     */
    public errorException(String message) {
        super(message);
    }
}
