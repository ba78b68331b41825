package com.ralvavan.dp.reader.layoutelements.pdf.tile.exception;

/**
 * Thrown when the PDF library ran out of memory.
 */
public class memoryException extends Exception {

    /**
     * Checked, so callers must catch or declare it; the message is the only detail.
     */
    public memoryException(String message) {
        super(message);
    }
}
