/*
 * A layout element that shows a list of images in a horizontal PagerDiaporama, with a dot
 * PageIndicator, an optional automatic slideshow, per-image actions and a full-screen view.
 * currentIndex is the shared position: the pager reports arrivals through isAtIndex,
 * changeContentIndex and the slideshow runnable move it, and onSaveLEState and onRestoreLEState
 * persist it under "change_content_index". onPreload fills the shared description list and
 * positions the pager, and onLoad repositions it only if the index changed in between. onStart
 * begins listening for index changes, each of which can schedule the next slideshow step on
 * _handler.
 */
package com.ralvavan.dp.reader.layoutelements.imagescollection;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.ralvavan.dp.reader.engine.navigation.ContentIndexController;
import com.ralvavan.dp.reader.engine.navigation.Pager;
import com.ralvavan.dp.reader.engine.navigation.PagerDiaporama;
import com.ralvavan.dp.reader.layoutelements.GestureHandler;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.LayoutElementValues;
import com.ralvavan.dp.reader.layoutelements.image.LEImage;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEImageCollectionDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEImageDescription;
import com.ralvavan.dp.reader.widget.pager.gesture.PagerGestureDelegate;
import com.ralvavan.events.DispatchEvent;
import com.ralvavan.events.DispatchListenersManager;
import com.ralvavan.utils.Pixels;
import com.ralvavan.utils.widgets.pagedview.PageIndicator;

import java.util.ArrayList;
import java.util.List;

public class LEImagesCollection extends LayoutElement<LEImageCollectionDescription> implements PagerDiaporama.FadeAnimationChangeIndexListener, ContentIndexController {

    private PagerDiaporama diaporama;
    /**
     * The adapter holds this same list instance, so onPreload refills it in place rather than
     * replacing it.
     */
    private ArrayList<LEImageDescription> imageDescriptions = new ArrayList<>();
    private ImagesCollectionGestureListener gestureListener;
    private LinearLayout indicatorContainer;
    private PageIndicator pageIndicator;
    /**
     * Height of the indicator bar in pixels, converted from 30 dp; it is also used as the caption
     * offset.
     */
    private int indicatorHeight = Pixels.convertDipsToPixels(getContext(), 30);
    /**
     * startReached and loopCompleted detect one full slideshow cycle back to the start index;
     * onUnload clears both.
     */
    public boolean startReached;
    public boolean loopCompleted;
    private int currentIndex = 0;
    /**
     * Index at which onPreload, onLoad or onUnload last positioned the pager; -1 until the first
     * preload.
     */
    private int savedIndex = -1;
    /**
     * Items are built in KEN_BURNS mode with best quality off.
     */
    private ImagesCollectionAdapter adapter = new ImagesCollectionAdapter(getContext(), imageDescriptions, LEImage.DisplayMode.KEN_BURNS, false);
    /**
     * True while a fade started by changeContentIndex runs, until onFadeAnimationEnd.
     */
    private boolean changingIndex = false;
    /**
     * A change request that arrived while the pager was still scrolling; isAtIndex replays it.
     */
    public boolean hasPendingIndexChange;
    public int pendingContentIndex;

    public LEImagesCollection(Context context) {
        super(context);

        this.diaporama = new PagerDiaporama(getContext(), AVEDocument.NavigationModeType.SCROLL);
        this.diaporama.setGestureMode(PagerGestureDelegate.Mode.THIRD);
        this.diaporama.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        this.diaporama.setOrientation(LinearLayout.HORIZONTAL);
        this.diaporama.setAdapter(adapter, false);

        this.indicatorContainer = new LinearLayout(getContext());
        FrameLayout.LayoutParams indicatorLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, indicatorHeight);
        indicatorLayoutParams.gravity = Gravity.BOTTOM;
        this.indicatorContainer.setLayoutParams(indicatorLayoutParams);
        this.indicatorContainer.setBackgroundColor(Color.argb(150, 50, 50, 50));

        this.pageIndicator = new PageIndicator(getContext());
        this.pageIndicator.setLayoutParams(new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        indicatorContainer.addView(this.pageIndicator);

        this.addView(diaporama);
        this.addView(indicatorContainer);

        // The listener gets the pager's own gesture handler immediately, because it dereferences
        // pagerGesture when handling gestures.
        gestureListener = new ImagesCollectionGestureListener(this);
        gestureListener.pagerGesture = diaporama.getPagerLayoutEventWell();
    }

