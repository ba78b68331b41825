/*
 * Overlays the reader with a set of bars, each loaded by class name through reflection, and routes
 * requests for toc, search, debug and the side toolbar to them. It sends a feature request to
 * every bar, and each bar acts only when the feature ID matches its own or is FEATURE_ALL. Bars
 * belong to groups, and only bars of the current group are visible. A group switch fades the pane
 * out, changes the group in onAnimationEnd, and fades back in. _currentGroupID, _desiredGroupID
 * and _tempGroupID hold that shared state between calls.
 */
package com.ralvavan.dp.reader.glasspane;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.animation.Animation;

import com.ralvavan.dp.reader.engine.ReaderConfig;
import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.engine.SideToolbarController;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.gui.BrowseBarDescription;
import com.ralvavan.dp.reader.reflow.ReflowButtonMenuBar;
import com.ralvavan.events.DispatchListenersManager;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ViewConstructor")
public class Glasspane extends GlasspaneEffects implements SideToolbarController, OnDebugRequest, OnSearchRequest, OnTocRequest, ReflowButtonMenuBar.ReaderUIController
{
	public static final String LOG_TAG = "Glasspane";

	/**
	 * Feature IDs match against GlasspaneBar._featureCode. FEATURE_NONE bars ignore every request,
	 * and FEATURE_ALL is a broadcast that reaches all other bars.
	 */
	public static final int FEATURE_NONE = 0;
	public static final int FEATURE_ALL = -1;
	public static final int FEATURE_MENU = 1;
	public static final int FEATURE_BROWSE = 2;
	public static final int FEATURE_TOC = 3;
	public static final int FEATURE_SEARCH = 4;
	public static final int FEATURE_DEBUG = 5;
	public static final int FEATURE_RM_DETECTOR = 10;
	public static final int FEATURE_RM_NAVIGATION = 11;
	public static final int FEATURE_SIDETOOLBAR = 20;
	
	public static final int GROUP_NONE = -1;
	public static final int GROUP_DEFAULT = 0;
	public static final int GROUP_RM_DETECTOR = 10;
	public static final int GROUP_RM_NAVIGATION = 11;
	public static final int GROUP_SIDETOOLBAR = 20;
	
	/**
	 * Fully qualified bar class names, in the form the constructor loads by reflection. Each class
	 * needs a public constructor taking a Glasspane.
	 */
	public static String[] defaultBars = {
			"com.ralvavan.dp.reader.glasspane.OldMenuBar",
			"com.ralvavan.dp.reader.glasspane.OldReadingMotionDetectorBar",
			"com.ralvavan.dp.reader.glasspane.OldReadingMotionNavBar",
			"com.ralvavan.dp.reader.glasspane.SideToolbarBar",
	};

	protected List<GlasspaneBar> _currentBars = new ArrayList<GlasspaneBar>();
	
	/**
	 * _currentGroupID is the group being shown. _desiredGroupID is the non-default group that
	 * toggles alternate with. _tempGroupID holds the target group while a fade-out runs.
	 */
	protected int _currentGroupID = GROUP_NONE;
	protected int _desiredGroupID = GROUP_NONE;
	protected int _tempGroupID = GROUP_NONE;

	public Glasspane(Context context, String folderPrefix, AVEDocument avedoc, final ReaderView readerView, String[] classNames)
	{
		super(context);
		
		_browseBarDescription = avedoc.getBestLayout(context).getBrowseBar();
		
		for (String className : classNames)
		{
			try
			{
				// Any failure here, such as an unknown class or a missing Glasspane constructor,
				// drops only that bar. A bar whose initView returns null is also left out of
				// _currentBars.
				GlasspaneBar bar = (GlasspaneBar)Class.forName(className)
						.getConstructor(Glasspane.class).newInstance(this);
				
				View view = bar.initView(context, folderPrefix, avedoc, readerView);
				if (view != null)
				{
					_currentBars.add(bar);
					addConfiguredView(view);
				}
			}
			catch (Exception e)
			{
				// bars that cannot be found or instantiated are skipped
			}
		}
		
		DispatchListenersManager.getInstance().addListener(OnTocRequest.class, this);
		DispatchListenersManager.getInstance().addListener(OnSearchRequest.class, this);
		DispatchListenersManager.getInstance().addListener(OnDebugRequest.class, this);
		DispatchListenersManager.getInstance().addListener(SideToolbarController.class, this);

		// A document with a side toolbar description starts in GROUP_SIDETOOLBAR. Every other
		// document starts in GROUP_DEFAULT.
		setCurrentGroup((avedoc.getSideToolbarDescription() != null) ? GROUP_SIDETOOLBAR : GROUP_DEFAULT);
	}
	
	// browsebar stuff
	
	public BrowseBarDescription _browseBarDescription;
	
	public BrowseBarDescription getBrowseBarDescription()
	{
		return _browseBarDescription;
	}
	
	public void setBrowseBarDescription(BrowseBarDescription browse)
	{
		_browseBarDescription = browse;
	}
	
