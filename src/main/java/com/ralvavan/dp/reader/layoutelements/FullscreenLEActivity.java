/*
 * Shows one layout element full screen. onCreate reads a serialized description from the intent,
 * and buildUI creates the element through the registry and wraps it in an EventWellLayout that
 * routes gestures to the element's handler; the element then fades in. The first layout pass
 * copies the element's position and size into its bounds and starts loading it once. When the
 * activity finishes, every registered FinishListener receives the element's saved state so the
 * caller can restore it, and onDestroy then unloads and destroys the element.
 */
package com.ralvavan.dp.reader.layoutelements;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.ralvavan.dp.reader.engine.EventWellLayout;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.layoutelements.states.LayoutElementState;
import com.ralvavan.events.DispatchEvent1;
import com.ralvavan.events.DispatchListenersManager;

public class FullscreenLEActivity extends Activity {

	public static final String LOG_TAG = "FullscreenLEActivity";

	/**
	 * Receives the state saved in finish(); that state is null when no element could be created.
	 */
	public interface FinishListener {
		void onFinish(LayoutElementState oState);
	};

	public static final String EXTRA_DESCRIPTION = "leDescription";
	private LayoutElementDescription _description;
	private EventWellLayout _eventWell;
	private LayoutElement<?> _layoutElement;
	/**
	 * Guards loadManually so it runs on the first global layout only, while bounds are refreshed
	 * on every layout pass.
	 */
	private boolean _leStarted = false;

	private void buildUI() {
		_eventWell = new EventWellLayout(this);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		params.weight = 1;
		_eventWell.setLayoutParams(params);

		// If creation throws or gives no element, finish() only schedules the close, so the rest of
		// the build is skipped and _layoutElement stays null.
		try {
			_layoutElement = LayoutElementRegistry.createElement(_description,
					this);
		} catch (Exception e) {
			_layoutElement = null;
		}
		if (_layoutElement == null) {
			this.finish();
			return;
		}
		_layoutElement.setInFullscreen(true);
		_layoutElement.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));

		_layoutElement.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						// The bounds object from getBounds is changed in place, so the element
						// sees its new position and size without any setter.
						Constants.Rect bounds = _layoutElement.getBounds();
						bounds.origin.x = _layoutElement.getLeft();
						bounds.origin.y = _layoutElement.getTop();
						bounds.size.width = _layoutElement.getWidth();
						bounds.size.height = _layoutElement.getHeight();
						if (!_leStarted) {
							_layoutElement.loadManually();
							_leStarted = true;
						}
					}
				});

		// Registers the element's own gesture handler so touches on the event well can reach it.
		_eventWell.addGestureHandler(_layoutElement.getEventWellListener());
		_eventWell.addView(_layoutElement);

		setContentView(_eventWell);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		_description = (LayoutElementDescription) getIntent()
				.getSerializableExtra(EXTRA_DESCRIPTION);
		buildUI();
		if (_layoutElement == null) {
			return;
		}

		// Making the element invisible first lets the 500 ms animation fade it in from hidden.
		_layoutElement.setVisibility(View.INVISIBLE);
		_layoutElement.setVisibilityWithAnimation(View.VISIBLE, 500L);
	}

	@Override
	public void onDestroy() {
		// Null when creation failed and finish ran early from buildUI.
		if (_layoutElement != null) {
			_layoutElement.onUnload();
			_layoutElement.onDestroy();
		}
		super.onDestroy();
	}

	@Override
	public void finish() {
		super.finish();
		// Zero for both resources turns off the closing transition animation.
		overridePendingTransition(0, 0);
		// Listeners are notified inside finish, so they are also called on the early finish from
		// buildUI, with a null state.
		DispatchListenersManager.getInstance().perform(
				new DispatchEvent1(FinishListener.class) {
					@Override
					public void dispatch(Object listener, Object argument) {
						((FinishListener) listener)
								.onFinish((LayoutElementState) argument);
					}
				},
				_layoutElement == null ? null : _layoutElement
						.saveInstanceState());
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Reapplies full-size params and forces a layout so the element fills the new screen shape
		// after a configuration change; the global layout listener then refreshes its bounds.
		_layoutElement.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		_layoutElement.forceLayout();
	}

	/**
	 * Callbacks for an element asking to go full screen, optionally with an intent and in and out
	 * animation resources.
	 */
	public interface LayoutElementListener {

		void onFullscreenRequest(LayoutElement<?> layoutElement);

		void onFullscreenRequest(LayoutElement<?> layoutElement, Intent intent,
				int inAnimation, int outAnimation);
	}
}
