package com.ralvavan.dp.reader.parser;

import android.content.Context;

import com.ralvavan.dp.reader.model.Anchor;
import com.ralvavan.dp.reader.model.Article;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.HighlightStyle;
import com.ralvavan.dp.reader.model.LayoutDescription;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.LinkHighlighter;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.ReadingMotion;
import com.ralvavan.dp.reader.model.Spread;
import com.ralvavan.dp.reader.model.TocContent;
import com.ralvavan.dp.reader.model.gui.BrowseBarDescription;
import com.ralvavan.dp.reader.model.gui.GalleryDescription;
import com.ralvavan.dp.reader.model.gui.MenuBarDescription;
import com.ralvavan.dp.reader.model.gui.SideToolbarDescription;
import com.ralvavan.dp.reader.model.gui.SpreadBarDescription;
import com.ralvavan.dp.reader.model.gui.StackBarDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEDrawDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEPhysicsLightDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEWithHiddenThingsDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEWithHiddenThingsDescription.HiddenThingItem;
import com.ralvavan.dp.reader.model.layoutelements.LEWithHiddenThingsDescription.HiddenThingSpot;
import com.ralvavan.dp.reader.model.layoutelements.physics.PhysicsCollisionAction;
import com.ralvavan.dp.reader.model.locations.ReaderLocation;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.Locale;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Parser of a document's documentInfo.xml (the format is described in the README):
 * <pre>
 * &lt;document issueId="..."&gt;
 *   &lt;readerSettings zoomMax="3"/&gt; &lt;layout id="portrait" orientation="VERTICAL"&gt;&lt;spreadBar/&gt;&lt;/layout&gt;
 *   &lt;menuBar&gt;&lt;item type="1"/&gt;&lt;/menuBar&gt; &lt;sideToolbar/&gt; &lt;toc/&gt; &lt;gallery/&gt;
 *   &lt;article id="a1"&gt;
 *     &lt;page id="p1" layout="portrait" width="768" height="1024"&gt;
 *       &lt;anchor name="intro"/&gt; &lt;LEImage id="i1" x="0" y="0" width="1" height="0.5" fileSource="img.jpg"/&gt;
 *     &lt;/page&gt;
 *   &lt;/article&gt;
 * &lt;/document&gt;
 * </pre>
 * A layout element is named after its description class without "Description" (LEImage for
 * LEImageDescription); its frame (x, y, width, height) is relative to its page, its other
 * attributes and children fill the description by name (BeanParser), and its "actions" children
 * are read by AVEActionsParser. An element this reader does not know is kept as a plain
 * description that is not version managed (shown as a default element).
 */
public class AVEDocumentXMLParser extends AVEDocumentParser
{
	/**
	 * Tried in this order; the first package with a matching class wins.
	 */
	private static final String[] DESCRIPTION_PACKAGES = { "com.ralvavan.dp.reader.model.layoutelements.",
			"com.ralvavan.dp.reader.model.layoutelements.map.", "com.ralvavan.dp.reader.model.layoutelements.specific." };

	/**
	 * startLayoutElement sets these itself, so they are not set again by name.
	 */
	private static final String[] FRAME_ATTRIBUTES = { "id", "x", "y", "width", "height", "groups" };

	/**
	 * An open element and the object that its attributes and children fill (null when ignored).
	 */
	private static final class Frame
	{
		final Object bean;
		/** True for a background element list: elements in it are the page's background. */
		boolean background;

		Frame(Object bean)
		{
			this.bean = bean;
		}
	}

	private final BeanParser _beanParser;

	private final Deque<Frame> _frames = new ArrayDeque<Frame>();

	/**
	 * Open pages, innermost first: peek is the current page, peekLast the article's page or
	 * spread.
	 */
	private final Deque<Page> _pages = new ArrayDeque<Page>();

	/**
	 * The last article opened; it stays set after that article ends.
	 */
	private Article _currentArticle;

	/** The element whose hidden thing item is being read. */
	private LEWithHiddenThingsDescription _hiddenThings;

	/** Layout of the article's page being read. */
	private LayoutDescription _currentLayout;

	/** Reads the content of an "actions" element, for its owner, under its name. */
	private AVEActionsParser _actionsParser;
	/**
	 * Counts the elements open inside the "actions" element; at 0, the next end tag is that
	 * element's own.
	 */
	private int _actionsDepth;
	private Object _actionsOwner;
	private String _actionsName;

