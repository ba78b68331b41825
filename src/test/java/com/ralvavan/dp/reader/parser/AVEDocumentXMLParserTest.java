package com.ralvavan.dp.reader.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Point;

import org.robolectric.RuntimeEnvironment;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Anchor;
import com.ralvavan.dp.reader.model.LayoutDescription;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.Spread;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.model.actions.AveActionGoToArticle;
import com.ralvavan.dp.reader.model.gui.SpreadBarDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEBackgroundPDFDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEImageDescription;
import com.ralvavan.dp.reader.model.layoutelements.LESubLayoutDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEWebViewDescription;
import com.ralvavan.dp.reader.model.locations.PagePositionLocation;
import com.ralvavan.dp.reader.model.locations.ReaderLocation;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

@RunWith(RobolectricTestRunner.class)
public class AVEDocumentXMLParserTest
{
    /** Two articles: a portrait layout (pages) and a landscape one (spreads). */
    private static final String DOCUMENT = "<document issueId=\"demo\" rightToLeftMode=\"true\" searchIndexDB=\"search.db\">"
            + "<readerSettings zoomMax=\"3\" snapActivated=\"false\"/>"
            + "<layout id=\"portrait\" orientation=\"VERTICAL\"><spreadBar popUpSize=\"120\"/></layout>"
            + "<layout id=\"landscape\" orientation=\"HORIZONTAL\"/>"
            + "<menuBar position=\"1\"><item type=\"1\"/><item type=\"9\"/></menuBar>"
            + "<toc><entry title=\"One\" location=\"readerLocation://0/0/1/0\"/></toc>"
            + "<gallery><image src=\"img/a.jpg\"/></gallery>"
            + "<article id=\"a1\" summary=\"false\">"
            + " <page id=\"p1\" layout=\"portrait\" name=\"1\" width=\"800\" height=\"1000\" thumbnail=\"thumbs/p1.jpg\">"
            + "  <anchor name=\"intro\"/>"
            + "  <readingMotion x=\"0\" y=\"0\" width=\"1\" height=\"0.5\"/>"
            + "  <background><LEBackgroundPDF id=\"bg1\" x=\"0\" y=\"0\" width=\"1\" height=\"1\"/></background>"
            + "  <LEImage id=\"img1\" x=\"0.1\" y=\"0.2\" width=\"0.5\" height=\"0.25\" groups=\"g1,g2\">"
            + "   <animation duration=\"500\" pathPoints=\"0,0 10,10\"/>"
            + "   <actions name=\"Click\"><action name=\"quit\"/></actions>"
            + "  </LEImage>"
            + "  <LEWebView id=\"web1\" x=\"0\" y=\"0.5\" width=\"1\" height=\"0.5\" canScroll=\"false\">"
            + "   <ScrollableZone id=\"z1\" x=\"0\" y=\"0\" width=\"10\" height=\"20\" scrollable=\"VERTICAL\"/>"
            + "   <actions name=\"onLoad\"><action name=\"goToPage\" articleID=\"a2\" pageIndex=\"1\"/></actions>"
            + "  </LEWebView>"
            + "  <LENotKnownHere id=\"future1\" x=\"0\" y=\"0\" width=\"1\" height=\"1\"/>"
            + " </page>"
            + " <page id=\"p2\" layout=\"portrait\" name=\"2\" width=\"800\" height=\"1000\">"
            + "  <anchor name=\"m1\" anchorType=\"SublayoutMarker\" layoutElementID=\"sub1\" indexInLayoutElement=\"2\"/>"
            + "  <LESubLayout id=\"sub1\" x=\"0\" y=\"0\" width=\"1\" height=\"0.5\">"
            + "   <page id=\"sp1\" width=\"400\" height=\"300\"><LEImage id=\"subimg\" x=\"0\" y=\"0\" width=\"1\" height=\"1\"/></page>"
            + "  </LESubLayout></page>"
            + " <spread id=\"s1\" layout=\"landscape\">"
            + "  <scene id=\"left\" x=\"0\" y=\"0\" width=\"0.5\" height=\"1\"/>"
            + "  <page id=\"p1l\" name=\"1\" width=\"800\" height=\"1000\">"
            + "   <LEImage id=\"img1l\" x=\"0.1\" y=\"0.1\" width=\"0.2\" height=\"0.2\"/></page>"
            + "  <page id=\"p2l\" name=\"2\" width=\"600\" height=\"1000\"/>"
            + " </spread>"
            + "</article>"
            + "<article id=\"a2\" summary=\"true\">"
            + " <page id=\"p3\" layout=\"portrait\" name=\"3\" width=\"800\" height=\"1000\">"
            + "  <anchor name=\"end\"/></page>"
            + " <page id=\"p4\" layout=\"portrait\" name=\"4\" width=\"800\" height=\"1000\">"
            + "  <LEImage id=\"img4\" x=\"0\" y=\"0\" width=\"1\" height=\"1\"/></page>"
            + "</article>"
            + "</document>";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Context context;
    private AVEDocument document;

