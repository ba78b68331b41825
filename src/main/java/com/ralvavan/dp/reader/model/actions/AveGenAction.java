package com.ralvavan.dp.reader.model.actions;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParserFactory;

/**
 * A generic action, of type ACTION_TYPE_GENERIC: the target element handles it by its name (for
 * example "setText", "812" or "changeTriggerValue"), reading its data from the action's raw XML.
 */
public class AveGenAction extends AveActionDescription
{
	private static final long	serialVersionUID	= 1L;

	private String				_actionName;
	/**
	 * The raw XML of the action, e.g. &lt;action name="setText"&gt;&lt;actionData text="2 / 5"/&gt;&lt;/action&gt;.
	 */
	private String				_actionXml;

	public AveGenAction(String actionName)
	{
		super(ACTION_TYPE_GENERIC);
		_actionName = actionName;
	}

	/**
	 * Constructor of copy
	 *
	 * @param toCopy AveGenAction to copy
	 */
	public AveGenAction(AveGenAction toCopy)
	{
		super(toCopy);
		// The type id is set again from the source, so the copy keeps it whatever the base copy
		// did.
		setTypeId(toCopy.getTypeId());
		// Strings are immutable, so sharing them with the source is enough.
		_actionName = toCopy._actionName;
		_actionXml = toCopy._actionXml;
	}

	public String getActionName()
	{
		return _actionName;
	}

	public String getActionXml()
	{
		return _actionXml;
	}

	public void setActionXml(String actionXml)
	{
		_actionXml = actionXml;
	}

	/**
	 * The attributes of each actionData element of the XML, in order; empty without XML. On
	 * malformed XML, the elements read before the error.
	 */
	public List<Map<String, String>> getParams()
	{
		final List<Map<String, String>> params = new ArrayList<Map<String, String>>();
		// No XML gives an empty list, never null.
		if (_actionXml == null)
		{
			return params;
		}
		try
		{
			// A new factory each call, so concurrent calls share no parser state.
			SAXParserFactory parserFactory = SAXParserFactory.newInstance();
			// The XML may come from web content: never resolve external entities
			parserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			parserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			// Encoded as UTF-8 here. An XML declaration naming another encoding may make the parse
			// fail.
			parserFactory.newSAXParser().parse(new ByteArrayInputStream(_actionXml.getBytes("UTF-8")), new DefaultHandler()
			{
				@Override
				public void startElement(String uri, String localName, String qName, Attributes attributes)
				{
					// A parser that is not namespace aware, the factory default, gives an empty
					// local name. The qualified name is used then.
					String name = localName != null && localName.length() > 0 ? localName : qName;
					// Each actionData element in document order gives one map, nested ones
					// included. For the XML above the result is [{text=2 / 5}].
					if ("actionData".equals(name))
					{
						Map<String, String> values = new HashMap<String, String>();
						for (int i = 0; i < attributes.getLength(); i++)
						{
							String key = attributes.getLocalName(i);
							// Same fallback for attribute names as for element names.
							if (key == null || key.length() == 0)
							{
								key = attributes.getQName(i);
							}
							values.put(key, attributes.getValue(i));
						}
						params.add(values);
					}
				}
			});
		}
		catch (Exception e)
		{
			// Malformed XML keeps the data read so far
		}
		return params;
	}
}
