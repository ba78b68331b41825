package com.ralvavan.dp.reader.layoutelements.pdf.tile.exception;

/**
 * Thrown when a progressive PDF operation is not finished yet.
 */
public class toBeContinuedException extends Exception {

    /**
     * Signals unfinished work rather than a failure; the message is the only detail.
     */
    public toBeContinuedException(String message) {
        super(message);
    }
}
