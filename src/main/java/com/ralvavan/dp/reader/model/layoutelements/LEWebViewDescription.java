/*
 * Describes a web view element of a layout. It records where the content comes from (a file
 * source, inline HTML or an online flag), an optional alternate image, and an absolute and a
 * relative source rectangle. It also holds flags for scrolling, scaling, background transparency
 * and preloading, action lists keyed by event name, and scrollable zones. The copy constructor
 * fills a new description from another one, and the nested ScrollableZone reads one zone's ids,
 * bounds and scroll direction from SAX attributes. The collections are returned live, so a caller
 * that changes them changes this description.
 */
package com.ralvavan.dp.reader.model.layoutelements;

import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.FileSource;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;

public class LEWebViewDescription extends LayoutElementDescription {

    private static final long serialVersionUID = 1L;
    private FileSource _fileSource = null;
    private LEImageDescription _alternateImageDescription = null;
    /**
     * One list per event name; adding again under a name that is already present replaces the
     * earlier list.
     */
    private Map<String, List<AveActionDescription>> _webActionLists = new HashMap<String, List<AveActionDescription>>();
    private boolean _canScroll = true;
    private boolean _canScale = true;
    private boolean _backgroundTransparent = true;
    /**
     * Zones are kept in the order they were added, and duplicates are kept.
     */
    private List<ScrollableZone> _scrollableZones = new ArrayList<LEWebViewDescription.ScrollableZone>();
    private Constants.Rect _srcRect;
    private Constants.Rect _srcRectRelative;
    private String _htmlContent;
    private boolean _contentOnline;
    private boolean _preload = false;

    public LEWebViewDescription() {
	super();
    }

    /**
     * The collections are copied element by element, but the elements themselves are shared: both
     * descriptions hold the same ScrollableZone objects and the same action List objects. The
     * rects, file source and alternate image are shared too, so a later change to any of these
     * shows in both.
     */
    public LEWebViewDescription(LEWebViewDescription webViewDescription) {
	super(webViewDescription);

	this._srcRect = webViewDescription.getSrcRect();
	// The no-argument setSrcRectRelative() is the getter for the relative rectangle.
	this._srcRectRelative = webViewDescription.setSrcRectRelative();
	this._fileSource = webViewDescription.getFileSource();
	this._alternateImageDescription = webViewDescription.getAlternateImageDescription();
	this._htmlContent  =webViewDescription.getHtmlContent();
	this._contentOnline  =webViewDescription.isContentOnline();

	this._canScroll = webViewDescription.canScroll();
	this._canScale = webViewDescription.canScale();
	this._backgroundTransparent = webViewDescription.isBackgroundTransparent();

	// addAll and putAll fill the empty collections made by the field initializers, which run
	// before this constructor body.
	this._scrollableZones.addAll(webViewDescription.getScrollableZones());
	this._webActionLists.putAll(webViewDescription.getAveActionsLists());
    }

    public Constants.Rect getSrcRect() {
	return _srcRect;
    }

    public void setSrcRect(Constants.Rect srcRect) {
	this._srcRect = srcRect;
    }

    public void setSrcRectRelative(Constants.Rect _srcRectRelative) {
	this._srcRectRelative = _srcRectRelative;
    }

    /**
     * Returns the relative source rectangle; the overload that takes a Rect stores it.
     */
    public Constants.Rect setSrcRectRelative() {
	return _srcRectRelative;
    }

    public FileSource getFileSource() {
	return _fileSource;
    }

    public void setFileSource(FileSource fileSource) {
	this._fileSource = fileSource;
    }
    
    
    public void setHtmlContent(String htmlcontent) {
        this._htmlContent = htmlcontent;
    }
    
    public String getHtmlContent() {
        return _htmlContent;
    }
    
    public boolean isContentOnline(){
        return _contentOnline;
    }
    
    public void setContentOnline(boolean isOnline){
        this._contentOnline = isOnline;
    }
    
    
    

    public boolean canScroll() {
	return _canScroll;
    }

    public void setCanScroll(boolean canScroll) {
	this._canScroll = canScroll;
    }

    public boolean canScale() {
	return _canScale;
    }

