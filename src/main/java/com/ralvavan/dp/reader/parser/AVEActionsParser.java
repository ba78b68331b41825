package com.ralvavan.dp.reader.parser;

import com.ralvavan.dp.reader.model.actions.AveActionDescription;

import java.lang.reflect.Method;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler reading a list of actions:
 * <pre>
 * &lt;action name="goToPage" articleId="a2" pageIndex="1"/&gt;
 * &lt;action name="goToWeb"&gt;&lt;actionData url="http://..."/&gt;&lt;/action&gt;
 * </pre>
 * Each action is created from its name or type number by
 * AveActionDescription.createActionDescription, then its attributes and those of its actionData
 * children are set by name (BeanParser); other children build the objects the action adds, and an
 * "actions" child (with a name) gives the action a list of its own. The XML of each action is
 * kept in its actionXml when it has one (generic actions are read again by their element).
 */
public class AVEActionsParser extends DefaultHandler
{
	/**
	 * An open element: the object its children fill (null when they are ignored), or a list of
	 * actions being read.
	 */
	private static final class Frame
	{
		Object bean;
		List<AveActionDescription> actions;
		String listName;
		/**
		 * Offset in _actionXml where this action's start tag begins; -1 for any element that is
		 * not an action.
		 */
		int xmlStart = -1;
	}

	private final BeanParser _beanParser;

	private final List<AveActionDescription> _aveActions = new ArrayList<AveActionDescription>();

	private final Deque<Frame> _frames = new ArrayDeque<Frame>();

	/**
	 * Not null while an outermost action is open. It holds that action's XML with everything
	 * nested in it, and _actionXmlDepth counts its open elements.
	 */
	private StringBuilder _actionXml;
	private int _actionXmlDepth;

	/**
	 * @param documentPath the folder that paths are relative to (null for none)
	 */
	public AVEActionsParser(String documentPath)
	{
		_beanParser = new BeanParser(documentPath);
	}

	/**
	 * The actions read so far, in document order.
	 */
	public List<AveActionDescription> getAveActions()
	{
		return _aveActions;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
	{
		// Taken before this tag is appended, so the slice from it starts at this element. An
		// outermost action starts a new buffer at 0.
		int xmlStart = (_actionXml != null) ? _actionXml.length() : 0;
		if (_actionXml != null)
		{
			_actionXmlDepth++;
			appendStartTag(qName, attributes);
		}

		Frame parent = _frames.peek();
		Frame frame = new Frame();
		if (qName.equals("action"))
		{
			String name = attributes.getValue("name");
			AveActionDescription action = AveActionDescription.createActionDescription((name != null) ? name
					: attributes.getValue("type"));
			_beanParser.setAttributes(action, attributes, "name", "type");
			// Goes to the innermost open "actions" list, else to the top-level list.
			currentList().add(action);
			frame.bean = action;
			if (_actionXml == null)
			{
				_actionXml = new StringBuilder();
				_actionXmlDepth = 1;
				appendStartTag(qName, attributes);
			}
			frame.xmlStart = xmlStart;
		}
		else if (parent != null && parent.bean != null && qName.equals("actionData"))
		{
			// The actionData frame keeps the action, so actionData's children fill the action too.
			_beanParser.setAttributes(parent.bean, attributes);
			frame.bean = parent.bean;
		}
		else if (parent != null && parent.bean != null && qName.equals("actions"))
		{
			frame.bean = parent.bean;
			// Filled by the actions nested here, and handed to the owner when this element closes.
			frame.actions = new ArrayList<AveActionDescription>();
			frame.listName = attributes.getValue("name");
		}
		else if (parent != null && parent.bean != null)
		{
			// Null when the parent takes no such child; everything inside this element is then
			// ignored.
			frame.bean = _beanParser.addChild(parent.bean, qName, attributes);
		}
		_frames.push(frame);
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException
	{
		Frame frame = _frames.pop();
		if (frame.actions != null)
			assignActions(frame.bean, frame.listName, frame.actions);

		if (_actionXml != null)
		{
			// The closing tag goes in before slicing, so each actionXml is a whole element, and a
			// nested action's XML is part of its outer action's XML.
			_actionXml.append("</").append(qName).append('>');
			if (frame.xmlStart >= 0)
				_beanParser.setProperty(frame.bean, "actionXml", _actionXml.substring(frame.xmlStart));
			// Zero means the outermost action has closed; the next action starts a new buffer.
			if (--_actionXmlDepth == 0)
			{
				_actionXml = null;
			}
		}
	}

	/** The innermost list being read: an action's own list, else the parser's. */
	private List<AveActionDescription> currentList()
	{
		// ArrayDeque iterates from the last frame pushed, so the innermost list is found first.
		for (Frame frame : _frames)
		{
			if (frame.actions != null)
				return frame.actions;
		}
		return _aveActions;
	}

	private void appendStartTag(String qName, Attributes attributes)
	{
		_actionXml.append('<').append(qName);
		for (int i = 0; i < attributes.getLength(); i++)
		{
			_actionXml.append(' ').append(attributes.getQName(i)).append("=\"")
					.append(escape(attributes.getValue(i))).append('"');
		}
		_actionXml.append('>');
	}

	private static String escape(String value)
	{
		// Ampersands are replaced first, so the entities added after them are not escaped again:
		// a<b becomes a&lt;b.
		return value.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
	}

	/**
	 * Gives a list of actions to its owner: setName(list), else addAveActionsList(name, list) for a
	 * named list; setAveActions(list) or setActions(list), else addAveActionsList("Default", list)
	 * (the default trigger), else setAveAction(first action) for a list with no name.
	 */
	static boolean assignActions(Object owner, String name, List<AveActionDescription> actions)
	{
		if (owner == null)
			return false;
		// Setter names match in any case and need one parameter that accepts a List.
		String[] setters = (name != null) ? new String[] { "set" + name } : new String[] { "setAveActions", "setActions" };
		for (String setter : setters)
		{
			for (Method method : owner.getClass().getMethods())
			{
				Class<?>[] types = method.getParameterTypes();
				if (method.getName().equalsIgnoreCase(setter) && types.length == 1 && types[0].isAssignableFrom(List.class))
					return invoke(owner, method, actions);
			}
		}
		// With no such setter, an unnamed list goes to whichever of addAveActionsList and
		// setAveAction getMethods lists first. An empty unnamed list can only go to
		// addAveActionsList.
		for (Method method : owner.getClass().getMethods())
		{
			Class<?>[] types = method.getParameterTypes();
			if (method.getName().equals("addAveActionsList") && types.length == 2 && types[0] == String.class
					&& types[1].isAssignableFrom(List.class))
				return invoke(owner, method, (name != null) ? name : AveActionDescription.TriggerType.Default.name(), actions);
			if (name == null && !actions.isEmpty() && method.getName().equals("setAveAction") && types.length == 1
					&& types[0] == AveActionDescription.class)
				return invoke(owner, method, actions.get(0));
		}
		return false;
	}

	private static boolean invoke(Object owner, Method method, Object... arguments)
	{
		// Any failure, including one thrown by the method, reads as false.
		try
		{
			method.invoke(owner, arguments);
			return true;
		}
		catch (Exception e)
		{
			return false;
		}
	}
}
