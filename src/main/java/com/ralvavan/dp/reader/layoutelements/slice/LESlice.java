/*
 * Hosts a slice puzzle inside a layout element. A preview image is shown until a "start" generic
 * action builds the game view. After that, each selected image is shown and handed to
 * SliceDisplayListener listeners, then collapsed by a hide animation and replaced by the game view
 * growing back in. Generic actions run through ActionExecutor on the handler and return to
 * onActionResult, which drives the WAITING, PLAYING and SAVING_SCORE states, while the game view
 * reports back through the SliceGameListener callbacks. Score and chronometer displays are other
 * elements, updated by sending setText, start and resetSelection actions to their content ids.
 */
package com.ralvavan.dp.reader.layoutelements.slice;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ralvavan.dp.reader.engine.SaveScoreTask;
import com.ralvavan.dp.reader.engine.SaveScoreTask.SaveScoreListener;
import com.ralvavan.dp.reader.layoutelements.ActionExecutor;
import com.ralvavan.dp.reader.layoutelements.ActionListener;
import com.ralvavan.dp.reader.layoutelements.GestureHandler;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.slice.view.AbstractSliceGameView;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.FileSource;
import com.ralvavan.dp.reader.model.actions.AveActionSetImageFileSource;
import com.ralvavan.dp.reader.model.actions.AveGenAction;
import com.ralvavan.dp.reader.model.layoutelements.LESliceDescription;
import com.ralvavan.events.DispatchListenersManager;

import java.util.List;
import java.util.Map;
import java.util.Random;

public class LESlice extends LayoutElement<LESliceDescription> implements ActionListener<Map<String, String>>, SliceGameListener {

    /**
     * WAITING accepts start, settings changes and score saving; PLAYING lets taps reach the game
     * view; SAVING_SCORE blocks all of these until the save task reports back.
     */
    enum GameState {
        WAITING,
        PLAYING,
        SAVING_SCORE
    }

    /**
     * Receives the element's on-screen rectangle, the model image path and the loaded bitmap; the
     * runnable starts the hide animation, so until it is run the game view is never shown.
     */
    public interface SliceDisplayListener {
        void display(Rect rect, String imagePath, Bitmap bitmap, Runnable runnable);
    }

    GameState state;
    /**
     * Created on each accepted start action and attached to this layout only when the hide
     * animation ends; null before the first start.
     */
    AbstractSliceGameView gameView;
    /**
     * Shows the chosen image before the game view takes over; built in onPreload and nulled in
     * onDestroy.
     */
    PartialImageView imageView;
    private LESliceDescription.SliceGameSettings gameSettings;
    /**
     * Running total shown in the score element: reset in onStart and on each start action, and
     * increased by onGameResult for every result except TIMEOUT, so it accumulates across CONTINUE
     * rounds.
     */
    private int score;
    /**
     * Wall-clock milliseconds set in onGameStarted; onGameResult measures the elapsed play time
     * from it.
     */
    private long startTime;
    private AveGenAction setTextAction;
    private AveGenAction startAction;
    private AveGenAction resetSelectionAction;

    private SliceEventWell eventWell = new SliceEventWell(this);

    /**
     * Shrinks the height to zero around the view's middle row while the width stays unchanged;
     * fill-after keeps it collapsed until the view is removed.
     */
    Animation hideAnimation = new ScaleAnimation(1.0f, 1.0f, 1.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f);
    /**
     * Reverse of the hide animation, growing the height from zero back to full about the same
     * middle row.
     */
    private Animation showAnimation = new ScaleAnimation(1.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f);

    public LESlice(Context applicationContext) {
        super(applicationContext);

        // The 500 ms offset leaves the selected image on screen before it collapses over 175 ms;
        // both animations report to this element so onAnimationStart and onAnimationEnd can swap
        // the views.
        hideAnimation.setStartOffset(500);
        hideAnimation.setDuration(175);
        showAnimation.setDuration(175);
        hideAnimation.setFillAfter(true);
        showAnimation.setFillAfter(true);
        hideAnimation.setAnimationListener(this);
        showAnimation.setAnimationListener(this);
    }

