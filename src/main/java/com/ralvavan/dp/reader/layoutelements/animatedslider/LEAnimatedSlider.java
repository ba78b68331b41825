package com.ralvavan.dp.reader.layoutelements.animatedslider;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import com.ralvavan.dp.reader.layoutelements.GestureHandler;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.LayoutElementValues;
import com.ralvavan.dp.reader.model.Status;
import com.ralvavan.dp.reader.model.layoutelements.LEAnimatedSliderDescription;

/**
 * A slider on the page: the reader's touches reach it through AnimatedSliderGestureHandler, and
 * its value is kept for the element when a touch session ends.
 */
public class LEAnimatedSlider extends LayoutElement<LEAnimatedSliderDescription> {

    /** The slider, fed with the touches that the gesture handler rebuilds. */
    public static final class SliderView extends SeekBar {

        public SliderView(Context context) {
            super(context);
        }

        /**
         * Calls SeekBar's protected onTouchEvent, so events rebuilt by the gesture handler move
         * the slider like real touches. Returns whether the slider consumed the event.
         */
        public boolean simulateTouchEvent(MotionEvent event) {
            return onTouchEvent(event);
        }
    }

    public SliderView sliderView;

    private final AnimatedSliderGestureHandler gestureHandler;

    public LEAnimatedSlider(Context context) {
        super(context);
        this.sliderView = new SliderView(context);
        addView(this.sliderView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        this.gestureHandler = new AnimatedSliderGestureHandler(this);
        // A touch that ends on the slider, whichever way it went, keeps the value it left.
        this.sliderView.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                onTouchSessionEnded();
            }
        });
    }

    /**
     * Keeps the value the user left the slider at.
     */
    public void onTouchSessionEnded() {
        // Stored as a string under "value" for this element's ID; onPreload reads it back.
        LayoutElementValues.getInstance().setLayoutElementValue(_layoutElementDescription.getID(), "value",
                String.valueOf(this.sliderView.getProgress()));
    }

    @Override
    public GestureHandler<?> getEventWellListener() {
        return this.gestureHandler;
    }

    @Override
    public void onPreload() {
        // "0" when nothing is stored. A stored value must be an integer string, or parseInt
        // throws.
        String value = LayoutElementValues.getInstance().getLayoutElementValue(_layoutElementDescription.getID(), "value", "0");
        // setProgress clamps to the slider's range, 0..100 unless changed.
        this.sliderView.setProgress(Integer.parseInt(value));
        // There is nothing else to load, so the element is marked loaded at once.
        setLoadContentState(Status.LoadState.Loaded);
    }

    @Override
    public void onLoad() {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onUnload() {
    }

    @Override
    public void onDestroy() {
    }
}
