package com.ralvavan.dp.reader.layoutelements.pdf.tile.exception;

/**
 * Thrown when the PDF library's licence was refused.
 */
public class invalidLicenseException extends Exception {

    /**
     * Checked, so callers must catch or declare it; the message is the only detail.
     */
    public invalidLicenseException(String message) {
        super(message);
    }
}