    private static final Random random = new Random();

    /**
     * Sizes the image view's container to the element bounds rounded to whole pixels, then picks a
     * uniformly random image index; Random.nextInt throws if the description has no images.
     */
    private void pickRandomImage() {
        // Pick random image
        Constants.Rect bounds = getBounds();
        int width = (int) Math.round(bounds.size.width);
        int height = (int) Math.round(bounds.size.height);
        imageView.setParentContainer(new Rect(0, 0, width, height));
        int index = random.nextInt(_layoutElementDescription.getImages().size());

        imageView.setImageIndex(index);
    }

    @Override
    public void onPreload() {
        // Generic Actions to start the chronometer and reset the selection
        startAction = new AveGenAction("812");
        startAction.setTypeId("start");
        startAction.setContentId(_layoutElementDescription.getChronometer());

        resetSelectionAction = new AveGenAction("resetSelection");
        resetSelectionAction.setTypeId("resetSelection");
        resetSelectionAction.setContentId(_layoutElementDescription.getChronometer());

        // Initial settings come from the default index; a changeGameSettings action can replace
        // them while waiting.
        int i = _layoutElementDescription.getDefaultSettingsIndex();

        gameSettings = _layoutElementDescription.getGameSettings().get(i);

        imageView = new PartialImageView(getContext(), _layoutElementDescription, gameSettings);
        imageView.setOffset(0.0f);
        imageView.setFinalSize(1.0f);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setOrientation(_layoutElementDescription.getOrientation());

        pickRandomImage();

        addView(imageView);
    }

    @Override
    public void onLoad() {

        // removeAllViews during a game can leave the image view detached; adding a view that
        // already has a parent throws IllegalStateException, hence the check.
        if (imageView.getParent() == null) {
            addView(imageView);
        }

        // Built here, not in onPreload; onStart and onActionResult both use it, so onLoad must run
        // before either.
        setTextAction = new AveGenAction("setText");
        setTextAction.setTypeId("setText");
        setTextAction.setContentId(_layoutElementDescription.getScore());
    }

