package com.ralvavan.dp.reader.layoutelements;

import com.ralvavan.dp.reader.model.actions.AveGenAction;
import com.ralvavan.utils.os.Task;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParserFactory;

/**
 * Reads the parameters of a generic action off the main thread and gives them to its listener on
 * the main thread: one map of attributes per actionData element of the action's XML, e.g.
 * &lt;action name="setText"&gt;&lt;actionData text="3"/&gt;&lt;/action&gt; gives [{text=3}].
 */
public final class ActionExecutor extends Task<AveGenAction, List<Map<String, String>>> {

    /**
     * Set before the task runs; when null, the results are dropped.
     */
    public ActionResultListener<Map<String, String>> listener;

    public ActionExecutor(AveGenAction action) {
        super(action);
    }

    @Override
    public List<Map<String, String>> doInBackground() {
        // When the XML is null the result is an empty list; it is never null.
        final List<Map<String, String>> params = new ArrayList<Map<String, String>>();
        String xml = _data.getActionXml();
        if (xml == null) {
            return params;
        }
        try {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            // These two features stop the parser from fetching external entities named in the
            // action's XML.
            factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            factory.newSAXParser().parse(new InputSource(new StringReader(xml)), new DefaultHandler() {
                @Override
                public void startElement(String uri, String localName, String qName, Attributes attributes) {
                    // Without namespace awareness the parser gives the name in qName and may leave
                    // localName empty, so both are checked.
                    if ("actionData".equals(qName) || "actionData".equals(localName)) {
                        Map<String, String> map = new HashMap<String, String>();
                        for (int i = 0; i < attributes.getLength(); i++) {
                            // Keys are the attributes' qualified names.
                            map.put(attributes.getQName(i), attributes.getValue(i));
                        }
                        params.add(map);
                    }
                }
            });
        } catch (Exception e) {
            // malformed XML keeps the parameters read so far
        }
        return params;
    }

    @Override
    public void postExecute(List<Map<String, String>> params) {
        if (listener != null) {
            listener.onActionResult(_data, params);
        }
    }
}
