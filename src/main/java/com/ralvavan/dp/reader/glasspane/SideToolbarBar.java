/*
 * Shows a single layout element taken from the document's side toolbar description in a sliding
 * panel that fills the glasspane content area. SideToolbarBar creates the panel once in initView
 * and maps feature state, toggling and fade-out onto the panel's sliding state. SideToolbarView
 * takes its sliding side, minimum width and background from the description. It hosts the element
 * inside an EventWellLayout that routes gestures to it, and starts loading the element once a
 * layout pass gives it a non-zero size. A null description, or one holding zero or several
 * elements, leaves the panel empty.
 */
package com.ralvavan.dp.reader.glasspane;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.ralvavan.dp.reader.engine.EventWellLayout;
import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.LayoutElementActionListener;
import com.ralvavan.dp.reader.layoutelements.LayoutElementRegistry;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.gui.SideToolbarDescription;
import com.ralvavan.utils.Pixels;
import com.ralvavan.utils.widgets.DecoratedSlidingView;

public class SideToolbarBar extends Glasspane.GlasspaneBar
{
	public final static String LOG_TAG = "FooBar";

	protected SideToolbarView _view;

	public SideToolbarBar(Glasspane glasspane)
	{
		// Uses 20 for both groups by default; the second constructor lets callers choose them.
		super(glasspane, 20, 20);
	}

	public SideToolbarBar(Glasspane glasspane, int visibilityGroup, int hidingGroup)
	{
		super(glasspane, visibilityGroup, hidingGroup);
	}

	@Override
	public View initView(final Context context, String configKey, final AVEDocument document, final ReaderView readerView)
	{
		if (_view == null)
		{
			// The reader view's action controller becomes the element's action listener.
			_view = new SideToolbarView(context, document.getSideToolbarDescription(), readerView.getAveActionController())
			{
				{
					setLayoutParams(new GlasspaneLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,
							GlasspaneLayout.LayoutParams.Position.CONTENT));
				}
			};
		}
		return _view;
	}

	@Override
	public View getView()
	{
		return _view;
	}

	@Override
	public void onFadeOut(boolean animated)
	{
		// There is no null check, so initView must have run first; the other overrides below
		// assume the same.
		_view.setState(false);
	}

	@Override
	public void setFeatureState(boolean visible, boolean animated, Object data)
	{
		super.setFeatureState(visible, animated, data);
		_view.setState(visible, animated);
	}

	@Override
	public void toggleBarState()
	{
		_view.toggle();
	}

	@Override
	public boolean getBarState()
	{
		return _view.isShown();
	}

	public static class SideToolbarView extends DecoratedSlidingView
	{
		/**
		 * Container that hosts the element and passes its gestures to the element's listener.
		 */
		protected EventWellLayout _eventWell;
		protected SideToolbarDescription _desc;
		protected LayoutElement _layoutElement;
		/**
		 * Set once loading has been scheduled, so loadManually is posted a single time.
		 */
		protected boolean _leStarted = false;

		@TargetApi(Build.VERSION_CODES.KITKAT)
		public SideToolbarView(Context context, SideToolbarDescription desc, final LayoutElementActionListener actionListener)
		{
			super(context);
			_desc = desc;
			// A null description is reported by the check in the try block below, which leaves
			// the panel empty.
			if (_desc != null)
			{
				// The description's side is turned into a gravity value for the sliding side.
				setSlidingSide(_desc._side.getGravityEquivalent());

				// The description's size in dips sets the panel's minimum content width in pixels.
				setContentViewMinimumWidth(Pixels.convertDipsToPixels(context, _desc._dpSize));
			}

			_eventWell = new EventWellLayout(getContext());
			setContentView(_eventWell);
			if (_desc != null)
				_eventWell.setBackgroundColor(_desc._backgroundColor);

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT);
			// Weight 1 takes effect only when the parent is a LinearLayout.
			params.weight = 1;
			_eventWell.setLayoutParams(params);

			try
			{
				// Every failure here is caught below and ends construction with an empty event
				// well. For example, two elements leave _layoutElement null and add nothing.
				if (_desc == null)
					throw new RuntimeException("SideToolbarDescription was null!");
				if (_desc._layoutElements.size() == 0)
					throw new RuntimeException("No LE in side toolbar contents");
				if (_desc._layoutElements.size() > 1)
					throw new RuntimeException("More than one LE in side toolbar contents");

				// Builds the description's single element through the registry.
				_layoutElement = LayoutElementRegistry.createElement(_desc._layoutElements.get(0), getContext());
				_layoutElement.setInFullscreen(true);
				_layoutElement.setOnActionListener(actionListener);

				_layoutElement.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
						FrameLayout.LayoutParams.MATCH_PARENT));

				// The listener stays registered, so the bounds are refreshed on every layout pass
				// while loading is started only once.
				_layoutElement.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
				{
					@Override
					public void onGlobalLayout()
					{
						// Skips layout passes in which the element has no size yet.
						if (_layoutElement.getWidth() != 0 && _layoutElement.getHeight() != 0)
						{
							Constants.Rect bounds = _layoutElement.getBounds();
							bounds.origin.x = _layoutElement.getLeft();
							bounds.origin.y = _layoutElement.getTop();
							bounds.size.width = _layoutElement.getWidth();
							bounds.size.height = _layoutElement.getHeight();

							if (_leStarted == false)
							{
								// Posting runs loadManually after the current layout pass rather
								// than inside it.
								_layoutElement.post(new Runnable()
								{
									@Override
									public void run()
									{
										_layoutElement.loadManually();
									}
								});
								_leStarted = true;
							}
						}
					}
				});
				// The element's gesture listener is registered with the event well before the
				// element is added as its child.
				_eventWell.addGestureHandler(_layoutElement.getEventWellListener());
				_eventWell.addView(_layoutElement);
			} catch (Exception e)
			{
			}

		}

		@Override
		protected void onConfigurationChanged(Configuration newConfig)
		{
			super.onConfigurationChanged(newConfig);

			// Reapplies match-parent params and forces a relayout after rotation, if the element
			// was created.
			if (_layoutElement != null)
			{
				// If the element exists, its match-parent params are set again and a relayout is
				// forced after a configuration change such as rotation.
				_layoutElement.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
						FrameLayout.LayoutParams.MATCH_PARENT));
				_layoutElement.forceLayout();
			}
		}
	}
}
