/*
 * Reads a serialized LEAnimatedImageDescription from the intent, builds its element through
 * LayoutElementRegistry, fills the screen with it and loads it. The activity finishes at once if
 * the extra is missing. The lifecycle drives playback: onResume starts the element and onPause
 * pauses it.
 */
package com.ralvavan.dp.reader.engine.debug;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.LayoutElementRegistry;
import com.ralvavan.dp.reader.model.layoutelements.LEAnimatedImageDescription;

/**
 * Debug screen: plays one animated image element alone, full screen.
 */
public class AnimatedImageViewTest extends Activity {

    /**
     * Intent extra: the LEAnimatedImageDescription to play.
     */
    public static final String EXTRA_DESC = "AnimatedImageDescription";

    /**
     * Stays null when onCreate finished early for lack of the extra, so the lifecycle methods
     * check it.
     */
    private LayoutElement<?> element;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LEAnimatedImageDescription description = (LEAnimatedImageDescription) this.getIntent().getSerializableExtra(EXTRA_DESC);
        if (description == null) {
            this.finish();
            return;
        }
        this.element = LayoutElementRegistry.createElement(description, this);
        this.element.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        this.setContentView(this.element);
        // The element is loaded only after it has been attached as the content view.
        this.element.loadManually();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (this.element != null) {
            this.element.start();
        }
    }

    @Override
    protected void onPause() {
        // The element is paused before super.onPause runs.
        if (this.element != null) {
            this.element.pause();
        }
        super.onPause();
    }
}