    @Override
    public void onStart() {
        score = 0;

        // Back to WAITING so a new start action is accepted, and the zero score is pushed to the
        // score element.
        state = GameState.WAITING;

        setTextAction.setActionXml("<action typeId=\"setText\" name=\"setText\">" +
        "<actionData text=\"" + score + "\"/>" +
        "</action>");

        performOnAveAction(setTextAction);
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onUnload() {
        // Sends an image action with a new empty FileSource to the model element, then detaches
        // the game view and picks a fresh random preview for the next load.
        AveActionSetImageFileSource imageSource = new AveActionSetImageFileSource();
        imageSource.setFileSource(new FileSource());
        imageSource.setContentId(_layoutElementDescription.getModel());
        performOnAveAction(imageSource);

        if (gameView != null) {
            ViewGroup vg = (ViewGroup) gameView.getParent();
            if (vg != null) {
                vg.removeView(gameView);
            }
        }

        pickRandomImage();
    }

    @Override
    public void onDestroy() {
        if (imageView != null) {
            ViewGroup vg = (ViewGroup) imageView.getParent();
            if (vg != null) {
                vg.removeView(imageView);
            }
        }
        if (gameView != null) {
            ViewGroup vg = (ViewGroup) gameView.getParent();
            if (vg != null) {
                vg.removeView(gameView);
            }
        }

        // These fields are rebuilt only by onPreload and onLoad, so both must run again before
        // this instance is reused.
        gameView = null;
        imageView = null;
        state = null;
        eventWell = null;
        hideAnimation = null;
        showAnimation = null;
        score = 0;
        setTextAction = null;
        gameSettings = null;
        startAction = null;
        startTime = 0;
        resetSelectionAction = null;
    }

    @Override
    public GestureHandler<?> getEventWellListener() {
        return eventWell;
    }

    @Override
    public final void performGenAction(final View view, final AveGenAction action) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                ActionExecutor actionExecutor = new ActionExecutor(action);
                actionExecutor.listener = LESlice.this;
                actionExecutor.execute();
            };
        };
        _handler.post(runnable);
    }

    @Override
    public final void onActionResult(AveGenAction action, List<Map<String, String>> value) {
        // Only the first map of the result is read. Its settingsIndex selects new settings only
        // while WAITING, so a running or saving game keeps its settings.
        if (action.getActionName().contentEquals("changeGameSettings")) {
            if (value != null && value.size() > 0) {
                Map<String, String> data = value.get(0);
                if (data != null && data.size() > 0) {
                    String id = data.get("settingsIndex");
                    if (id != null) {
                        if (state.equals(GameState.WAITING)) {
                            int i = Constants.parseInt(id);
                            gameSettings = _layoutElementDescription.getGameSettings().get(i);
                        }
                    }
                }
            }

        } else if (action.getActionName().contentEquals("start")) {
            // Ignored unless WAITING. The new game view is not attached here; it is added only
            // after an image is selected and the hide animation ends.
            if (state.equals(GameState.WAITING)) {

                score = 0;
                setTextAction.setActionXml("<action typeId=\"setText\" name=\"setText\">" +
                "<actionData text=\"" + score + "\"/>" +
                "</action>");

                performOnAveAction(setTextAction);

                gameView = AbstractSliceGameView.createView(getContext(), _layoutElementDescription, gameSettings);
                gameView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                gameView.setSliceGameListener(this);
                gameView.pickNewImage();

                state = GameState.PLAYING;
            }

        } else if (action.getActionName().contentEquals("saveScore")) {
            // Requires WAITING and an existing game view, then moves to SAVING_SCORE so start,
            // save and settings actions are ignored until onScoreSaved.
            if (state.equals(GameState.WAITING) && gameView != null) {

                state = GameState.SAVING_SCORE;

                // The score is passed when the task is created; once saved, the did-save actions
                // run and the state returns to WAITING.
                final SaveScoreTask saveTask = new SaveScoreTask(getContext(), _layoutElementDescription.getID(), new SaveScoreListener() {
                    @Override
                    public void onScoreSaved() {
                        performOnAveActions(_layoutElementDescription.getDidSaveScoreActions());
                        state = GameState.WAITING;
                    }
                }, score);

                // Stripes stay highlighted for 1500 ms; the delayed callback then runs the save
                // task directly and clears the highlight.
                gameView.highlightStripes();

                // Save the score after a short delay, then clear the highlight
                postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        saveTask.run();
                        gameView.clearHighlight();
                    }
                }, 1500);

            }

        } else if (action.getActionName().contentEquals("notifyEndOfLoop")) {
            // Handled exactly like the game view reporting a TIMEOUT.
            onGameResult(GameResult.TIMEOUT);
        } else {
            StringBuilder str = new StringBuilder();
            str.append("Unhandled Generic Action : ");
            str.append(action.getActionName());
        }
    }

    @Override
    public final void onGameResult(GameResult result) {

        // Reset selection
        performOnAveAction(resetSelectionAction);

        // Elapsed time since start, in seconds
        long millis = System.currentTimeMillis();
        long delta = millis - startTime;
        // Rounded to the nearest second: 12,600 ms gives 12.6, then 13.
        long elapsedSeconds = (long) Math.round(((float) delta) / 1000);

        long totalTime = gameView.getAllocatedTime();

        // TIMEOUT earns nothing; WIN and CONTINUE both add a bonus.
        if (!result.equals(GameResult.TIMEOUT)) {
            // How we compute the score
            double score_temp = score;
            int numStripes = gameView.getCurrentStripes().size();
            int numImages = gameView.getCurrentImages().size();
            // The remaining time divided by the time scale, plus stripes times images, is floored
            // and added to the running score: 60 allocated, 20 elapsed, scale 2, 4 stripes and 3
            // images give 40 / 2 + 12 = 32.
            score_temp += Math.floor((float) (totalTime - elapsedSeconds) / gameView.getCurrentTimeScale() + (numStripes * numImages));

            score = (int) score_temp;

            setTextAction.setActionXml("<action typeId=\"setText\" name=\"setText\">" +
            "<actionData text=\"" + score + "\"/>" +
            "</action>");

            performOnAveAction(setTextAction);
        }

        // Survival games end only on TIMEOUT, which runs the finished actions; other modes run the
        // lose actions on TIMEOUT and the finished actions on WIN. CONTINUE leaves the state
        // PLAYING in both.
        if (gameSettings.getGameType().isSurvival()) {
            if (result.equals(GameResult.TIMEOUT)) {

                state = GameState.WAITING;

                // gameFinishedActions
                performOnAveActions(_layoutElementDescription.getFinishedActions());

            }

        } else {
            // Non survival send appropriate actions (win/lost)
            if (result.equals(GameResult.TIMEOUT)) {

                state = GameState.WAITING;

                // Lost
                performOnAveActions(_layoutElementDescription.getLoseActions());

            } else if (result.equals(GameResult.WIN)) {

                state = GameState.WAITING;

                // Win
                performOnAveActions(_layoutElementDescription.getFinishedActions());
            }
        }

    }

    @Override
    public final void onGameStarted() {
        startTime = System.currentTimeMillis();

        // Rounded to a whole number but stored as a float, so the duration attribute reads like
        // 60.0.
        float duration = Math.round(gameView.getAllocatedTime());
        startAction.setActionXml("<action typeId=\"start\" name=\"812\">" +
                "<actionData duration=\"" + duration + "\"/>" +
                "</action>");

        performOnAveAction(startAction);

    }

    @Override
    public final void onImageSelected(int index) {

        // Clears the game view so the image view can be shown again. The callback passed to
        // setImageIndex dispatches the element's on-screen rectangle, the model path and the
        // bitmap through DispatchListenersManager, and its inner runnable starts the hide
        // animation.
        removeAllViews();
        // Uses the measured size here, while pickRandomImage uses the description bounds.
        imageView.setParentContainer(new Rect(0, 0, getMeasuredWidth(), getMeasuredHeight()));
        imageView.setImageIndex(index, new Runnable() {
            @Override
            public void run() {
                // Now that we have loaded the view we can perform an animation
                final String tmpImagePath = _layoutElementDescription.getModel();
                int[] tmpLocationOnScreen = new int[2];
                getLocationOnScreen(tmpLocationOnScreen);
                Rect tmpGlobalVisibleRect = new Rect(tmpLocationOnScreen[0], tmpLocationOnScreen[1], tmpLocationOnScreen[0] + getWidth(), tmpLocationOnScreen[1] + getHeight());

                DispatchListenersManager.getInstance().perform(SliceDisplayListener.class, tmpGlobalVisibleRect, tmpImagePath, imageView.getBitmap(), new Runnable() {
                    @Override
                    public void run() {
                        imageView.startAnimation(hideAnimation);
                    }
                });
            }
        });

        addView(imageView);
    }

    @Override
    public void onAnimationStart(Animation animation) {
        // As the game view starts growing in during play it is reset first; outside PLAYING it is
        // left untouched.
        if (animation == showAnimation) {
            if (state.equals(GameState.PLAYING)) {
                gameView.reset();
            }
        }
    }

    @Override
    public void onAnimationEnd(Animation animation) {

        super.onAnimationEnd(animation);
        // When the image view finishes collapsing it is swapped for the game view, which then
        // grows in with the show animation.
        if (animation == hideAnimation) {
            removeAllViews();
            addView(gameView);

            gameView.startAnimation(showAnimation);
        }
    }
}
