/*
 * Shows one layout element of a document full screen on a black background, using the same
 * three-item ActivityExtraReference handoff as the popup. The element is created, registered with
 * a private ReaderEngine and loaded in onCreate. A one-shot global layout listener then gives it
 * bounds that fit the screen while keeping its proportions. Lifecycle calls are forwarded to the
 * element, and it is unloaded and destroyed in onDestroy. Failed actions return to the caller as
 * the activity result; propagated ones go to the parent engine.
 */
package com.ralvavan.dp.reader.layoutelements.popup;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TableLayout;

import com.ralvavan.AFDebugTools.ReportableActivity;
import com.ralvavan.dp.reader.engine.EventWellLayout;
import com.ralvavan.dp.reader.engine.ReaderEngine;
import com.ralvavan.dp.reader.AppResources;
import com.ralvavan.dp.reader.engine.ReaderUtils;
import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.LayoutElementGeometry;
import com.ralvavan.dp.reader.layoutelements.LayoutElementRegistry;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEWebViewDescription;
import com.ralvavan.events.DispatchListenersManager;
import com.ralvavan.utils.ActivityExtraReference;
import com.ralvavan.utils.AnimationMultiple;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity utilisée pour afficher un LayoutElement plein écran dans une activité
 */
public class LEPopupFullScreenActivity extends ReportableActivity implements ReaderEngine.ActionListener, LayoutContainer.LayoutListener, AnimationMultiple.AnimationMultipleListener
{

    public static final String EXTRA_LAYOUT_ELEMENT_CONTENT = "LESerializableContent";

    private ReaderEngine _aveActionController;
    private ReaderEngine _aveActionControllerParent;
    private LayoutElementDescription _leDescription;
    private AVEDocument _aveDocumentExtra;

    private LayoutElement<?> _contentLayoutElement;

    private LinearLayout _globalContainer;
    private FrameLayout _layoutElementContainer;

    public List<AveActionDescription> toExecute;

    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        toExecute = new ArrayList<AveActionDescription>();

        super.onCreate(savedInstanceState);

        // Expected order: document, element description, parent engine. With fewer items finish()
        // is called but onCreate continues, and the null description then finishes again without
        // building UI.
        Object extras[] = ActivityExtraReference.getInstance().getExtras(LEPopupFullScreenActivity.class);

        if (extras != null && extras.length >= 3)
        {
            _aveDocumentExtra = (AVEDocument) extras[0];
            _leDescription = (LayoutElementDescription) extras[1];
            _aveActionControllerParent = (ReaderEngine) extras[2];
        }
        else
        {
            finish();
        }

        _aveActionController = new ReaderEngine(this, _aveDocumentExtra);