    @Before
    public void parse() throws IOException
    {
        this.context = RuntimeEnvironment.getApplication();
        File xml = new File(this.folder.getRoot(), "documentInfo.xml");
        try (Writer writer = new FileWriter(xml))
        {
            writer.write(DOCUMENT);
        }
        this.document = new AVEDocumentXMLParser(this.context, xml.getPath()).parseDocument();
    }

    @Test
    public void parsesEachKindOfElement()
    {
        String root = this.folder.getRoot().getPath();
        assertEquals(root, this.document.getDocumentPath());
        assertEquals("demo", this.document.getIssueId());
        assertTrue(this.document.isRightToLeftMode());
        assertEquals(root + File.separator + "search.db", this.document.getSearchIndexDBPath());
        assertEquals(3, this.document.getReaderSettings().getZoomMax(), 0);
        assertFalse(this.document.getReaderSettings().isSnapActivated());
        assertEquals(2, this.document.getMenuBar().getItems().size());
        assertEquals(1, this.document.getMenuBar().getPosition());
        assertEquals("One", this.document.getTocContent().getChildren().get(0).getTitle());
        assertEquals(1, ((PagePositionLocation) this.document.getTocContent().getChildren().get(0).getLocation()).getNumSpread());
        assertEquals(root + File.separator + "img/a.jpg", this.document.getGallery().getImagePaths().get(0));

        LayoutDescription portrait = this.document.getBestLayout(this.context);
        assertEquals(LayoutDescription.LAYOUT_ORIENTATION_VERTICAL, portrait.getOrientation());
        assertEquals(120, ((SpreadBarDescription) portrait.getBrowseBar()).getPopUpSize());
        assertTrue(this.document.isAvailableVLayout());

        Page page = this.document.getPage(this.context, 0, 0);
        assertEquals("p1", page.getIndex());
        assertEquals(root + File.separator + "thumbs/p1.jpg", page.getThumbnailFilePath());
        assertEquals(1, page.getReadingMotions().size());
        assertTrue(page.getBackgroundElements().get(0) instanceof LEBackgroundPDFDescription);

        LayoutElementDescription image = page.getLayoutElements().get(0);
        assertTrue(image instanceof LEImageDescription);
        assertTrue(image.isVersionManaged());
        assertSame(page, image.getParentPage());
        assertEquals(0.2, image.getRelativeFrame().origin.y, 1e-9);
        assertEquals(0.25, image.getRelativeFrame().size.height, 1e-9);
        assertEquals(1000, image.getOriginalPageSize().height, 1e-9);
        assertEquals(2, image.getGroupsIDs().size());
        assertEquals(500, image.getAnimationDescription().getDuration());
        assertSame(image, this.document.findLayoutElementDescriptionByID("img1"));
        assertEquals(1, image.getAveActions(AveActionDescription.TriggerType.Click).size());
        assertTrue(image.getAveActions(AveActionDescription.TriggerType.Default).isEmpty());

        LEWebViewDescription web = (LEWebViewDescription) page.getLayoutElements().get(1);
        assertFalse(web.canScroll());
        assertEquals(20, web.getScrollableZones().get(0).y2, 1e-6);
        AveActionGoToArticle goToPage = (AveActionGoToArticle) web.getAveActionsList("onLoad").get(0);
        assertEquals("a2", goToPage.getArticleID());

        // A sublayout holds pages of its own, with their elements.
        Page subPage = ((LESubLayoutDescription) this.document.findLayoutElementDescriptionByID("sub1")).getPages().get(0);
        assertEquals(300, subPage.getLayoutElements().get(0).getOriginalPageSize().height, 1e-9);
        assertSame(subPage, subPage.getLayoutElements().get(0).getParentPage());

        // An element this reader does not know is kept, to be shown as a default element.
        assertFalse(page.getLayoutElements().get(2).isVersionManaged());
    }

