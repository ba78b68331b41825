/*
 * Turns the XML of one generic action into at most one draw action for a draw layout element.
 * loadActions decodes the action's XML and runs a SAX pass with the inner handler, which fills one
 * DrawAction. An action element picks the type, a later actionData element adds values for that
 * type, and a brush element hands its nested elements to a brush parser built from the element's
 * description. The list holds that action only when a type was recognised; any exception during
 * decoding or parsing leaves it empty.
 */
package com.ralvavan.dp.reader.layoutelements.draw;

import android.graphics.Color;

import common.util.io.stream.XmlDecoder;

import com.ralvavan.dp.reader.layoutelements.LayoutElementTask;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.actions.AveGenAction;
import com.ralvavan.dp.reader.model.actions.draw.DrawAction;
import com.ralvavan.dp.reader.model.layoutelements.LEDrawDescription;
import com.ralvavan.dp.reader.parser.layoutelements.LEDrawParser;

import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Layout element task that load action for {@link LEDraw}
 */
public final class DrawActionLoader extends LayoutElementTask {
    /**
     * Read only by the handler, to get the description that a brush parser is built from.
     */
    private LEDraw layoutElement;

    /**
     * Simply return {@link DrawActionLoader#loadActions()}
     */
    @Override
    public final Object doInBackground() {
        return loadActions();
    }

    /**
     * @param drawView The draw layout element
     * @param action   The derived {@link AveGenAction}
     */
    public DrawActionLoader(LEDraw drawView, final AveGenAction action) {
        // The action passed here becomes _data, which loadActions casts back to AveGenAction to
        // read its XML.
        super(action);
        layoutElement = drawView;
    }

    /**
     * @return A list of {@link DrawAction} corresponding to the action
     * If no action found, return empty list
     */
    @Override
    public final List<DrawAction> loadActions() {
        List<DrawAction> result = new ArrayList<DrawAction>();

        try {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            // The handler matches element local names, which only a namespace-aware parser fills.
            factory.setNamespaceAware(true);
            SAXParser parser = factory.newSAXParser();
            DrawActionHandler handler = new DrawActionHandler();
            parser.parse(XmlDecoder.decode(((AveGenAction) _data).getActionXml()), handler);

            DrawAction drawAction = handler.drawAction;
            // The type stays null when the name attribute matches none of the known names, so
            // nothing is returned for that action.
            if (drawAction != null && drawAction.getType() != null) {
                result.add(drawAction);
            }
        } catch (Exception e) {
        }

        return result;
    }

    /**
     * Keeps state across callbacks: one DrawAction per parse and, while inside a brush element,
     * the brush parser that receives its content.
     */
    final class DrawActionHandler extends DefaultHandler {

        DrawAction drawAction = new DrawAction();
        private LEDrawParser.BrushParser brushParser = null;


        @Override
        public final void startElement(String namespaceURI, String localName, String qName,
                                       Attributes atts) throws SAXException {
            super.startElement(namespaceURI, localName, qName, atts);

            // While a brush is open every start tag is forwarded, so action or actionData tags
            // nested in a brush are not read here.
            if (brushParser != null) {
                brushParser.startElement(namespaceURI, localName, qName, atts);
            } else if (localName.equals("action")) {
                // A missing name attribute makes getValue return null and equals throw, which ends
                // the parse and leaves loadActions with an empty list.
                if (atts.getValue("name").equals("changeBrushAction")) {
                    drawAction.setType(DrawAction.Type.CHANGE_BRUSH);
                } else if (atts.getValue("name").equals("changeColor") || atts.getValue("name").equals("changeColorAction")) {
                    drawAction.setType(DrawAction.Type.CHANGE_COLOR);
                } else if (atts.getValue("name").equals("eraserAction")) {
                    drawAction.setType(DrawAction.Type.ERASER);
                } else if (atts.getValue("name").equals("fillAction")) {
                    drawAction.setType(DrawAction.Type.FILL);
                } else if (atts.getValue("name").equals("nextModelAction")) {
                    drawAction.setType(DrawAction.Type.NEXT);
                } else if (atts.getValue("name").equals("previousModelAction")) {
                    drawAction.setType(DrawAction.Type.PREVIOUS);
                } else if (atts.getValue("name").equals("snapshot")) {
                    drawAction.setType(DrawAction.Type.SNAPSHOT);
                } else if (atts.getValue("name").equals("resetCurrentDraw")) {
                    drawAction.setType(DrawAction.Type.RESET);
                } else if (atts.getValue("name").equals("resetAll")) {
                    drawAction.setType(DrawAction.Type.RESET_ALL);
                } else if (atts.getValue("name").equals("modelAtIndexAction")) {
                    drawAction.setType(DrawAction.Type.CHOOSE_OVERLAY);
                }

            } else if (localName.equals("actionData") && drawAction.getType() == DrawAction.Type.SNAPSHOT) {
                drawAction.setTitle(atts.getValue("alertTitle"));
                drawAction.setMessage(atts.getValue("alertMessage"));
            } else if (localName.equals("actionData") && drawAction.getType() == DrawAction.Type.CHOOSE_OVERLAY) {
                // A non-numeric index throws NumberFormatException, which loadActions catches, so
                // the result is an empty list.
                drawAction.setOverlayIndex(Integer.parseInt(atts.getValue("index")));
            } else if (localName.equals("actionData") && drawAction.getType() == DrawAction.Type.CHANGE_COLOR) {
                drawAction.setColor(Constants.parseColor(atts.getValue("color"), Color.BLACK));
            } else if (localName.equals("brush")) {
                LEDrawDescription description = (LEDrawDescription) layoutElement.getLayoutElementDescription();
                brushParser = new LEDrawParser.BrushParser(description, atts);
            }
        }


        @Override
        public final void endElement(String uri, String localName, String qName)
                throws SAXException {

            super.endElement(uri, localName, qName);

            // The brush end is checked before forwarding, so the brush parser never sees its own
            // closing tag; its result is stored on the action and forwarding stops.
            if (localName.equals("brush")) {
                drawAction.setBrush(brushParser.getResult());
                brushParser = null;
            } else if (brushParser != null) {
                brushParser.endElement(uri, localName, qName);
            }

        }

    }

}