        if (_leDescription != null)
        {
            if (_aveActionController.document != null)
            {
                _leDescription.setReaderSettings(_aveActionController.document.getReaderSettings());
            }
            _contentLayoutElement = LayoutElementRegistry.createElement(_leDescription, this);

            ArrayList layoutElements = new ArrayList();
            layoutElements.add(_contentLayoutElement);
            _aveActionController.addLayoutElements(layoutElements);
            ReaderUtils.bindActions(_contentLayoutElement, _aveActionController);

            buildUI();
            // The listener runs after the first layout pass, when the container has its real size.
            // It also runs after each configuration change.
            _globalContainer.getViewTreeObserver().addOnGlobalLayoutListener(_globalLayoutListener);

            // Loading starts before the element has bounds. It is placed with 0x0 layout params
            // until the layout listener sizes it.
            _contentLayoutElement.loadManually();
        }
        else
        {
            finish();
        }
    }

    private ViewTreeObserver.OnGlobalLayoutListener _globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener()
    {
        @Override
        public final void onGlobalLayout()
        {

            // Removed first so bounds are computed once per registration, not on every later
            // layout pass.
            _globalContainer.getViewTreeObserver().removeGlobalOnLayoutListener(_globalLayoutListener);

            // Web views, and descriptions without a positive relative size, simply fill the whole
            // container.
            if (_leDescription == null || _leDescription instanceof LEWebViewDescription
                    || _leDescription.getRelativeFrame().size.width <= 0 || _leDescription.getRelativeFrame().size.height <= 0)
            {
                _contentLayoutElement.setBounds(new Constants.Rect(0, 0, _globalContainer.getWidth(), _globalContainer.getHeight()));
            }
            else
            {
                // dw and dh are the scales at which the element's natural size, its relative frame
                // times the original page size, exactly fills the container width or the container
                // height. Example: a 0.5x0.25 frame on an 800x1200 page is 400x300, so on
                // 1080x1920, dw = 1080/400 = 2.7 and dh = 1920/300 = 6.4.
                double dw = (double) _globalContainer.getWidth() / (_leDescription.getRelativeFrame().size.width * _leDescription.getOriginalPageSize().width);

                double dh = (double) _globalContainer.getHeight() / (_leDescription.getRelativeFrame().size.height * _leDescription.getOriginalPageSize().height);

                Constants.Rect rw = LayoutElementGeometry.computeFrame(_leDescription, dw);
                Constants.Rect rh = LayoutElementGeometry.computeFrame(_leDescription, dh);

                // The height-fitted frame is used only if it fits the container in both
                // dimensions. Otherwise the width-fitted frame is kept, so the element fills one
                // dimension without overflowing the other.
                if (rh.size.width <= _globalContainer.getWidth() && rh.size.height <= _globalContainer.getHeight())
                {
                    rw.set(rh);
                }

                _contentLayoutElement.setBounds(rw);
            }
        }
    };

    @Override
    protected void onPause()
    {
        DispatchListenersManager.getInstance().removeListener(LayoutContainer.LayoutListener.class, this);
        // The element is told about pause and resume so it can stop and restart its own work.
        // Engine callbacks are accepted only between resume and pause.
        _contentLayoutElement.onActivityPause();
        _aveActionController.actionListener = null;
        super.onPause();
    }

    @Override
    protected void onResume()
    {
        DispatchListenersManager.getInstance().addListener(LayoutContainer.LayoutListener.class, this);
        super.onResume();
        _contentLayoutElement.onActivityResume();
        _aveActionController.actionListener = this;
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode)
        {
        // Request code 1 with RESULT_OK returns an action under "EXTRA_RESULT_AVEACTION", which is
        // re-run by this activity's engine with the content element as source.
        case 1:
            if (resultCode == RESULT_OK)
            {
                if (data != null)
                {
                    _aveActionController.executeAction(_contentLayoutElement, (AveActionDescription) data.getSerializableExtra("EXTRA_RESULT_AVEACTION"));
                }
            }
            break;
        default:
            break;
        }

    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        _globalContainer.getViewTreeObserver().addOnGlobalLayoutListener(_globalLayoutListener);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // The element can be null here when onCreate finished early without a description.
        if (_contentLayoutElement != null)
        {
            _contentLayoutElement.unload();
            _contentLayoutElement.destroy();
        }
        // Asks for no animation on the incoming window and a top-to-bottom slide on the leaving
        // one.
        overridePendingTransition(AppResources.Animations.afdpreader_none, AppResources.Animations.afdpreader_slide_top_to_bottom);
    }

    private void buildUI()
    {
        int layoutParamMode = LayoutParams.MATCH_PARENT;

        _globalContainer = new LinearLayout(this);

        LayoutParams layoutParams = new TableLayout.LayoutParams(layoutParamMode, layoutParamMode);
        _globalContainer.setLayoutParams(layoutParams);

        _globalContainer.setGravity(Gravity.CENTER);
        // Opaque black, and with no click listener: unlike the popup, this screen is closed only
        // by the system back key or by finish().
        _globalContainer.setBackgroundColor(Color.BLACK);

        _layoutElementContainer = new FrameLayout(this);
        layoutParams = new LinearLayout.LayoutParams(layoutParamMode, layoutParamMode);
        _layoutElementContainer.setLayoutParams(layoutParams);

        initLayoutEventWell();

        _globalContainer.addView(_layoutElementContainer);

        // Starts at 0x0, centered. The global layout listener later sets the element's real
        // bounds.
        FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(0, 0, Gravity.CENTER);
        _contentLayoutElement.setLayoutParams(frameParams);

        _layoutElementContainer.addView(_contentLayoutElement);

        setContentView(_globalContainer);
    }

    /**
     * Adds a full-size gesture layer under the element, and only when the element supplies an
     * event-well listener.
     */
    public void initLayoutEventWell()
    {
        int layoutParamMode = LayoutParams.MATCH_PARENT;
        if (_contentLayoutElement.getEventWellListener() != null)
        {
            EventWellLayout eventWellLayout = EventWellLayout.getInstance(this);
            eventWellLayout.setPositionFromScreen(true);
            FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(layoutParamMode, layoutParamMode);

            eventWellLayout.setLayoutParams(frameParams);
            eventWellLayout.addGestureHandler(_contentLayoutElement.getEventWellListener());
            _layoutElementContainer.addView(eventWellLayout);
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
     * Elements created later by containers inside this element get their actions bound to this
     * activity's engine.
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
     * Returns the unhandled action to the launching activity and closes this one.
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
    public void onActionNeedsPropagating(final View view, final AveActionDescription action)
    {
        // Forwards the action to the engine of the reader that opened this activity, received as
        // extras[2].
        _aveActionControllerParent.executeAction(view, action);
    }

    @Override
    public void onAnimationMultipleChanged(Object tag, float[] values)
    {
        // Applies values[0] as the alpha of the black background, as the popup does during its
        // fade.
        _globalContainer.setBackgroundColor(Color.argb((int) values[0], 0, 0, 0));
        _globalContainer.invalidate();
    }

    @Override
    public void onAnimationMultipleEnded(Object tag)
    {
    }

    @Override
    public void onAnimationMultipleStarted(Object tag)
    {
    }

    @Override
    public void onAnimationMultipleStopped(Object tag)
    {
    }

}
