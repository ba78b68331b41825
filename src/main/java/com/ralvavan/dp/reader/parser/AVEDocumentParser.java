package com.ralvavan.dp.reader.parser;

import common.util.io.stream.XmlDecoder;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;

import com.ralvavan.dp.reader.engine.ReaderConfig;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Anchor;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.utils.crypto.InputStreamFactory;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

public abstract class AVEDocumentParser extends DefaultHandler
{
	protected Context _context;
	protected AVEDocument _aveDocument;
	protected String _documentPath;

	/**
	 * Utilise pour generer des messages d'erreurs
	 */
	private Locator locator;
	/**
	 * Utilise pour generer des messages d'erreurs
	 */
	private String _documentXMLPath;

	protected String _fontFolderPath = null;
	protected HashMap<String, Typeface> _fonts = null;

	public AVEDocumentParser(Context context, String xmlPath)
	{
		_documentXMLPath = xmlPath;

		// Parent directory of the XML file; font and document paths are resolved relative to it.
		_documentPath = new File(xmlPath).getParent();
		// The application context is kept, so the parser never holds on to an Activity.
		_context = context.getApplicationContext();

		// Fonts are loaded once here, before any parsing, so getFontPath works during SAX
		// callbacks.
		loadFonts();
	}

	private void loadFonts()
	{
		// Stays null when the document has no "fonts" folder; _fonts is then also null.
		_fontFolderPath = _documentPath + "/fonts/";

		File fontDirFile = new File(_fontFolderPath);

		if (!fontDirFile.exists())
		{
			_fontFolderPath = null;
		}
		else
		{
			_fonts = new HashMap<String, Typeface>();
			String[] ls = fontDirFile.list();

			for (int i = 0; i < ls.length; i++)
			{
				if (ls[i] == null)
					continue;

				try
				{
					Typeface tf = Typeface.createFromFile(_fontFolderPath + ls[i]);
					// Keyed by bare file name with extension, e.g. "Helvetica-Pro.otf".
					_fonts.put(ls[i], tf);
				}
				catch (Exception e)
				{
					new StringBuilder("can not load font ").append(_fontFolderPath).append(ls[i]);
				}
			}
		}
	}

	/**
	 * Returns "" when no fonts were loaded or nothing matches, otherwise a full file path.
	 */
	@SuppressLint("DefaultLocale")
	protected String getFontPath(String fontName)
	{
		if (null == _fonts)
			return "";
		// try full name matching first
		String path = "";

		// ajout d'une liste d'arrivee
		List<String> fontFileNames = new ArrayList<String>();

		for (String fontFileName : _fonts.keySet())
		{
			// on ne prend pas en compte les extension de fichier
			String match = "" + fontFileName;
			// Extension and "-Pro" suffix are dropped before comparing, so "Helvetica" exactly
			// matches "Helvetica-Pro.otf".
			match = match.replace(".ttf", "").replace(".otf", "");
			match = match.replace("-Pro", "").replace("-pro", "");
			// An exact, case-insensitive match wins immediately over any prefix candidate.
			if (match.equalsIgnoreCase(fontName))
			{
				path = _fontFolderPath + fontFileName;
				return path;
			}
			else if (match.toLowerCase().startsWith(fontName.toLowerCase()))
			{
				// on construit une liste des fichier de font compatible
				// on aura besoin si il y a plusieurs candidats pas encore
				// trouve
				fontFileNames.add(fontFileName);

				continue;
			}
		}

		if (TextUtils.isEmpty(path) && !fontFileNames.isEmpty())
		{
			if (fontFileNames.size() == 1)
			{
				return _fontFolderPath + fontFileNames.get(0);
			}
			else
			{
				// With several candidates the first one is used; its choice follows HashMap
				// iteration order, which is not the order of the folder listing.
				path = _fontFolderPath + fontFileNames.get(0);
			}

		}

		return path;
	}

	public AVEDocument parseDocument()
	{
		InputStream is = null;

		try
		{
			InputStreamFactory inputStreamFactory = InputStreamFactory.getInstance();
			is = inputStreamFactory.createInputStream(_documentXMLPath);
			// The stream is closed in the finally block even when parsing throws.
			return parseDocument(is);
		}
		finally
		{
			XmlDecoder.closeStream(is);
		}
	}