	public AVEDocumentXMLParser(Context context, String xmlPath)
	{
		super(context, xmlPath);
		_beanParser = new BeanParser(_documentPath);
	}

	@Override
	public Page getCurrentPage()
	{
		// Null outside any page.
		return _pages.peek();
	}

	@Override
	public int getCurrentArticleIndex()
	{
		// -1 before the first article.
		return _aveDocument.getArticles().indexOf(_currentArticle);
	}

	/**
	 * Index of the current page (or of the spread holding it) among the article's pages in its
	 * layout.
	 */
	@Override
	public int getCurrentPageInArticleIndex()
	{
		// Uses the outermost open page, so a page inside a layout element or a spread reports the
		// article page or spread holding it.
		Page page = _pages.peekLast();
		if (page == null || _currentArticle == null)
			return -1;
		return _currentArticle.getLayout(_currentLayout).getPages().indexOf(page);
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
	{
		// Everything inside an "actions" element goes to its parser. That parser never sees the
		// actions element itself, so its top-level list holds the direct actions.
		if (_actionsParser != null)
		{
			_actionsDepth++;
			_actionsParser.startElement(uri, localName, qName, attributes);
			return;
		}

		Frame parent = _frames.peek();
		// A null parent bean marks an ignored element, and every element under it is ignored too.
		Object parentBean = (parent != null) ? parent.bean : null;
		Object bean = null;
		boolean background = false;

		// Matched before the parent check, since the root has no parent frame.
		if (qName.equals("document"))
		{
			bean = _aveDocument;
			_beanParser.setAttributes(_aveDocument, attributes, "searchIndexDB", "documentType");
			// searchIndexDB is set as a resolved path and documentType goes to the reader
			// settings, so setAttributes skips both.
			if (attributes.getValue("searchIndexDB") != null)
				_aveDocument.setSearchIndexDBPath(_beanParser.resolvePath(attributes.getValue("searchIndexDB")));
			if (attributes.getValue("documentType") != null)
				_beanParser.setProperty(_aveDocument.getReaderSettings(), "documentType", attributes.getValue("documentType"));
		}
		else if (parentBean == null)
		{
			// inside an ignored element
		}
		else if (qName.equals("actions"))
		{
			// One parser per "actions" element. Its frame keeps the owner's bean until the element
			// ends.
			_actionsParser = new AVEActionsParser(_documentPath);
			_actionsDepth = 0;
			_actionsOwner = parentBean;
			_actionsName = attributes.getValue("name");
			bean = parentBean;
		}
		else if (qName.equals("readerSettings"))
		{
			bean = _aveDocument.getReaderSettings();
			_beanParser.setAttributes(bean, attributes);
		}
		else if (qName.equals("linkHighlighter"))
		{
			LinkHighlighter linkHighlighter = new LinkHighlighter();
			_beanParser.setAttributes(linkHighlighter, attributes);
			_aveDocument.getReaderSettings().setLinkHighlighter(linkHighlighter);
			bean = linkHighlighter;
		}
		else if (parentBean instanceof LinkHighlighter && (qName.equals("highlight") || qName.equals("underline")))
		{
			HighlightStyle style = new HighlightStyle();
			_beanParser.setAttributes(style, attributes);
			((LinkHighlighter) parentBean).put(LinkHighlighter.HighlightType.valueOf(qName.toUpperCase(Locale.ROOT)), style);
			bean = style;
		}
		else if (qName.equals("searchHighlight"))
		{
			HighlightStyle style = new HighlightStyle();
			_beanParser.setAttributes(style, attributes);
			_aveDocument.getReaderSettings().getSearchSettings().setHighlightStyle(style);
			bean = style;
		}
		else if (qName.equals("layout"))
		{
			String orientation = attributes.getValue("orientation");
			// HORIZONTAL in any case, or "1", is horizontal; anything else, or no attribute, is
			// vertical.
			LayoutDescription layout = new LayoutDescription(attributes.getValue("id"),
					("HORIZONTAL".equalsIgnoreCase(orientation) || "1".equals(orientation))
							? LayoutDescription.LAYOUT_ORIENTATION_HORIZONTAL
							: LayoutDescription.LAYOUT_ORIENTATION_VERTICAL);
			// Kept in document order; findLayout falls back to the first.
			_aveDocument.getLayouts().add(layout);
			bean = layout;
		}
		else if (parentBean instanceof LayoutDescription
				&& (qName.equals("browseBar") || qName.equals("spreadBar") || qName.equals("stackBar")))
		{
			// A browseBar is the spread bar, the one kind that BrowseBar builds; a stackBar shows none.
			BrowseBarDescription browseBar = qName.equals("stackBar") ? new StackBarDescription() : new SpreadBarDescription();
			_beanParser.setAttributes(browseBar, attributes);
			((LayoutDescription) parentBean).setBrowseBar(browseBar);
			bean = browseBar;
		}
		else if (qName.equals("menuBar"))
		{
			MenuBarDescription menuBar = new MenuBarDescription();
			_beanParser.setAttributes(menuBar, attributes);
			_aveDocument.setMenuBar(menuBar);
			bean = menuBar;
		}
		else if (qName.equals("sideToolbar"))
		{
			SideToolbarDescription sideToolbar = new SideToolbarDescription();
			_beanParser.setAttributes(sideToolbar, attributes);
			_aveDocument.setSideToolbarDescription(sideToolbar);
			bean = sideToolbar;
		}
		else if (qName.equals("toc") || (qName.equals("entry") && parentBean instanceof TocContent))
		{
			TocContent entry = new TocContent();
			// location is decoded here, and the preview that setAttributes set raw is then
			// resolved.
			_beanParser.setAttributes(entry, attributes, "location");
			if (attributes.getValue("location") != null)
				entry.setLocation(ReaderLocation.decode(attributes.getValue("location")));
			if (entry.getPreview() != null)
				entry.setPreview(_beanParser.resolvePath(entry.getPreview()));
			// toc is the root entry; entries nest under it and under each other.
			if (parentBean instanceof TocContent)
				((TocContent) parentBean).getChildren().add(entry);
			else
				_aveDocument.setTocContent(entry);
			bean = entry;
		}
		else if (qName.equals("gallery"))
		{
			bean = new GalleryDescription();
			_aveDocument.setGallery((GalleryDescription) bean);
		}
		else if (qName.equals("image") && parentBean instanceof GalleryDescription)
		{
			((GalleryDescription) parentBean).getImagePaths().add(_beanParser.resolvePath(attributes.getValue("src")));
			// The image frame keeps the gallery, so anything inside an image fills the gallery.
			bean = parentBean;
		}
		else if (qName.equals("article"))
		{
			// The id goes to the constructor, so setAttributes skips it.
			_currentArticle = new Article(attributes.getValue("id"));
			_beanParser.setAttributes(_currentArticle, attributes, "id");
			_aveDocument.getArticles().add(_currentArticle);
			bean = _currentArticle;
		}
		else if (qName.equals("page") || qName.equals("spread"))
		{
			bean = startPage(qName, attributes, parentBean);
		}
		else if (qName.equals("scene") && parentBean instanceof Spread)
		{
			// Scenes are read only inside a spread; anywhere else, the element falls through to
			// the generic case below.
			_aveDocument.addScene(attributes.getValue("id"), (Spread) parentBean, readFrame(attributes));
			bean = parentBean;
		}
		else if (qName.equals("anchor") && parentBean instanceof Page)
		{
			Anchor anchor = new Anchor(attributes.getValue("name"));
			_beanParser.setAttributes(anchor, attributes, "name");
			registerAnchor(anchor);
			bean = anchor;
		}
		else if (qName.equals("readingMotion") && parentBean instanceof Page)
		{
			((Page) parentBean).getReadingMotions().add(new ReadingMotion(readFrame(attributes)));
			// The frame keeps the page, so children of a readingMotion fill the page.
			bean = parentBean;
		}
		else if (qName.equals("background") && parentBean instanceof Page)
		{
			bean = parentBean;
			// Layout elements directly inside it go to the page's background list.
			background = true;
		}
		else if (qName.equals("animation") && parentBean instanceof LayoutElementDescription)
		{
			bean = _beanParser.addChild(parentBean, qName, attributes);
		}
		else if (qName.startsWith("LE"))
		{
			// Any other name starting with "LE" is a layout element; the specific names above are
			// matched first.
			bean = startLayoutElement(qName, attributes, parent);
		}
		else if (qName.equals("overlay") && parentBean instanceof LEDrawDescription)
		{
			LEDrawDescription draw = (LEDrawDescription) parentBean;
			// Overlay is an inner class, so it is built on its drawing element.
			bean = draw.new Overlay(attributes.getValue("name"), Constants.parseInt(attributes.getValue("alphaTolerance")));
			_beanParser.setAttributes(bean, attributes, "name", "alphaTolerance");
			draw.addOverlay((LEDrawDescription.Overlay) bean);
		}
		else if (qName.equals("item") && parentBean instanceof LEWithHiddenThingsDescription)
		{
			// An item is listed, and keyed to its spots.
			_hiddenThings = (LEWithHiddenThingsDescription) parentBean;
			bean = _beanParser.addChild(parentBean, qName, attributes);
			_hiddenThings.getHiddenThings().put((HiddenThingItem) bean, new ArrayList<HiddenThingSpot>());
		}
		else if (qName.equals("spot") && parentBean instanceof HiddenThingItem)
		{
			HiddenThingSpot spot = new HiddenThingSpot();
			_beanParser.setAttributes(spot, attributes);
			// Relies on _hiddenThings and on the list put there by the enclosing item.
			_hiddenThings.getHiddenThings().get(parentBean).add(spot);
			bean = spot;
		}
		else
		{
			// Filled by name; a null bean ignores the element's whole subtree.
			bean = _beanParser.addChild(parentBean, qName, attributes);
		}

		Frame frame = new Frame(bean);
		frame.background = background;
		_frames.push(frame);
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException
	{
		if (_actionsParser != null)
		{
			if (_actionsDepth > 0)
			{
				_actionsDepth--;
				_actionsParser.endElement(uri, localName, qName);
				return;
			}
			// The frames are searched from the innermost. When no LEPhysicsLight element is open,
			// the list goes nowhere.
			if (_actionsOwner instanceof PhysicsCollisionAction)
			{
				// A collision's actions are kept by its world, the element holding the collision.
				for (Frame frame : _frames)
					if (frame.bean instanceof LEPhysicsLightDescription)
					{
						((LEPhysicsLightDescription) frame.bean).getAction()
								.addAveActionsList((PhysicsCollisionAction) _actionsOwner, _actionsParser.getAveActions());
						break;
					}
			}
			else
				AVEActionsParser.assignActions(_actionsOwner, _actionsName, _actionsParser.getAveActions());
			// The actions element's own frame is then popped below, like any other.
			_actionsParser = null;
		}

		Frame frame = _frames.pop();
		// Checked on the bean: when startPage returned null, no page was pushed.
		if ((qName.equals("page") || qName.equals("spread")) && frame.bean instanceof Page)
			_pages.pop();
	}

	@Override
	public void endDocument() throws SAXException
	{
		super.endDocument();
		// Indexes are built once everything has been read.
		_aveDocument.buildIndexes();
	}

	/**
	 * A page or spread: in an article (in the layout that its "layout" attribute names, else the
	 * first), in a spread, or in a layout element that takes pages.
	 */
	private Page startPage(String qName, Attributes attributes, Object parentBean)
	{
		Page page = qName.equals("spread") ? new Spread(attributes.getValue("id")) : new Page(attributes.getValue("id"));
		page.setReaderSettings(_aveDocument.getReaderSettings());
		// The skipped names are set below, with paths resolved and the size built as a Size.
		_beanParser.setAttributes(page, attributes, "id", "layout", "width", "height", "thumbnail", "preview");
		page.setSize(new Constants.Size(Constants.parseFloat(attributes.getValue("width")),
				Constants.parseFloat(attributes.getValue("height"))));
		if (attributes.getValue("thumbnail") != null)
			page.setThumbnailFilePath(_beanParser.resolvePath(attributes.getValue("thumbnail")));
		if (attributes.getValue("preview") != null)
			page.setPreviewFilePath(_beanParser.resolvePath(attributes.getValue("preview")));

		if (parentBean instanceof Article)
		{
			// Only article pages move _currentLayout, which getCurrentPageInArticleIndex reads.
			_currentLayout = findLayout(attributes.getValue("layout"));
			((Article) parentBean).getLayout(_currentLayout).getPages().add(page);
		}
		else if (parentBean instanceof Spread)
		{
			((Spread) parentBean).getPages().add(page);
		}
		else if (!_beanParser.addObject(parentBean, qName, page))
		{
			// The page is not pushed, and its subtree is ignored.
			return null;
		}
		_pages.push(page);
		return page;
	}

	private LayoutDescription findLayout(String id)
	{
		// Pages read before any layout element get a vertical "default" layout. A layout declared
		// after a page never matches that page's layout id.
		if (_aveDocument.getLayouts().isEmpty())
			_aveDocument.getLayouts().add(new LayoutDescription("default", LayoutDescription.LAYOUT_ORIENTATION_VERTICAL));
		for (LayoutDescription layout : _aveDocument.getLayouts())
		{
			if (layout.getID() != null && layout.getID().equals(id))
				return layout;
		}
		// An unknown or missing id gives the first layout.
		return _aveDocument.getLayouts().get(0);
	}

	/**
	 * A layout element: its description class, id, frame and groups, then its other attributes by
	 * name; it goes to the page (or its background), the side toolbar, or the element holding it.
	 */
	private Object startLayoutElement(String qName, Attributes attributes, Frame parent)
	{
		LayoutElementDescription description = createDescription(qName);
		description.setID(attributes.getValue("id"));
		Page page = getCurrentPage();
		// Set here too for elements that the document's indexes do not reach (in a sublayout's pages).
		description.setParentPage(page);
		description.setReaderSettings(_aveDocument.getReaderSettings());
		// Outside a page, the frame is taken relative to a size of 1 by 1.
		Constants.Size pageSize = (page != null) ? page.getSize() : new Constants.Size(1, 1);
		// Passed a new Size, not the page's own object.
		description.setRelativeFrame(readFrame(attributes), new Constants.Size(pageSize.width, pageSize.height));
		if (attributes.getValue("groups") != null)
		{
			// Split on commas, with spaces around them dropped: "a , b" gives a and b.
			for (String group : attributes.getValue("groups").split("\\s*,\\s*"))
				description.getGroupsIDs().add(group);
		}
		// The frame attributes were set above; the rest go by name.
		_beanParser.setAttributes(description, attributes, FRAME_ATTRIBUTES);

		Object owner = parent.bean;
		// Outside pages and the side toolbar, the holding element must take the description by
		// name or type. Otherwise it is dropped along with its subtree.
		if (owner instanceof SideToolbarDescription)
			((SideToolbarDescription) owner)._layoutElements.add(description);
		else if (owner instanceof Page && parent.background)
			((Page) owner).getBackgroundElements().add(description);
		else if (owner instanceof Page)
			((Page) owner).getLayoutElements().add(description);
		else if (!_beanParser.addObject(owner, qName, description))
			return null;
		return description;
	}

	private static LayoutElementDescription createDescription(String qName)
	{
		for (String packageName : DESCRIPTION_PACKAGES)
		{
			try
			{
				Class<?> type = Class.forName(packageName + qName + "Description");
				// Needs a public no-argument constructor. A missing class, or one that fails
				// either check, moves on to the next package.
				if (LayoutElementDescription.class.isAssignableFrom(type))
					return (LayoutElementDescription) type.getConstructor().newInstance();
			}
			catch (Exception e)
			{
				// not in this package
			}
		}
		// An unknown element is still kept, and its attributes and children are still set by name.
		LayoutElementDescription unknown = new LayoutElementDescription();
		unknown.setVersionManaged(false);
		return unknown;
	}

	/** x, y, width and height as a rect (0 when missing or malformed). */
	private static Constants.Rect readFrame(Attributes attributes)
	{
		return new Constants.Rect(parseDouble(attributes.getValue("x")), parseDouble(attributes.getValue("y")),
				parseDouble(attributes.getValue("width")), parseDouble(attributes.getValue("height")));
	}

	private static double parseDouble(String value)
	{
		try
		{
			// A missing attribute (null) fails here and, like a malformed one, reads as 0; spaces
			// are trimmed.
			return Double.parseDouble(value.trim());
		}
		catch (RuntimeException e)
		{
			return 0;
		}
	}
}