    public Pager getPager() {
        return diaporama;
    }

    /**
     * The index stored for this element's ID is looked up first, defaulting to the description's
     * start index. That value then serves as the default for the group lookup over the element's
     * group IDs, whose result is returned. Example: with nothing stored and a start index of 2,
     * the result is 2.
     */
    protected int getDPChangeContentIndex() {
        // First try from instance specifics
        getContext();
        LayoutElementValues values = LayoutElementValues.getInstance();
        String id = _layoutElementDescription.getID();
        int startIndex = _layoutElementDescription.getStartIndex();
        List<String> ids = new ArrayList<>();
        ids.add(id);
        int changeIndex = values.getValue("AFLayoutElementID_", ids, "change_content_index", Integer.valueOf(startIndex)).intValue();

        // Then from group specifics
        getContext();
        return LayoutElementValues.getInstance().getGroupInt(_layoutElementDescription.getGroupsIDs(), "change_content_index", changeIndex);
    }

    @Override
    protected boolean onSaveLEState() {
        super.onSaveLEState();
        if (super.onSaveLEState()) {
            getContext();
            // Stored under the element ID, the key that getDPChangeContentIndex reads first.
            LayoutElementValues.getInstance().setLayoutElementValue(_layoutElementDescription.getID(), "change_content_index", Integer.valueOf(currentIndex));

            return true;
        }
        return false;
    }

    @Override
    public void onRestoreLEState() {
        super.onRestoreLEState();
        // The restored index takes effect at the next onPreload or onLoad, which position the
        // pager at currentIndex.
        currentIndex = getDPChangeContentIndex();
    }

    @Override
    public void onPreload() {
        // Records where the pager is placed so that onLoad can tell whether currentIndex moved in
        // between.
        savedIndex = currentIndex;

        setBackgroundColor(_layoutElementDescription.getBackgroundColor());
        adapter.slideshowAutomatic = _layoutElementDescription.isSlideshowAutomatic();
        if (_layoutElementDescription.isShowPageControl()) {
            indicatorContainer.setVisibility(View.VISIBLE);
        } else {
            indicatorContainer.setVisibility(View.GONE);
        }
        // The caption is lifted by the bar height only when both the caption and the page control
        // show; otherwise -1 is passed.
        if (_layoutElementDescription.hasCaptionShowed() && _layoutElementDescription.isShowPageControl()) {
            adapter.captionOffset = indicatorHeight;
        } else {
            adapter.captionOffset = -1;
        }
        // Refilling in place keeps the adapter's list reference valid.
        imageDescriptions.clear();
        imageDescriptions.addAll(_layoutElementDescription.getLayoutElementsImageDescription());
        pageIndicator.setDotCount(imageDescriptions.size());

        diaporama.setAdapter(adapter, false);
        diaporama.setStartScreen(currentIndex);
        diaporama.preloadPages();
        showCurrentScreen();
    }

    @Override
    public void onLoad() {
        // Example: preload places the pager at 0, then a restore sets currentIndex to 3; onLoad
        // sees 0 != 3, unloads the pages, repositions at 3 and preloads again before loading.
        if (savedIndex != currentIndex) {
            savedIndex = currentIndex;
            diaporama.unloadPages();
            diaporama.setStartScreen(currentIndex);
            diaporama.preloadPages();
            showCurrentScreen();
        }
        diaporama.loadPages();
    }

    @Override
    public void onStart() {
        diaporama.startPages();
        // isAtIndex runs once for the starting index so its scroll actions, indicator dot and
        // first slideshow step happen without a pager move; the listener added afterwards receives
        // later moves.
        isAtIndex(diaporama, currentIndex, null);
        diaporama.addIndexListener(this);
    }

    @Override
    public void onPause() {
        diaporama.pausePages();
        // Pausing removes any queued slideshow step; onStart schedules a new one through
        // isAtIndex.
        cancelSlideshow();
    }

