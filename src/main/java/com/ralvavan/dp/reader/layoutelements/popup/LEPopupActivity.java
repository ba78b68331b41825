/*
 * Shows one layout element of a document in a popup window over a dimmed, tappable background. The
 * document, the element description and the parent reader engine arrive as extras 0, 1 and 2 of
 * ActivityExtraReference. onCreate creates a private ReaderEngine, then the element, the
 * animations and the views, in that order, because buildUI needs both the element and the slide-in
 * animation. Opening slides the element up while the background alpha rises from 0 to 155. Back or
 * a tap reverses this, and the activity finishes when the slide-out ends. Actions the popup's
 * engine cannot handle go to the parent engine, or are returned to the caller as the activity
 * result.
 */
package com.ralvavan.dp.reader.layoutelements.popup;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TableLayout;

import com.ralvavan.dp.reader.engine.EventWellLayout;
import com.ralvavan.dp.reader.engine.ReaderEngine;
import com.ralvavan.dp.reader.engine.ReaderUtils;
import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.engine.navigation.LayoutPager;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.LayoutElementGeometry;
import com.ralvavan.dp.reader.layoutelements.LayoutElementRegistry;
import com.ralvavan.dp.reader.layoutelements.sublayout.LESubLayout;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.events.DispatchListenersManager;
import com.ralvavan.utils.ActivityExtraReference;
import com.ralvavan.utils.AnimationMultiple;
import com.ralvavan.utils.DeviceUtils;

import java.util.ArrayList;
import java.util.List;

public class LEPopupActivity extends Activity implements Animation.AnimationListener, ReaderEngine.ActionListener, LayoutContainer.LayoutListener, AnimationMultiple.AnimationMultipleListener
{
    /**
     * Keys read from the launching Intent in onCreate. EXTRA_INITIAL_SCALE carries a Point page
     * size, not a number; its presence only selects how _initialPageScale is derived.
     */
    public static final String EXTRA_FORCE_FULL_SCREEN = "EXTRA_FORCE_FULL_SCREEN";
    public static final String EXTRA_ADD_LE_AFTER_ANIM = "EXTRA_ADD_LE_AFTER_ANIM";
    public static final String EXTRA_LAYOUT_ELEMENT_CONTENT = "EXTRA_LAYOUT_ELEMENT_CONTENT";
    public static final String EXTRA_INITIAL_SCALE = "EXTRA_INITIAL_SCALE";
    public static final String EXTRA_PREFER_WRAP_CONTENT = "EXTRA_PREFER_WRAP_CONTENT";

    private LayoutElementDescription _layoutElemDesc;
    private AVEDocument _aveDocumentExtra;
    private ReaderEngine _aveActionControllerParent;
    private ReaderEngine _aveActionController;

    /**
     * When true, the element view is added and loaded only after the slide-in animation ends, and
     * it is removed when the slide-out starts.
     */
    private boolean _leAfterAnimation;
    private boolean _forceFullScreen;
    private boolean _preferWrapContent;
    /**
     * Makes onBackPressed run its exit sequence once, even when back presses and background taps
     * repeat during the 400 ms slide-out.
     */
    private boolean _isBackPressed;

    private LinearLayout _globalContener;
    private FrameLayout _layoutElementContainer;
    private LayoutElement<?> _contentLayoutElement;

    private Point _currentPageSize;

    private double _initialPageScale;

    private TranslateAnimation _moveFromBottom;
    private TranslateAnimation _moveToBottom;

    private AnimationMultiple _animationOpacityAppear;
    private AnimationMultiple _animationOpacityDisappear;

    /**
     * Fitted frame at 95% of the display. It gives the element, the event well and the windowed
     * FrameLayout their sizes.
     */
    private Constants.Rect _originalBounds;

