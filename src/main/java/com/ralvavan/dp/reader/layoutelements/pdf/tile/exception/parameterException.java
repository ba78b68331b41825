package com.ralvavan.dp.reader.layoutelements.pdf.tile.exception;

/**
 * Thrown when a handle or value handed to the PDF library is wrong.
 */
public class parameterException extends Exception {

    /**
     * Checked, so callers must catch or declare it; the message is the only detail.
     */
    public parameterException(String message) {
        super(message);
    }
}