    public void setCanScale(boolean canScale) {
	this._canScale = canScale;
    }

    public boolean isBackgroundTransparent() {
	return _backgroundTransparent;
    }

    public void setBackgroundTransparent(boolean backgroundTransparent) {
	this._backgroundTransparent = backgroundTransparent;
    }

    public void setAlternateImageDescription(LEImageDescription aImageDescription) {
	this._alternateImageDescription = aImageDescription;
    }

    public LEImageDescription getAlternateImageDescription() {
	return _alternateImageDescription;
    }

    /**
     * True exactly when a non-null alternate image description has been set.
     */
    public boolean isAlternativeImageEnabled(){
    	return _alternateImageDescription != null;
    }
    
    /**
     * Returns null for an event name with no list, as HashMap.get does.
     */
    public List<AveActionDescription> getAveActionsList(String eventName) {
	return _webActionLists.get(eventName);
    }

    public void addAveActionsList(String eventName, List<AveActionDescription> list) {
	_webActionLists.put(eventName, list);
    }

    public void removeActionList(String eventName) {
	_webActionLists.remove(eventName);
    }

    /**
     * Returns the live map, not a copy; the copy constructor reads all its entries through this.
     */
    public Map<String, List<AveActionDescription>> getAveActionsLists() {
	return _webActionLists;
    }

    /**
     * Merges the given entries in; for a name already present, the incoming list replaces the old
     * one.
     */
    public void addAveActionsLists(Map<String, List<AveActionDescription>> aveActionsLists) {
	this._webActionLists.putAll(aveActionsLists);
    }

    public List<ScrollableZone> getScrollableZones() {
	return _scrollableZones;
    }

    public void addScrollableZone(ScrollableZone scrollableZone) {
	_scrollableZones.add(scrollableZone);
    }

    public boolean hasRequestedPreload() {
	return _preload;
    }

    public void setRequestedPreload(boolean preload) {
	this._preload = preload;
    }

    /**
     * One rectangular area of the web content, with its own id, a parent id and a scroll
     * direction. The fields are public and are filled directly by createFromAttributes.
     */
    public static class ScrollableZone {
	public String elementId;
	public String parentId;

	/**
	 * Stored as corners, not as a size: x2 and y2 are the far edges.
	 */
	public float x1, x2, y1, y2;
	public Dir dir;

	static public enum Dir {
	    NONE, BOTH, VERTICAL, HORIZONTAL
	}

	/**
	 * Builds a zone from SAX attributes. The parent id is read from "idParent", and from
	 * "idparent" only when the first is missing. Width and height are added to the origin, so
	 * x=10, width=30, y=5, height=20 give x1=10, x2=40, y1=5, y2=25.
	 */
	static public ScrollableZone createFromAttributes(Attributes attributes) {
	    ScrollableZone scrollableZone  = new ScrollableZone();

	    scrollableZone.elementId = attributes.getValue("id");
	    String parentId = attributes.getValue("idParent");
	    if(parentId == null) {
		parentId = attributes.getValue("idparent");
	    }
	    scrollableZone.parentId = parentId;

	    scrollableZone.x1 = Constants.parseFloat(attributes.getValue("x"));
	    scrollableZone.y1 = Constants.parseFloat(attributes.getValue("y"));
	    scrollableZone.x2 = scrollableZone.x1 + Constants.parseFloat(attributes.getValue("width"));
	    scrollableZone.y2 = scrollableZone.y1 + Constants.parseFloat(attributes.getValue("height"));
	    
	    // A missing "scrollable" attribute, or a value other than VERTICAL, HORIZONTAL or BOTH in
	    // any case, gives NONE.
	    String scrollable = attributes.getValue("scrollable");
	    if("VERTICAL".equalsIgnoreCase(scrollable)) {
                scrollableZone.dir = Dir.VERTICAL;
	    } else if("HORIZONTAL".equalsIgnoreCase(scrollable)) {
		scrollableZone.dir = Dir.HORIZONTAL;
	    } else if("BOTH".equalsIgnoreCase(scrollable)) {
        scrollableZone.dir = Dir.BOTH;
    } else {
		scrollableZone.dir = Dir.NONE;
	    }

	    return scrollableZone;
	}
    }

}
