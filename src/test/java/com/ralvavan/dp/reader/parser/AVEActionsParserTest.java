package com.ralvavan.dp.reader.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ralvavan.dp.reader.model.actions.AveActionBroadcastNotification;
import com.ralvavan.dp.reader.model.actions.AveActionChangeContentIndex;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.model.actions.AveActionGoToAnchor;
import com.ralvavan.dp.reader.model.actions.AveActionGoToArticle;
import com.ralvavan.dp.reader.model.actions.AveActionGoToLocation;
import com.ralvavan.dp.reader.model.actions.AveActionGoToWeb;
import com.ralvavan.dp.reader.model.actions.AveActionHideElement;
import com.ralvavan.dp.reader.model.actions.AveActionQuit;
import com.ralvavan.dp.reader.model.actions.AveActionReadModalAVE;
import com.ralvavan.dp.reader.model.actions.AveActionSendMail;
import com.ralvavan.dp.reader.model.actions.AveActionSetImageFileSource;
import com.ralvavan.dp.reader.model.actions.AveActionSetTapActions;
import com.ralvavan.dp.reader.model.actions.AveActionShowPopup;
import com.ralvavan.dp.reader.model.actions.AveActionStartGallery;
import com.ralvavan.dp.reader.model.actions.AveGenAction;
import com.ralvavan.dp.reader.model.actions.draw.AveActionSimpleDraw;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

@RunWith(RobolectricTestRunner.class)
public class AVEActionsParserTest
{
    private static List<AveActionDescription> parse(String xml) throws Exception
    {
        AVEActionsParser parser = new AVEActionsParser("/doc");
        SAXParserFactory.newInstance().newSAXParser().parse(new ByteArrayInputStream(xml.getBytes("UTF-8")), parser);
        return parser.getAveActions();
    }

    @Test
    public void eachKindOfActionGetsItsData() throws Exception
    {
        List<AveActionDescription> actions = parse("<actions>"
                + "<action name=\"goToWeb\" contentId=\"web\" groupID=\"g\"><actionData url=\"http://example.org\" externMode=\"true\"/></action>"
                + "<action name=\"goToPage\" articleID=\"a2\" pageIndex=\"3\"/>"
                + "<action name=\"801Bis\" singlePageId=\"p7\"/>"
                + "<action name=\"changeContentIndex\" index=\"2\" direction=\"NEXT\"/>"
                + "<action name=\"hideElement\" hidden=\"1\" persistent=\"true\" fadeDuration=\"0.5\"/>"
                + "<action name=\"showPopup\" popupType=\"2\"/>"
                + "<action name=\"readModalAVE\" fileSource=\"other/\" readerLocation=\"0/1/0\"/>"
                + "<action name=\"quit\" exitAll=\"true\"/>"
                + "<action type=\"817\" subject=\"Hi\" body=\"Text\"/>"
                + "<action type=\"820\" anchorName=\"intro\"/>"
                + "<action type=\"821\" notificationName=\"done\" parameter=\"x\"/>"
                + "<action name=\"showGallery\" mode=\"1\" imageStarter=\"4\"/>"
                + "<action name=\"setImageFileSource\" fileSource=\"img/b.png\"/>"
                + "<action name=\"goToLocation\" location=\"intro\" locationType=\"1\"/>"
                + "<action type=\"809\" model=\"draw/model.png\" overlay=\"draw/overlay.png\"/>"
                + "<action name=\"setTapActions\" numberOfExecutions=\"2\">"
                + " <actions name=\"tapActions\"><action name=\"quit\"/><action name=\"goToWeb\" url=\"u\"/></actions></action>"
                + "<action name=\"changeColor\"><actionData color=\"#FF0000\"/></action>"
                + "</actions>");

        assertEquals(17, actions.size());
        AveActionGoToWeb web = (AveActionGoToWeb) actions.get(0);
        assertEquals("http://example.org", web.getUrl());
        assertTrue(web.isExternMode());
        assertEquals("web", web.getContentID());
        assertEquals("g", web.getGroupID());
        assertEquals("a2", ((AveActionGoToArticle) actions.get(1)).getArticleID());
        assertEquals(3, ((AveActionGoToArticle) actions.get(1)).getPageIndex());
        assertEquals("p7", ((AveActionGoToArticle) actions.get(2)).getSinglePageId());
        assertEquals(2, ((AveActionChangeContentIndex) actions.get(3)).getIndex());
        assertEquals(AveActionChangeContentIndex.Direction.NEXT, ((AveActionChangeContentIndex) actions.get(3)).getDirection());
        AveActionHideElement hide = (AveActionHideElement) actions.get(4);
        assertEquals(1, hide.getHidden());
        assertTrue(hide.isPersistent());
        assertEquals(0.5f, hide.getFadeDuration(), 0f);
        assertEquals(2, ((AveActionShowPopup) actions.get(5)).getPopupType());
        AveActionReadModalAVE modal = (AveActionReadModalAVE) actions.get(6);
        assertEquals(new File("/doc", "other/").getPath(), modal.getFileSource().getAbsoluteFilePath());
        assertEquals("0/1/0", modal.getReaderLocation());
        assertTrue(((AveActionQuit) actions.get(7)).shouldExitAll());
        assertEquals("Hi", ((AveActionSendMail) actions.get(8)).getSubject());
        assertEquals("Text", ((AveActionSendMail) actions.get(8)).getBody());
        assertEquals("intro", ((AveActionGoToAnchor) actions.get(9)).getAnchorName());
        assertEquals("done", ((AveActionBroadcastNotification) actions.get(10)).getNotificationName());
        assertEquals("x", ((AveActionBroadcastNotification) actions.get(10)).getParameter());
        assertEquals(1, ((AveActionStartGallery) actions.get(11)).getMode());
        assertEquals(4, ((AveActionStartGallery) actions.get(11)).getImageStarter());
        assertEquals(new File("/doc", "img/b.png").getPath(),
                ((AveActionSetImageFileSource) actions.get(12)).getFileSource().getAbsoluteFilePath());
        assertEquals("intro", ((AveActionGoToLocation) actions.get(13)).getLocation());
        assertEquals("1", ((AveActionGoToLocation) actions.get(13)).getLocationType());
        assertEquals(new File("/doc", "draw/model.png").getPath(), ((AveActionSimpleDraw) actions.get(14)).getModel().getAbsoluteFilePath());

        // An action's own list is read into it, not into the outer list.
        AveActionSetTapActions tap = (AveActionSetTapActions) actions.get(15);
        assertEquals(2, tap.getNumberOfExecutions());
        assertEquals(2, tap.getTapActions().size());
        assertEquals("u", ((AveActionGoToWeb) tap.getTapActions().get(1)).getUrl());

        // A generic action keeps its XML, which its element reads again.
        AveGenAction draw = (AveGenAction) actions.get(16);
        assertEquals("<action name=\"changeColor\"><actionData color=\"#FF0000\"></actionData></action>", draw.getActionXml());
        assertEquals("#FF0000", draw.getParams().get(0).get("color"));
    }
}
