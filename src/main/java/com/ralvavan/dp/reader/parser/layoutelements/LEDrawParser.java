package com.ralvavan.dp.reader.parser.layoutelements;

import com.ralvavan.dp.reader.model.layoutelements.LEDrawDescription;
import com.ralvavan.dp.reader.parser.BeanParser;

import java.util.ArrayDeque;
import java.util.Deque;

import org.xml.sax.Attributes;

/**
 * Parsing of the parts of a drawing element that its actions carry.
 */
public final class LEDrawParser
{
	private LEDrawParser()
	{
	}

	/**
	 * Reads a brush element and what it holds: its attributes set the brush's properties by name
	 * (size, opacity, step, angle ...), its children build the objects the brush takes (an image
	 * from its src). The element's start tag is given to the constructor, then every tag inside it.
	 */
	public static final class BrushParser
	{
		private final BeanParser _beanParser;
		private final LEDrawDescription.Brush _brush;
		private final Deque<Object> _beans = new ArrayDeque<Object>();

		/**
		 * @param description the drawing element the brush is for (a brush belongs to one); paths
		 *            are relative to the folder of its default brush image, if it has one
		 * @param attributes the attributes of the brush element
		 */
		public BrushParser(LEDrawDescription description, Attributes attributes)
		{
			String folder = null;
			LEDrawDescription.Brush defaultBrush = description.getBrush();
			// The folder is set only when the default brush has an image with an absolute path.
			// Otherwise the BeanParser is given null.
			if (defaultBrush != null && defaultBrush.getImage() != null && defaultBrush.getImage().getAbsoluteFilePath() != null)
			{
				folder = new java.io.File(defaultBrush.getImage().getAbsoluteFilePath()).getParent();
			}
			_beanParser = new BeanParser(folder);
			_brush = description.new Brush();
			_beanParser.setAttributes(_brush, attributes);
			// The brush sits at the bottom of the stack, and each child element is added to
			// whatever object is on top.
			_beans.push(_brush);
		}

		public void startElement(String uri, String localName, String qName, Attributes attributes)
		{
			// An element's children attach to the object made for that element, so nesting in the
			// XML becomes nesting of objects.
			Object child = _beanParser.addChild(_beans.peek(), qName, attributes);
			// An element the brush does not take is ignored with its children (a plain Object
			// takes none).
			_beans.push((child != null) ? child : new Object());
		}

		public void endElement(String uri, String localName, String qName)
		{
			// The bottom entry is never popped, so the brush stays the target even after extra end
			// tags.
			if (_beans.size() > 1)
				_beans.pop();
		}

		public LEDrawDescription.Brush getResult()
		{
			return _brush;
		}
	}
}
