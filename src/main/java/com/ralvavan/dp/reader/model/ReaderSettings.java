/*
 * Holds one document's reading settings and the objects the host app hands to the reader. Only
 * five setters notify listeners: zoom max, page display, snap, guided navigation and the RM
 * detector, each under its own string name. All the other setters change the value silently. The
 * listener support is created on first use and is never serialized or copied, so a deserialized
 * instance or a copy starts with no listeners. The copy constructor shares every object field,
 * which lets Page.autorizeScale give one page its own zoom flag while keeping the rest.
 */
package com.ralvavan.dp.reader.model;

import android.graphics.Point;

import com.ralvavan.dp.reader.model.layoutelements.quizz.QuizzConnectionData;
import com.ralvavan.utils.web.server.WebServerControllerListener;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.Serializable;

/**
 * Reading settings of a document (zoom, fitting, snapping, guided navigation), with listeners told
 * of each change, and what the host app hands to the reader (issue, user, quiz connection, web
 * server listener).
 */
public class ReaderSettings implements Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * How search results are highlighted.
	 */
	public static class SearchSettings implements Serializable
	{
		private static final long serialVersionUID = 1L;

		private HighlightStyle _highlightStyle = new HighlightStyle();

		public HighlightStyle getHighlightStyle()
		{
			return _highlightStyle;
		}

		public void setHighlightStyle(HighlightStyle highlightStyle)
		{
			_highlightStyle = highlightStyle;
		}
	}

	/**
	 * Transient and null until support() first runs, so a deserialized instance has no listeners
	 * until they are added again.
	 */
	private transient PropertyChangeSupport _changeSupport;

	private Constants.AVEDocumentType _documentType = Constants.AVEDocumentType.AVEDocumentTypeAve;
	private boolean _canZoom = true;
	private double _zoomMax = 2;
	private Constants.PageDisplay _pageDisplay = Constants.PageDisplay.PageDisplayDefault;
	private boolean _snapActivated = true;
	private boolean _guidedNavigationActivated = true;
	private boolean _RMDetectorActivated = true;
	private long _glassPanTimeOut = 3000;
	private transient Point _previewsResolution;
	private LinkHighlighter _linkHighlighter;
	private SearchSettings _searchSettings = new SearchSettings();
	private IssueData _issueData;
	private UserData _userData;
	private QuizzConnectionData _quizzConnectionData;
	/**
	 * Transient, so deserialized settings come back with this listener null and the host must set
	 * it again.
	 */
	private transient WebServerControllerListener _webServerControllerListener;

	public ReaderSettings()
	{
	}

	/**
	 * A copy that shares the styles and the host's data but has no listeners.
	 */
	public ReaderSettings(ReaderSettings settings)
	{
		// _changeSupport is not copied, so the copy's listeners start empty. The link highlighter,
		// search settings, issue, user and quiz data are the same objects as in the source, so
		// editing one in place, such as the search highlight style, shows in both.
		_documentType = settings._documentType;
		_canZoom = settings._canZoom;
		_zoomMax = settings._zoomMax;
		_pageDisplay = settings._pageDisplay;
		_snapActivated = settings._snapActivated;
		_guidedNavigationActivated = settings._guidedNavigationActivated;
		_RMDetectorActivated = settings._RMDetectorActivated;
		_glassPanTimeOut = settings._glassPanTimeOut;
		_previewsResolution = settings._previewsResolution;
		_linkHighlighter = settings._linkHighlighter;
		_searchSettings = settings._searchSettings;
		_issueData = settings._issueData;
		_userData = settings._userData;
		_quizzConnectionData = settings._quizzConnectionData;
		_webServerControllerListener = settings._webServerControllerListener;
	}

	public void addPropertyChangeListener(PropertyChangeListener listener)
	{
		support().addPropertyChangeListener(listener);
	}

	public void removePropertyChangeListener(PropertyChangeListener listener)
	{
		support().removePropertyChangeListener(listener);
	}

	private PropertyChangeSupport support()
	{
		// Creating the support lazily covers both a new instance and one read back from a stream,
		// where the transient field is null.
		if (_changeSupport == null)
			_changeSupport = new PropertyChangeSupport(this);
		return _changeSupport;
	}

	public Constants.AVEDocumentType getDocumentType()
	{
		return _documentType;
	}

	public void setDocumentType(Constants.AVEDocumentType documentType)
	{
		_documentType = documentType;
	}

	public boolean canZoom()
	{
		return _canZoom;
	}

	public void setCanZoom(boolean canZoom)
	{
		// Fires no event, so a listener cannot tell when zooming is turned on or off;
		// Page.autorizeScale changes this flag only on a fresh copy.
		_canZoom = canZoom;
	}

	public double getZoomMax()
	{
		return _zoomMax;
	}

	public void setZoomMax(double zoomMax)
	{
		double old = _zoomMax;
		_zoomMax = zoomMax;
		// PropertyChangeSupport fires nothing when the old and new values are equal. For example,
		// setZoomMax(2) on a default instance notifies no one, because the boxed 2.0 values are
		// equal.
		support().firePropertyChange("ZoomMax", old, zoomMax);
	}

	public Constants.PageDisplay getPageDisplay()
	{
		return _pageDisplay;
	}

	public void setPageDisplay(Constants.PageDisplay pageDisplay)
	{
		Constants.PageDisplay old = _pageDisplay;
		_pageDisplay = pageDisplay;
		// Listeners must match the name "ContentMode" rather than the field's name.
		support().firePropertyChange("ContentMode", old, pageDisplay);
	}

	public boolean isSnapActivated()
	{
		return _snapActivated;
	}

	public void setSnapActivated(boolean snapActivated)
	{
		boolean old = _snapActivated;
		_snapActivated = snapActivated;
		support().firePropertyChange("SnapActivated", old, snapActivated);
	}

	public boolean isGuidedNavigationActivated()
	{
		return _guidedNavigationActivated;
	}

	public void setGuidedNavigationActivated(boolean guidedNavigationActivated)
	{
		boolean old = _guidedNavigationActivated;
		_guidedNavigationActivated = guidedNavigationActivated;
		support().firePropertyChange("GuidedNavigationActivated", old, guidedNavigationActivated);
	}

	public boolean isRMDetectorActivated()
	{
		return _RMDetectorActivated;
	}

	public void setRMDetectorActivated(boolean RMDetectorActivated)
	{
		boolean old = _RMDetectorActivated;
		_RMDetectorActivated = RMDetectorActivated;
		// This property is announced as "ShowRMBarAuto", so listeners must register for that name.
		support().firePropertyChange("ShowRMBarAuto", old, RMDetectorActivated);
	}

	/** In milliseconds. */
	public long getGlassPanTimeOut()
	{
		return _glassPanTimeOut;
	}

	public void setGlassPanTimeOut(long glassPanTimeOut)
	{
		// Fires no event; readers of this timeout see the new value only on their next call to the
		// getter.
		_glassPanTimeOut = glassPanTimeOut;
	}

	public void setPreviewsResolution(Point previewsResolution)
	{
		_previewsResolution = previewsResolution;
	}

	public LinkHighlighter getLinkHighlighter()
	{
		return _linkHighlighter;
	}

	public void setLinkHighlighter(LinkHighlighter linkHighlighter)
	{
		_linkHighlighter = linkHighlighter;
	}

	/**
	 * There is no setter, so callers change the highlight style on this shared object in place,
	 * and every copy of these settings sees the change.
	 */
	public SearchSettings getSearchSettings()
	{
		return _searchSettings;
	}

	public IssueData getIssueData()
	{
		return _issueData;
	}

	public void setIssueData(IssueData issueData)
	{
		_issueData = issueData;
	}

	public UserData getUserData()
	{
		return _userData;
	}

	public void setUserData(UserData userData)
	{
		_userData = userData;
	}

	/** Where quiz results are sent; given by the host app. */
	public QuizzConnectionData getQuizzConnectionData()
	{
		return _quizzConnectionData;
	}

	public void setQuizzConnectionData(QuizzConnectionData quizzConnectionData)
	{
		_quizzConnectionData = quizzConnectionData;
	}

	/** Told what the reader's local web servers receive; given by the host app. */
	public WebServerControllerListener getWebServerControllerListener()
	{
		return _webServerControllerListener;
	}

	public void setWebServerControllerListener(WebServerControllerListener webServerControllerListener)
	{
		_webServerControllerListener = webServerControllerListener;
	}
}