    @Test
    public void anchorsScenesAndElementsResolveToTheirPages()
    {
        Anchor intro = this.document.getAnchor("intro");
        assertEquals(0, intro.getArticleIndex());
        assertEquals(0, intro.getPageIndexInArticle());
        Anchor marker = this.document.getAnchor("m1");
        assertEquals(1, marker.getPageIndexInArticle());
        assertEquals(Anchor.AnchorType.SublayoutMarker, marker.getAnchorType());
        assertEquals("sub1", marker.getLayoutElementID());
        assertEquals(2, marker.getIndexInLayoutElement());
        Anchor end = this.document.getAnchor("end");
        assertEquals(1, end.getArticleIndex());
        assertEquals(0, end.getPageIndexInArticle());

        assertEquals(1, this.document.getPageWithPageId(this.context, "p4").getArticleIndex());
        assertEquals(1, this.document.getPageWithPageId(this.context, "p4").getIndexInArticle());
        assertNull(this.document.getPageWithPageId(this.context, "p9"));
        assertEquals(1, this.document.getIndexForArticle("a2"));
        assertEquals(-1, this.document.getIndexForArticle("none"));
        assertEquals(1, this.document.getIndexForSummaryArticle());
        // Pages counted over the document in the first layout: p1 p2 | p3 p4.
        assertEquals(0, this.document.getIndexArticleFromPageIndexAVEPDF(1));
        assertEquals(1, this.document.getIndexArticleFromPageIndexAVEPDF(2));
        assertEquals(-1, this.document.getIndexArticleFromPageIndexAVEPDF(4));

        assertEquals(new Point(1, 1), this.document.getLayoutElementByPage().get("img4"));
        // img1l's centre is in the left half of the spread: the "left" scene.
        assertEquals("left", this.document.getSceneIdOfLayoutElement("img1l"));
        assertNull(this.document.getSceneIdOfLayoutElement("img4"));
    }

    @Test
    public void spreadsHoldTheirPagesSideBySide()
    {
        Spread spread = this.document.getScenes().get("left");
        assertEquals("s1", spread.getIndex());
        assertEquals(2, spread.getPages().size());
        assertEquals(1400, spread.getSize().width, 1e-9);
        assertEquals(800, spread.getXPositionForPage(1), 1e-9);
        Page right = spread.getPages().get(1);
        assertEquals(1, right.getIndexInSpread());
        assertEquals(0, right.getArticleIndex());
        assertEquals(0, right.getIndexInArticle());
        assertSame(this.document.getBestLayout(this.context),
                right.findRefLayoutByOrientation(LayoutDescription.LAYOUT_ORIENTATION_VERTICAL));

        // A page position without its section counts pages over the document: page 3 is p4.
        ReaderLocation location = ReaderLocation.decode("readerLocation://-1/3/0");
        PagePositionLocation mapped = (PagePositionLocation) this.document.getSectionList().mapGoToLocation(location);
        assertEquals(1, mapped.getNumSection());
        assertEquals(1, mapped.getNumSpread());
    }
}