	// fade
	
	@Override
	public void dispatchFadeIn(boolean withLayer)
	{
		super.dispatchFadeIn(withLayer);
		
		for (GlasspaneBar bar : _currentBars)
			bar.onFadeIn(withLayer);
	}
	
	@Override
	public void dispatchFadeOut(boolean withLayer)
	{
		super.dispatchFadeOut(withLayer);
		
		for (GlasspaneBar bar : _currentBars)
			bar.onFadeOut(withLayer);
	}
	
	public void dispatchNewDocumentPosition(int doc, int page)
	{		
		for (GlasspaneBar bar : _currentBars)
			bar.onNewDocumentPosition(doc, page);
	}
	
	/**
	 * Every bar receives the request. GlasspaneBar.onFeatureRequest decides whether that bar
	 * reacts.
	 */
	public void dispatchFeatureRequest(int featureID, boolean state, boolean animated, Object data)
	{
		for (GlasspaneBar bar : _currentBars)
			bar.onFeatureRequest(featureID, state, animated, data);
	}
	
	// features
	
	@Override public void setTocVisibility(boolean visible, boolean animated)
	{
		dispatchFeatureRequest(FEATURE_TOC, visible, animated, null);
	}

	@Override public void toggleToc()
	{
		// The new state is read before everything is hidden, so the toc flips. If it was shown,
		// state is false and everything stays hidden. If it was hidden, every other feature closes
		// and then the toc opens.
		boolean state = !getFeatureBarState(FEATURE_TOC);
		dispatchFeatureRequest(FEATURE_ALL, false, true, null);
		dispatchFeatureRequest(FEATURE_TOC, state, true, null);
	}

	@Override public void setSearchVisibility(boolean visible, boolean animated)
	{
		dispatchFeatureRequest(FEATURE_SEARCH, visible, animated, null);

	}

	@Override public void toggleSearch()
	{
		boolean state = !getFeatureBarState(FEATURE_SEARCH);
		dispatchFeatureRequest(FEATURE_ALL, false, true, null);
		dispatchFeatureRequest(FEATURE_SEARCH, state, true, null);

	}

	@Override public void setDebugVisibility(boolean visible, boolean animated)
	{
		dispatchFeatureRequest(FEATURE_DEBUG, visible, animated, null);
	}

	@Override public void toggleDebug()
	{
		boolean state = !getFeatureBarState(FEATURE_DEBUG);
		dispatchFeatureRequest(FEATURE_ALL, false, true, null);
		dispatchFeatureRequest(FEATURE_DEBUG, state, true, null);	
	}

	@Override public void setSideToolbarVisibility( boolean visible, boolean animated)
	{
		dispatchFeatureRequest(FEATURE_SIDETOOLBAR, visible, animated, null);
	}

	@Override public void toggleSideToolbar()
	{
		boolean state = !getFeatureBarState(FEATURE_SIDETOOLBAR);
		dispatchFeatureRequest(FEATURE_ALL, false, true, null);
		dispatchFeatureRequest(FEATURE_SIDETOOLBAR, state, true, null);
		
		// Opening the side toolbar while the whole pane is GONE also brings the pane back.
		if (getVisibility() == GONE && state)
			toggleVisibility();
	}
	
	/**
	 * True only in the default group while the pane is visible.
	 */
	public boolean shouldFadeOut()
	{
		return _currentGroupID == GROUP_DEFAULT && getVisibility() == VISIBLE;
	}

	private boolean getFeatureBarState(int featuredID)
	{
		for (GlasspaneBar bar : _currentBars)
			if (bar._featureCode == featuredID)
				return bar.getBarState();
		
		return true; // no bar handles this feature
	}
	
	// Groups / grouped overrides

	@Override
	public void toggleVisibility()
	{
		// With no desired group, this is a plain fade toggle. Otherwise it alternates between the
		// desired group and GROUP_DEFAULT. For example, with desired 20 and current 0 it switches
		// to 20, and a second call switches back to 0.
		if (_desiredGroupID == GROUP_NONE)
			super.toggleVisibility();
		else
			startGroupAnimation(_currentGroupID == _desiredGroupID ? GROUP_DEFAULT : _desiredGroupID);
	}
	
	public void setDesiredGroup(int groupID)
	{
		if (_desiredGroupID != groupID)
		{
			// GROUP_DEFAULT is stored as GROUP_NONE, which makes toggleVisibility and
			// setReaderUIVisibility fall back to plain fading.
			_desiredGroupID = groupID == GROUP_DEFAULT ? GROUP_NONE : groupID;
			startGroupAnimation(_desiredGroupID);
		}
	}
	
	private void startGroupAnimation(int whichGroup)
	{
		// When visible, the switch is deferred: the target is parked in _tempGroupID, and
		// onAnimationEnd applies it after the fade-out. When hidden, the group changes at once and
		// the pane fades in.
		if (getVisibility() == VISIBLE)
		{
			_tempGroupID = whichGroup;
			startFadeAnimation(false);
		}
		else
		{
			setCurrentGroup(whichGroup);
			startFadeAnimation(true);
		}
	}
	
