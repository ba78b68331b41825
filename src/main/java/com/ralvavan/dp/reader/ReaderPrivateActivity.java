package com.ralvavan.dp.reader;

/**
 * Reader activity opening a document from its full local path.
 */
public final class ReaderPrivateActivity extends ReaderActivity
{
    /**
     * Integrity check skiped
     */
    @Override
    public final void checkIntegrety()
    {
        // The extra document path is set, we proceed with the opening
        if(this._extraDocumentPath != null)
            onHashChecked(true);

        // If the extra document path is missing, a fatal error is shown
        else
            showFatalErrorDialog(getString(AppResources.Strings.afdpreader_fatal_error_missing_path));
    }
}
