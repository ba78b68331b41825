package com.ralvavan.dp.reader.engine.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.robolectric.RuntimeEnvironment;

import com.ralvavan.dp.reader.model.AVEDocument;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SearchStateIndexTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Context context;
    private AVEDocument document;
    private SearchState state;

    @Before
    public void setUp() throws Exception {
        this.context = RuntimeEnvironment.getApplication();
        File documentFolder = this.folder.newFolder("doc");
        File index = new File(documentFolder, "search.db");
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(index, null);
        db.execSQL("CREATE TABLE search_index (article INTEGER, layout INTEGER, page INTEGER, pdf TEXT, pdf_page INTEGER, text TEXT)");
        db.execSQL("INSERT INTO search_index VALUES (2, 0, 1, 'pdf/b.pdf', 4, 'The River flows past the old mill towards the sea')");
        db.execSQL("INSERT INTO search_index VALUES (0, 1, 0, 'pdf/a.pdf', 1, 'A river in spring: 500 boats')");
        db.execSQL("INSERT INTO search_index VALUES (1, 0, 0, 'pdf/a.pdf', 2, 'Mountains and 50% snow')");
        db.close();

        this.document = new AVEDocument(documentFolder.getAbsolutePath());
        this.document.setSearchIndexDBPath(index.getAbsolutePath());
        this.state = new SearchState(this.context, this.document);
        this.state.open();
    }

    @Test
    public void findsThePagesHoldingTheTextInReadingOrder() {
        List<SearchResult> results = this.state.search(this.context, this.document, "river");

        assertEquals(2, results.size());
        SearchResult first = results.get(0);
        assertEquals(0, first.articleIndex);
        assertEquals(1, first.layoutIndex);
        assertEquals(0, first.pageIndex);
        assertEquals(1, first.pdfPageIndex);
        assertEquals(new File(this.document.getDocumentPath(), "pdf/a.pdf").getPath(), first.pdfPath);
        assertEquals(2, results.get(1).articleIndex);
        assertTrue(results.get(1).excerpt.contains("River flows"));
        assertEquals("river", SearchState.lastSearchText);
    }

    @Test
    public void wildcardsAreSearchedAsTextAndAnEmptyTextFindsNothing() {
        List<SearchResult> results = this.state.search(this.context, this.document, "50%");

        assertEquals(1, results.size());
        assertEquals(1, results.get(0).articleIndex);
        assertTrue(this.state.search(this.context, this.document, " ").isEmpty());
    }
}