	private void setCurrentGroup(int newGroup)
	{
		// GROUP_NONE is treated as GROUP_DEFAULT, so a group is always applied.
		if (newGroup == GROUP_NONE)
			newGroup = GROUP_DEFAULT;

		if (_currentGroupID != newGroup)
		{
			_currentGroupID = newGroup;

			for (GlasspaneBar bar : _currentBars)
			{
				// Only bars whose _groupCode equals the new group are shown, and all others become
				// GONE.
				bar.getView().setVisibility(bar._groupCode == newGroup ? VISIBLE : GONE);
				if (ReaderConfig.testMode) new StringBuilder("Bar ").append(bar).append(" visibility set to ").append(bar.getView().getVisibility() == View.VISIBLE ? "visible" : "gone");
			}
			
			requestLayout();
		}
	}
	
	@Override
	public void onAnimationEnd(Animation anim)
	{
		super.onAnimationEnd(anim);
		
		if (anim == _fadeOut)
		{
			// A fade-out with no pending group, while a non-default group is showing, returns to
			// the default group and leaves the pane hidden.
			if (_tempGroupID == GROUP_NONE && _currentGroupID != GROUP_DEFAULT)
				setCurrentGroup(GROUP_DEFAULT);
			else
			{
				setCurrentGroup(_tempGroupID);
				
				// The pane fades back in only when a real group was pending. _tempGroupID is then
				// cleared so a later plain fade-out does not reapply it.
				if (_tempGroupID != GROUP_NONE && getVisibility() != VISIBLE)
					startFadeAnimation(true);

				_tempGroupID = GROUP_NONE;
			}
		}
	}

	public GlasspaneBar getBarByFeatureID(int featureID)
	{
		for (GlasspaneBar bg : _currentBars)
			if (bg._featureCode == featureID)
				return bg;
		
		return null;
	}

	/**
	 * getBarByFeatureID returns null when no bar has FEATURE_MENU, so a menu bar must be loaded.
	 */
	@Override
	public int getMenuBarHeight()
	{
		return getBarByFeatureID(FEATURE_MENU).getView().getHeight();
	}
	
	// Visibility overrides
	
	@Override
	public void setReaderUIVisibility(boolean visible)
	{
		// With a desired group set, the visible argument is not used and the call alternates
		// groups like toggleVisibility. Without one, the pane fades only when visible differs from
		// its current visibility.
		if (_desiredGroupID != GROUP_NONE)
			startGroupAnimation(_currentGroupID != _desiredGroupID ? _desiredGroupID : GROUP_DEFAULT);
		else
			if (visible != (getVisibility() == View.VISIBLE))
				startFadeAnimation(visible);
	}
	
	public void hideAllFeatures()
	{
		dispatchFeatureRequest(FEATURE_ALL, false, true, null);
	}
	
	/**
	 * Base for every bar the Glasspane loads. Subclasses supply the view and override the hooks
	 * they need, and the fade and position hooks do nothing by default.
	 */
	public static abstract class GlasspaneBar
	{
		protected Glasspane _associatedGlasspane;
		protected int _groupCode;
		protected int _featureCode;
		
		public GlasspaneBar(Glasspane associatedGlasspane, int featureCode, int groupCode)
		{
			_associatedGlasspane = associatedGlasspane;
			_featureCode = featureCode;
			_groupCode = groupCode;
		}

		public GlasspaneBar(Glasspane associatedGlasspane)
		{
			this(associatedGlasspane, FEATURE_NONE, GROUP_DEFAULT);
		}
		
		public Glasspane getGlasspane()
		{
			return _associatedGlasspane;
		}

		public abstract View initView(Context context, String folderPrefix, AVEDocument avedoc, ReaderView readerView);
		public abstract View getView();
		
		public void onFadeIn(boolean withLayer) {}
		public void onFadeOut(boolean withLayer) {}
		
		public void onNewDocumentPosition(int doc, int firstPage) {}

		/**
		 * A bar created with FEATURE_NONE never reacts. Any other bar reacts to its own ID or to
		 * FEATURE_ALL.
		 */
		public void onFeatureRequest(int featureID, boolean state, boolean animated, Object data)
		{
			if (_featureCode != FEATURE_NONE && (_featureCode == featureID || featureID == FEATURE_ALL))
				setFeatureState(state, animated, data);
		}
		
		public void setFeatureState(boolean state, boolean animated, Object data) {}
		
		/**
		 * The default toggle is always animated and passes null data. It flips whatever
		 * getBarState reports, and a bar that does not override getBarState always reports true,
		 * so the toggle always sets false.
		 */
		public void toggleBarState()
		{
			setFeatureState(!getBarState(), true, null);
		}
		
		public boolean getBarState()
		{
			return true;
		}
	}
}
