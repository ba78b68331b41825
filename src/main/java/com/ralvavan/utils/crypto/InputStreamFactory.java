package com.ralvavan.utils.crypto;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * Opens the files of a document. Documents are read as plain files: no protected document is
 * decoded here, so {@link #isZaveCrypted()} is false and no decrypted PDF data is given.
 */
public final class InputStreamFactory
{
    private static InputStreamFactory sInstance;

    private InputStreamFactory()
    {
    }

    /**
     * Synchronized so that concurrent first calls still share one instance.
     */
    public static synchronized InputStreamFactory getInstance()
    {
        if (sInstance == null)
        {
            sInstance = new InputStreamFactory();
        }
        return sInstance;
    }

    /**
     * @return whether the document's files are protected
     */
    public boolean isZaveCrypted()
    {
        // Always false, so callers take the plain file path.
        return false;
    }

    /**
     * @return a stream on the file, or null when it cannot be opened
     */
    public InputStream createInputStream(File file)
    {
        try
        {
            // Throws FileNotFoundException for a missing, unreadable or folder path, so callers
            // must check for null and close the stream.
            return new FileInputStream(file);
        }
        catch (FileNotFoundException e)
        {
            return null;
        }
    }

    public InputStream createInputStream(String path)
    {
        return this.createInputStream(new File(path));
    }

    /**
     * @return the decrypted head of a protected PDF: none, as PDFs are read as plain files
     */
    public byte[] getPdfDecryptedData(String pdfPath)
    {
        // Always null; callers get no decrypted bytes.
        return null;
    }

    /**
     * @return the size of the PDF once decrypted: none for a plain file
     */
    public int getResultSizeDecryptedOf(String pdfPath)
    {
        // Always 0, like the two size and offset getters below.
        return 0;
    }

    /**
     * @return the size of the protected part of the PDF: none for a plain file
     */
    public int getSizeCryptedOf(String pdfPath)
    {
        return 0;
    }

    /**
     * @return where the protected part of the PDF starts: none for a plain file
     */
    public int getPdfOffsetCrypted(String pdfPath)
    {
        return 0;
    }
}
