package com.ralvavan.dp.reader.engine.search;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.ralvavan.dp.reader.model.AVEDocument;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The document's search index: an SQLite database (AVEDocument.getSearchIndexDBPath) with one row
 * per page in the table search_index (article INTEGER, layout INTEGER, page INTEGER, pdf TEXT,
 * pdf_page INTEGER, text TEXT): the article, the spread in it and the page in the spread, the PDF
 * holding the page (relative to the document folder) and its page in that PDF, and the page's
 * text.
 */
public final class SearchState {

    /**
     * The text searched last, highlighted again on each page that loads.
     */
    public static String lastSearchText;

    /**
     * Characters of page text kept on each side of a match in an excerpt.
     */
    private static final int EXCERPT_MARGIN = 30;

    private final String databasePath;

    private SQLiteDatabase database;

    public SearchState(Context context, AVEDocument document) {
        this.databasePath = document.getSearchIndexDBPath();
    }

    /**
     * Opens the index for reading; a missing or unreadable index leaves it closed.
     */
    public synchronized void open() {
        // A missing file leaves the index closed without an exception; an open index is kept as it
        // is.
        if (this.database == null && this.databasePath != null && new File(this.databasePath).isFile()) {
            try {
                this.database = SQLiteDatabase.openDatabase(this.databasePath, null, SQLiteDatabase.OPEN_READONLY);
            } catch (SQLiteException e) {
                this.database = null;
            }
        }
    }

    public synchronized void close() {
        if (this.database != null) {
            this.database.close();
            this.database = null;
        }
    }

    /**
     * The pages whose text holds the given text (case ignored), in reading order; none for an empty
     * text or a closed index.
     */
    public synchronized List<SearchResult> search(Context context, AVEDocument document, String text) {
        // Stored before any check, so an empty text also replaces the previous one.
        lastSearchText = text;
        List<SearchResult> results = new ArrayList<SearchResult>();
        // Opened on each search, so an index that appears later is picked up.
        this.open();
        if (this.database == null || text == null || text.trim().length() == 0) {
            return results;
        }
        // The backslash is escaped first so that the escapes added for % and _ are not doubled:
        // "50%_off" becomes "%50\%\_off%", matched literally anywhere in the text.
        String pattern = "%" + text.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_") + "%";
        Cursor cursor = this.database.rawQuery("SELECT article, layout, page, pdf, pdf_page, text FROM search_index"
                + " WHERE text LIKE ? ESCAPE '\\' ORDER BY article, layout, page", new String[] {pattern});
        try {
            while (cursor.moveToNext()) {
                SearchResult result = new SearchResult();
                result.text = text;
                result.articleIndex = cursor.getInt(0);
                result.layoutIndex = cursor.getInt(1);
                result.pageIndex = cursor.getInt(2);
                String pdf = cursor.getString(3);
                // Resolved against the document folder; a null column leaves pdfPath null.
                result.pdfPath = pdf == null ? null : new File(document.getDocumentPath(), pdf).getPath();
                result.pdfPageIndex = cursor.getInt(4);
                result.excerpt = excerpt(cursor.getString(5), text);
                results.add(result);
            }
        } finally {
            // Closed even when reading a row throws.
            cursor.close();
        }
        return results;
    }

    /**
     * The page text around the first match, with "..." where it was cut.
     */
    static String excerpt(String pageText, String text) {
        // With no match the whole page text is returned. Example: a match at 50 of length 5 in 200
        // characters gives start 20 and end 85, with "..." on both sides; a match at 10 starts at
        // 0 with no leading "...".
        int index = pageText.toLowerCase(Locale.ROOT).indexOf(text.toLowerCase(Locale.ROOT));
        if (index < 0) {
            return pageText;
        }
        int start = Math.max(0, index - EXCERPT_MARGIN);
        int end = Math.min(pageText.length(), index + text.length() + EXCERPT_MARGIN);
        return (start > 0 ? "..." : "") + pageText.substring(start, end).trim() + (end < pageText.length() ? "..." : "");
    }
}