	private AVEDocument parseDocument(InputStream stream)
	{
		SAXParserFactory factory = SAXParserFactory.newInstance();
		try
		{
			// do not resolve external entities
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		}
		catch (Exception e)
		{
			// parser does not support these features, keep its defaults
		}
		try
		{
			SAXParser saxParser = factory.newSAXParser();
			// This handler receives all callbacks; subclasses build the document during the parse.
			saxParser.parse(stream, this);
		}
		catch (Exception e)
		{
			// A document that failed to parse is null to the caller.
			logError(ERROR_FATAL, e);
			return null;
		}

		return _aveDocument;
	}

	@Override
	public void startDocument() throws SAXException
	{
		super.startDocument();
		// A fresh document per parse, so a parser instance can be run again without mixing
		// results.
		_aveDocument = new AVEDocument(_documentPath);
	}

	public abstract Page getCurrentPage();

	public abstract int getCurrentArticleIndex();

	public abstract int getCurrentPageInArticleIndex();

	/**
	 * Must only be called during parsing, after startDocument; an anchor with an existing name
	 * replaces the earlier one.
	 */
	public void registerAnchor(Anchor anchor)
	{
		anchor.setArticleIndex(getCurrentArticleIndex());
		anchor.setPageIndexInArticle(getCurrentPageInArticleIndex());
		_aveDocument.getAnchors().put(anchor.getName(), anchor);
	}

	@Override
	public void setDocumentLocator(Locator locator)
	{
		super.setDocumentLocator(locator);
	}

	/**
	 * <b>Private constant</b> used in internal logs. Constant used to indicate a fatal error.
	 */
	private final static int ERROR_FATAL = 0;
	/**
	 * <b>Private constant</b> used in internal logs. Constant used to indicate a non fatal error.
	 */
	private final static int ERROR_NON_FATAL = 1;
	/**
	 * <b>Private constant</b> used in internal logs. Constant used to indicate a simple warning.
	 */
	private final static int ERROR_WARNING = 2;

	/**
	 * Builds an error message from the system ID, line number, and error level
	 * 
	 */
	void logError(int _errorLevel, Exception _ex, String _systemID, int _lineNumber, int _columnNumber)
	{
		StringBuilder buffer = new StringBuilder();

		switch (_errorLevel)
		{
		case 0:
		{
			buffer.append("Fatal error");
			break;
		}
		case 1:
		{
			buffer.append("Recoverable error");
			break;
		}
		case 2:
		{
			buffer.append("Warning");
			break;
		}
		}

		buffer.append(" while parsing document : ");
		buffer.append(_systemID);

		// The " line " label is only added when both positions are known; -1 means no position.
		if (_lineNumber > 0 && _columnNumber > 0)
		{
			buffer.append(" line ");
		}

		buffer.append(_lineNumber);

		buffer.append(", column ");
		buffer.append(_columnNumber);
	}

	/**
	 * Builds an error message from the system ID, line number, and error level
	 * 
	 */
	void logError(int _errorLevel, Exception _ex)
	{
		if (locator != null)
		{
			logError(_errorLevel, _ex, locator.getSystemId(), locator.getLineNumber(), locator.getColumnNumber());
		}
		else if (_ex instanceof SAXParseException)
		{
			final SAXParseException exception = (SAXParseException) _ex;

			logError(_errorLevel, _ex, exception.getSystemId(), exception.getLineNumber(), exception.getColumnNumber());
		}
		else
		{
			// Without a locator or SAX position, the XML path is reported with -1 for line and
			// column.
			logError(_errorLevel, _ex, _documentXMLPath, -1, -1);
		}
	}

	/*******************************************************************************************************************
	 * ERROR HANDLING
	 ******************************************************************************************************************/

	@Override
	public void warning(SAXParseException exception) throws SAXException
	{
		// Warnings and recoverable errors are reported only in test mode; parsing continues either
		// way.
		if (ReaderConfig.testMode)
			logError(ERROR_WARNING, exception);
	}

	@Override
	public void error(SAXParseException exception) throws SAXException
	{
		if (ReaderConfig.testMode)
			logError(ERROR_NON_FATAL, exception);
	}
}