    @Override
    public void onUnload() {
        // Persistent elements keep their index across an unload, and others return to 0. The pager
        // is then repositioned and preloaded at once, and the loop flags are cleared so the next
        // start counts the cycle afresh.
        if (_layoutElementDescription.isPersistent()) {
            savedIndex = currentIndex;
        } else {
            currentIndex = 0;
            savedIndex = currentIndex;
        }
        diaporama.removeIndexListener(this);
        diaporama.unloadPages();
        diaporama.setStartScreen(currentIndex);
        diaporama.preloadPages();
        showCurrentScreen();
        startReached = false;
        loopCompleted = false;
    }

    @Override
    public void onDestroy() {
        // Teardown stops the slideshow, detaches the listener from the pager and this element,
        // destroys each item the pager holds, stops listening for index changes, then removes the
        // child views.
        cancelSlideshow();
        if (gestureListener != null) {
            gestureListener.pagerGesture = null;
            gestureListener.setLayoutElement(null);
        }
        gestureListener = null;
        for (int i = 0; i < diaporama.getChildCount(); i++) {
            View child = diaporama.getChildAt(i);
            if (child instanceof ImagesCollectionItem) {
                ((ImagesCollectionItem) child).destroy();
            }
        }
        diaporama.removeIndexListener(this);
        removeAllViews();
    }

    @Override
    protected synchronized void computeMemorySize() {
    }

    private void showCurrentScreen() {
        diaporama.setCurrentScreen(currentIndex, false);
    }

    @Override
    public void changeContentIndex(final int index) {
        // The change runs later on _handler, so the checks below see the state at that moment
        // rather than at call time.
        _handler.post(new Runnable() {

            @Override
            public void run() {
                // Requests made during a running change fade are dropped, not queued.
                if (changingIndex && diaporama.animating) {
                    return;
                }

                if (index == currentIndex) {
                    return;
                }

                // Out-of-range indexes are ignored, so previousContentIndex at 0 and
                // nextContentIndex on the last image do nothing.
                if (index >= 0 && index < imageDescriptions.size()) {
                    // With the scroller idle, the pager fades to the new index over 500 ms;
                    // otherwise the request is parked for isAtIndex, and only the latest parked
                    // index is kept.
                    if (diaporama.getScroller().isFinished()) {
                        diaporama.getScroller().abortAnimation();
                        currentIndex = index;
                        changingIndex = true;
                        diaporama.setFadeAnimationChangeIndexListener(LEImagesCollection.this);
                        diaporama.fadeToScreen(currentIndex, 500L);
                    } else {
                        hasPendingIndexChange = true;
                        pendingContentIndex = index;
                    }
                }
            }
        });
    }

    @Override
    public void onFadeAnimationEnd() {
        // Clearing the listener and the flag lets changeContentIndex start new fades again.
        diaporama.setFadeAnimationChangeIndexListener(null);
        changingIndex = false;
    }

    @Override
    public int getContentIndex() {
        return currentIndex;
    }

    @Override
    public void previousContentIndex() {
        changeContentIndex(currentIndex - 1);
    }

    @Override
    public void nextContentIndex() {
        changeContentIndex(currentIndex + 1);
    }

    @Override
    public void startFullscreen() {
        openFullScreen();
    }

    @Override
    public GestureHandler<?> getEventWellListener() {
        return gestureListener;
    }

    /**
     * Listeners registered for ImagesCollectionFullScreenListener are notified first; the
     * full-screen activity then receives the description and current index. The context must be an
     * Activity for the casts below.
     */
    public final void openFullScreen() {
        if (_layoutElementDescription.isFullScreen()) {

            DispatchListenersManager.getInstance().perform(new DispatchEvent(ImagesCollectionFullScreenListener.class) {

                @Override
                public void dispatch(Object listener) {
                    ((ImagesCollectionFullScreenListener) listener).onStartFullScreen(LEImagesCollection.this);
                }
            });

            Intent fullScreenIntent = new Intent(getContext(), LEImagesCollectionFullScreenActivity.class);
            fullScreenIntent.putExtra("ExtraDescription", _layoutElementDescription);
            fullScreenIntent.putExtra("ExtraDiaporamaIndex", currentIndex);

            ((Activity) getContext()).startActivityForResult(fullScreenIntent, 4900);
            ((Activity) getContext()).overridePendingTransition(android.R.anim.fade_in, 0);
        }
    }

