/*
 * Parses an XML string of actions with a SAX handler and hands each parsed action to a web view.
 * The string given to the constructor is read back from the Task's _data field in parseActions,
 * and the list that doInBackground returns is cast back to a list of actions in postExecute, which
 * calls webView.performOnAveAction for each non-null entry.
 */
package com.ralvavan.dp.reader.layoutelements.webview;

import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.parser.AVEActionsParser;
import com.ralvavan.utils.os.Task;

import java.io.ByteArrayInputStream;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

public final class AveActionsLoadTask extends Task
{
    /**
     * Not assigned in this class; it must be set before postExecute receives a non-empty list,
     * since every action in it is passed here.
     */
    LEWebView webView;

    public AveActionsLoadTask(String xml)
    {
        super(xml);
    }

    @Override
    public Object doInBackground()
    {
        return parseActions();
    }

    private List<AveActionDescription> parseActions()
    {
        AVEActionsParser aveDataHandler = new AVEActionsParser(null);
        try
        {
            // getBytes with no argument encodes the string with the platform default charset.
            ByteArrayInputStream arrayOfBytes = new ByteArrayInputStream(((String) _data).getBytes());
            SAXParserFactory parserFactory = SAXParserFactory.newInstance();
            // The XML comes from web content: never resolve external entities
            parserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            parserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            parserFactory.newSAXParser().parse(arrayOfBytes, aveDataHandler);
        }
        catch (Exception e)
        {
            // Malformed XML keeps the actions parsed so far
        }
        return aveDataHandler.getAveActions();
    }

    @Override
    public void postExecute(Object object)
    {
        List<AveActionDescription> aveActions = (List<AveActionDescription>) object;

        // A null or empty list performs nothing.
        if (aveActions != null && aveActions.size() > 0)
        {

            for (AveActionDescription aveAction : aveActions)
            {
                if (aveAction != null && aveAction instanceof AveActionDescription)
                {
                    webView.performOnAveAction(aveAction);
                }
            }
        }
    }
}