    /**
     * Recomputes the element bounds after a layout pass: the container size in full-screen mode,
     * or else a fresh fit to 95% of the current display. The listener removes itself after one
     * run, so it is registered in onCreate only for full-screen mode and again on each
     * configuration change.
     */
    private ViewTreeObserver.OnGlobalLayoutListener _globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener()
    {
        @Override
        public final void onGlobalLayout()
        {
            if (_layoutElemDesc != null)
            {
                Constants.Rect bounds;
                if (_forceFullScreen)
                {
                    bounds = new Constants.Rect(0, 0, _globalContener.getWidth(), _globalContener.getHeight());
                }
                else
                {
                    Point displaySize = DeviceUtils.getDisplaySize(LEPopupActivity.this);
                    Point sizeFit = new Point((int) (0.95f * displaySize.x), (int) (0.95f * displaySize.y));
                    _originalBounds = LayoutElementGeometry.computeFrameFitted(_layoutElemDesc, sizeFit, _initialPageScale);
                    bounds = _originalBounds;
                }
                _contentLayoutElement.setBounds(bounds);
                _contentLayoutElement.forceLayout();

                // Sub-layouts keep their own viewport, so it is reset to the element's new size. A
                // single page is updated only when it is not IDLE; a pager is updated always.
                if (_contentLayoutElement instanceof LESubLayout)
                {
                    LESubLayout subLayout = (LESubLayout) _contentLayoutElement;
                    if (subLayout.hasSinglePage())
                    {
                        if (subLayout.singlePageView.getComponentStateType() != LayoutPager.ComponentStateType.IDLE)
                        {
                            subLayout.singlePageView.getLayoutContainer().setViewportRect(new Constants.Rect(0, 0, subLayout._bounds.size.width, subLayout._bounds.size.height));
                        }
                    }
                    else if (subLayout.hasMultiplePages())
                    {
                        subLayout.pager.setViewportRect(new Constants.Rect(0, 0, subLayout._bounds.size.width, subLayout._bounds.size.height));
                    }
                }
                _globalContener.getViewTreeObserver().removeGlobalOnLayoutListener(_globalLayoutListener);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        _forceFullScreen = false;
        _leAfterAnimation = false;
        _isBackPressed = false;
        _initialPageScale = 1.0d;
        Intent intent = getIntent();
        // An Intent without extras skips all of this, leaving _layoutElemDesc null, so the check
        // further down finishes the activity.
        if (intent != null && intent.getExtras() != null)
        {
            _forceFullScreen = intent.getBooleanExtra(EXTRA_FORCE_FULL_SCREEN, false);
            _leAfterAnimation = intent.getBooleanExtra(EXTRA_ADD_LE_AFTER_ANIM, false);
            _currentPageSize = intent.getParcelableExtra(EXTRA_INITIAL_SCALE);
            _preferWrapContent = intent.getBooleanExtra(EXTRA_PREFER_WRAP_CONTENT, false);

            Object extras[] = ActivityExtraReference.getInstance().getExtras(LEPopupActivity.class);
            if (extras != null && extras.length >= 3)
            {
                _aveDocumentExtra = (AVEDocument) extras[0];
                _layoutElemDesc = (LayoutElementDescription) extras[1];
                _aveActionControllerParent = (ReaderEngine) extras[2];
            }
            else
            {
                // finish() does not return from onCreate. Execution continues with a null
                // description, which then takes the finish branch below instead of building any
                // UI.
                finish();
            }
            // With a page size supplied, the scale is the screen density, for example 2.0 on a 320
            // dpi screen. Otherwise the engine DPI derived from the document is used.
            if (_currentPageSize != null)
            {
                Resources resources = getResources();
                DisplayMetrics metrics = resources.getDisplayMetrics();
                _initialPageScale = metrics.density;
            }
            else
            {
                _initialPageScale = ReaderUtils.getEngineDpi(this, _aveDocumentExtra);
            }
        }

        // Each popup gets its own engine over the same document. Actions of the popup's elements
        // therefore run here first and are propagated to the parent engine only on request.
        _aveActionController = new ReaderEngine(this, _aveDocumentExtra);

        if (_layoutElemDesc != null)
        {
            if (_aveActionController.document != null)
            {
                _layoutElemDesc.setReaderSettings(_aveActionController.document.getReaderSettings());
            }
            createLayoutElement();
            buildAnimations();
            buildUI();
            if (_forceFullScreen)
            {
                _globalContener.getViewTreeObserver().addOnGlobalLayoutListener(_globalLayoutListener);
            }
            // Only the background fade is started here. The slide-in runs because buildUI attached
            // _moveFromBottom to the container before it is shown.
            _animationOpacityAppear.startAnimation();
        }
        else
        {
            finish();
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // The action listener is cleared on pause and set again on resume, so this activity
        // receives engine action callbacks only while it is in the foreground.
        _aveActionController.actionListener = null;
        // Layout container events, such as newly created sub-layout elements, are also dispatched
        // here only while the popup is in the foreground.
        DispatchListenersManager.getInstance().removeListener(LayoutContainer.LayoutListener.class, this);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        _aveActionController.actionListener = this;
        DispatchListenersManager.getInstance().addListener(LayoutContainer.LayoutListener.class, this);
    }

    @Override
    public void onBackPressed()
    {
        if (!_isBackPressed)
        {
            // The exit animations only begin here. The element is unloaded and destroyed, and the
            // activity finished, in onAnimationEnd once _moveToBottom completes.
            _contentLayoutElement.pause();
            _animationOpacityDisappear.startAnimation();
            _layoutElementContainer.startAnimation(_moveToBottom);
            _isBackPressed = true;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode)
        {
        // Request code 1 with RESULT_OK carries an action under "EXTRA_RESULT_AVEACTION", the same
        // key onExecuteActionsFailed uses. The action is re-run by this popup's engine with the
        // content element as source.
        case 1:
            if (resultCode == RESULT_OK)
            {
                if (data != null)
                {
                    _aveActionController.executeAction(_contentLayoutElement,
                            (AveActionDescription) data.getSerializableExtra("EXTRA_RESULT_AVEACTION"));
                }
            }

            break;
        default:
            break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        // Adds the one-shot layout listener again so bounds are recomputed for the new screen
        // size, in windowed mode as well.
        _globalContener.getViewTreeObserver().addOnGlobalLayoutListener(_globalLayoutListener);
    }

    private void createLayoutElement()
    {
        Point displaySize = DeviceUtils.getDisplaySize(this);

        // Example: a 1080x1920 display gives a 1026x1824 fitting box, which leaves a margin of the
        // tappable background around the element.
        Point sizeFit = new Point((int) (0.95f * displaySize.x), (int) (0.95f * displaySize.y));
        _originalBounds = LayoutElementGeometry.computeFrameFitted(_layoutElemDesc, sizeFit, _initialPageScale);

        _contentLayoutElement = LayoutElementRegistry.createElement(_layoutElemDesc, this);

        // Windowed elements get their bounds now. Full-screen elements get them from the global
        // layout listener once the container has a size; wrap-content elements get none here.
        if (!_forceFullScreen && !_preferWrapContent)
        {
            _contentLayoutElement.setBounds(_originalBounds);
        }

        ArrayList layoutElements = new ArrayList();
        layoutElements.add(_contentLayoutElement);
        // Registering the element with the popup's engine and binding its actions lets the
        // element's actions run through this activity's ActionListener callbacks.
        _aveActionController.addLayoutElements(layoutElements);
        ReaderUtils.bindActions(_contentLayoutElement, _aveActionController);
        if (!_leAfterAnimation)
        {
            _contentLayoutElement.loadManually();
        }
    }

    private void buildUI()
    {
        int layoutParamMode = LayoutParams.MATCH_PARENT;
        if (_preferWrapContent)
        {
            layoutParamMode = LayoutParams.WRAP_CONTENT;
        }
        _globalContener = new LinearLayout(this);
        LayoutParams layoutParams = new TableLayout.LayoutParams(layoutParamMode, layoutParamMode);
        _globalContener.setLayoutParams(layoutParams);
        _globalContener.setGravity(Gravity.CENTER);
        // transparent Color for transition
        _globalContener.setBackgroundColor(Color.argb(0, 0, 0, 0));

        // A tap on the background outside the element closes the popup through the same animated
        // path as the back key.
        _globalContener.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public final void onClick(View v)
            {
                onBackPressed();
            }
        });

        _layoutElementContainer = new FrameLayout(this);
        FrameLayout.LayoutParams frameParams;

        if (_forceFullScreen || _preferWrapContent)
        {
            layoutParams = new LinearLayout.LayoutParams(layoutParamMode, layoutParamMode);
            _layoutElementContainer.setLayoutParams(layoutParams);
            frameParams = new FrameLayout.LayoutParams(layoutParamMode, layoutParamMode);
            _contentLayoutElement.setLayoutParams(frameParams);
        }

        else
        {
            layoutParams = new LinearLayout.LayoutParams(layoutParamMode, layoutParamMode);
            _layoutElementContainer.setLayoutParams(layoutParams);
            _layoutElementContainer.setBackgroundColor(Color.TRANSPARENT);
            // In windowed mode the element is held at the fitted size, centered inside a container
            // that fills the screen.
            frameParams = new FrameLayout.LayoutParams((int) _originalBounds.size.width, (int) _originalBounds.size.height, Gravity.CENTER);
            _contentLayoutElement.setLayoutParams(frameParams);
        }

        _layoutElementContainer.setAnimation(_moveFromBottom);

        // The event well is added before the element. Children added later draw on top in a
        // FrameLayout, so the element sits above the well.
        initLayoutEventWell();
        _globalContener.addView(_layoutElementContainer);

        if (!_leAfterAnimation)
        {
            _layoutElementContainer.addView(_contentLayoutElement);
        }

        setContentView(_globalContener);
    }

    /**
     * Adds a gesture layer only when the element supplies an event-well listener. The layer fills
     * the container in full-screen mode and otherwise matches the fitted element size, centered.
     */
    public void initLayoutEventWell()
    {
        int layoutParamMode = LayoutParams.MATCH_PARENT;
        if (_preferWrapContent)
        {
            layoutParamMode = LayoutParams.WRAP_CONTENT;
        }
        if (_contentLayoutElement.getEventWellListener() != null)
        {
            EventWellLayout eventWellLayout = EventWellLayout.getInstance(this);
            eventWellLayout.setPositionFromScreen(true);

            FrameLayout.LayoutParams frameParams;
            if (_forceFullScreen)
            {
                frameParams = new FrameLayout.LayoutParams(layoutParamMode, layoutParamMode);
            }
            else
            {
                frameParams = new FrameLayout.LayoutParams((int) _originalBounds.size.width, (int) _originalBounds.size.height,
                        Gravity.CENTER);
            }
            eventWellLayout.setLayoutParams(frameParams);
            eventWellLayout.addGestureHandler(_contentLayoutElement.getEventWellListener());
            _layoutElementContainer.addView(eventWellLayout);
        }
    }

    private void buildAnimations()
    {
        /*
         * Animation pour sortir
         */
        Point size = DeviceUtils.getDisplaySize(this);
        // The slide-out moves down by the display height over 400 ms. Fill-after keeps the
        // container off screen until the activity finishes.
        _moveToBottom = new TranslateAnimation(0, 0, 0, size.y);
        _moveToBottom.setDuration(400);
        _moveToBottom.setFillAfter(true);
        _moveToBottom.setAnimationListener(this);
        /*
         * Animation pour entré
         */
        _moveFromBottom = new TranslateAnimation(0, 0, size.y, 0);
        _moveFromBottom.setDuration(400);
        _moveFromBottom.setAnimationListener(this);

        // Background alpha goes from 0 to 155 out of 255 over 400 ms on opening, and from 155 back
        // to 0 on closing.
        _animationOpacityAppear = new AnimationMultiple(0, 155, 400);
        _animationOpacityAppear.addAnimationMultipleListener(this);

        _animationOpacityDisappear = new AnimationMultiple(155, 0, 400);
        _animationOpacityDisappear.addAnimationMultipleListener(this);
    }

    @Override
    public void onAnimationEnd(Animation animation)
    {
        if (animation == _moveToBottom)
        {
            _contentLayoutElement.unload();
            _contentLayoutElement.destroy();
            // Calls the superclass back handling directly, which finishes the activity without
            // re-entering this class's override and its animation guard.
            LEPopupActivity.super.onBackPressed();
        }
        else
        {
            // Any animation other than the slide-out reaching this point is the slide-in, so a
            // deferred element is attached and loaded once the popup is in place.
            if (_leAfterAnimation)
            {
                _layoutElementContainer.addView(_contentLayoutElement);
                _contentLayoutElement.loadManually();
            }
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation)
    {
        // no need
    }

    @Override
    public void onAnimationStart(Animation animation)
    {
        // In deferred mode the element view is removed as the slide-out starts, so only the empty
        // container moves down.
        if (_leAfterAnimation && animation == _moveToBottom)
        {
            _layoutElementContainer.removeView(_contentLayoutElement);
        }
    }

    public void onFinishedUnloading(LayoutContainer layoutContainer)
    {

    }

    public void onFinishedPreloading(LayoutContainer layoutContainer)
    {

    }

    public void onFinishedLoading(LayoutContainer layoutContainer)
    {

    }

    /**
     * Elements created later by containers inside the popup, such as sub-layout pages, get their
     * actions bound to the popup's engine like the content element.
     */
    @Override
    public void onFinishedLECreated(LayoutContainer layoutContainer, List<LayoutElement<? extends LayoutElementDescription>> layoutElements)
    {
        for (LayoutElement<? extends LayoutElementDescription> le : layoutElements)
        {
            ReaderUtils.bindActions(le, _aveActionController);
        }
    }

    @Override
    public void onFinishedLELoading(LayoutContainer layoutContainer, List<LayoutElement<? extends LayoutElementDescription>> layoutElements)
    {

    }

    /**
     * Hands the unhandled action back to the launching activity under "EXTRA_RESULT_AVEACTION"
     * with RESULT_OK, and closes the popup without the exit animation.
     */
    @Override
    public void onExecuteActionsFailed(AveActionDescription action)
    {
        Intent data = new Intent();
        data.putExtra("EXTRA_RESULT_AVEACTION", action);

        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onActionNeedsPropagating(View view, AveActionDescription action)
    {
        // The parent engine is the one from extras[2]. It runs the action as if it came from the
        // given view.
        if (_aveActionControllerParent != null)
        {
            _aveActionControllerParent.executeAction(view, action);
        }
        else
        {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("onActionNeedsPropagating to : ").append(action.getContentID()).append(" From : ").append(view.getClass());
        }
    }

    @Override
    public void onAnimationMultipleChanged(Object tag, float[] values)
    {
        // values[0] is the fade's current alpha, between 0 and 155, applied over black. This
        // produces the dimming behind the element.
        _globalContener.setBackgroundColor(Color.argb((int) values[0], 0, 0, 0));
        _globalContener.invalidate();
    }

    @Override
    public void onAnimationMultipleEnded(Object sender)
    {
        // no need
    }

    @Override
    public void onAnimationMultipleStarted(Object sender)
    {
        // no need
    }

    @Override
    public void onAnimationMultipleStopped(Object sender)
    {
        // no need
    }
}
