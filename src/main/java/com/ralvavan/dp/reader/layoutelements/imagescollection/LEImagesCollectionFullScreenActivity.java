/*
 * Builds a full-screen activity around an LEImagesCollection made from the intent's
 * "ExtraDescription". The collection goes inside an EventWellLayout, which receives the
 * collection's gesture handler. Loading and the jump to the start image wait for the first global
 * layout. On every layout pass the collection's bounds are copied from the view's position and
 * size. Closing ends with a fade-out, and destruction releases the collection by calling onUnload
 * and then onDestroy.
 */
package com.ralvavan.dp.reader.layoutelements.imagescollection;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.ralvavan.dp.reader.engine.EventWellLayout;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.layoutelements.LEImageCollectionDescription;

/**
 * Shows an images collection full screen from the image at "ExtraDiaporamaIndex".
 */
public class LEImagesCollectionFullScreenActivity extends Activity {

    private LEImagesCollection collection;

    /**
     * Set on the first global layout so that loading and the jump to the start index run once,
     * even though the listener stays registered and fires on every later layout.
     */
    private boolean started = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LEImageCollectionDescription description = (LEImageCollectionDescription) getIntent()
                .getSerializableExtra("ExtraDescription");
        // With no extra the start index is 0, the first image.
        final int startIndex = getIntent().getIntExtra("ExtraDiaporamaIndex", 0);

        EventWellLayout eventWell = new EventWellLayout(this);
        this.collection = new LEImagesCollection(this);
        this.collection.setLayoutElementDescription(description);
        this.collection.setInFullscreen(true);
        this.collection.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        // The listener is never removed, so the bounds below are refreshed after each relayout,
        // not only the first.
        this.collection.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Constants.Rect bounds = collection.getBounds();
                bounds.origin.x = collection.getLeft();
                bounds.origin.y = collection.getTop();
                bounds.size.width = collection.getWidth();
                bounds.size.height = collection.getHeight();
                // Loading runs after the bounds have been filled in above, and changeContentIndex
                // is called only after loadManually.
                if (!started) {
                    started = true;
                    collection.loadManually();
                    collection.changeContentIndex(startIndex);
                }
            }
        });
        // Touches reach the collection through the event well's gesture handler list.
        eventWell.addGestureHandler(this.collection.getEventWellListener());
        eventWell.addView(this.collection);
        setContentView(eventWell);
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish, so it replaces the closing animation with no entering
        // animation (0) and a fade-out of this screen.
        overridePendingTransition(0, android.R.anim.fade_out);
    }

    @Override
    protected void onDestroy() {
        // The collection is unloaded and then destroyed before the activity's own onDestroy runs.
        this.collection.onUnload();
        this.collection.onDestroy();
        super.onDestroy();
    }
}