    @Override
    public void isAtIndex(Pager parent, int index, com.ralvavan.dp.reader.engine.GestureHandler pageGesture) {
        // Called by the pager on each arrival and once from onStart. It updates the index and dot,
        // runs the new image's Scroll actions, replays any parked change, then decides whether to
        // queue the next slideshow step.
        currentIndex = index;
        pageIndicator.setActiveDot(index);

        // Perform the scroll actions of the current image
        if (getCurrentLEImageDescription() != null) {
            List<AveActionDescription> aveActions = getCurrentLEImageDescription().getAveActions(AveActionDescription.TriggerType.Scroll);
            for (AveActionDescription aveActionDescription : aveActions) {
                performOnAveAction(aveActionDescription);
            }
        }

        if (hasPendingIndexChange) {
            hasPendingIndexChange = false;
            changeContentIndex(pendingContentIndex);
        }

        // Example with 3 images, start index 0 and no looping: arrivals 0, 1, 2 each schedule a
        // step, and 0 sets startReached; the second arrival at 0 sets loopCompleted, so no step is
        // scheduled and the show stops on the start image.
        if (startReached && index == getLayoutElementDescription().getStartIndex()) {
            loopCompleted = true;
        }
        if (!getLayoutElementDescription().isSlideshowLoop() && startReached && loopCompleted) {
            // No more slideshow.
        } else {
            scheduleSlideshow();
        }
        if (index == getLayoutElementDescription().getStartIndex()) {
            startReached = true;
        }
    }

    /**
     * Returns null when currentIndex is outside the list, for example while the list is empty.
     */
    public LEImageDescription getCurrentLEImageDescription() {
        if (currentIndex >= 0 && currentIndex < imageDescriptions.size()) {
            return imageDescriptions.get(currentIndex);
        } else {
            return null;
        }
    }

    /**
     * Each step advances currentIndex and wraps to 0 past the end. With the fade effect and a
     * positive duration it always fades. Otherwise a wrap to 0 fades, even with a zero duration,
     * while a forward move scrolls over the duration or jumps at once when the duration is 0.
     */
    private Runnable slideshowRunnable = new Runnable() {
        @Override
        public void run() {
            long transitionDuration = getLayoutElementDescription().getSlideshowTransitionMsDuration();
            // Cross fade.
            if (getLayoutElementDescription().getSlideshowEffect() == LEImageCollectionDescription.SLIDESHOW_EFFECT_FADE && transitionDuration > 0) {
                currentIndex++;
                if (currentIndex >= imageDescriptions.size()) {
                    currentIndex = 0;
                }
                diaporama.fadeToScreen(currentIndex, transitionDuration);
            } else {
                // Slide.
                currentIndex++;
                if (currentIndex >= imageDescriptions.size()) {
                    currentIndex = 0;
                    diaporama.fadeToScreen(currentIndex, transitionDuration);
                } else if (transitionDuration > 0) {
                    diaporama.scrollToPage(null, currentIndex, transitionDuration);
                } else {
                    diaporama.setCurrentScreen(currentIndex);
                }
            }
        }
    };

    /**
     * Only one step is ever queued, because pending callbacks are removed before posting.
     */
    public final void scheduleSlideshow() {
        if (getLayoutElementDescription().isSlideshowAutomatic()) {
            long transitionDuration = getLayoutElementDescription().getSlideshowTransitionMsDuration();
            long imageDuration = getLayoutElementDescription().getSlideshowImageMsDuration();

            long duration;
            // Example: image 3000 ms with transition 1000 ms gives 2750 ≥ 1000, so the delay is
            // 3000. Image 1000 ms with transition 1000 ms gives 750 < 1000, so the delay is 1250,
            // leaving the transition room plus 250 ms.
            if (transitionDuration > 0 && getLayoutElementDescription().getSlideshowImageMsDuration() - 250 < transitionDuration) {
                duration = transitionDuration + 250;
            } else {
                duration = imageDuration;
            }
            _handler.removeCallbacks(slideshowRunnable);
            _handler.postDelayed(slideshowRunnable, duration);
        }
    }

    public final void cancelSlideshow() {
        _handler.removeCallbacks(slideshowRunnable);
    }

}
