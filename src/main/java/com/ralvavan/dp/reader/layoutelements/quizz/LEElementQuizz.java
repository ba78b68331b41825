/*
 * Keeps one boolean per answer, shown as the description's selected colour or a transparent
 * background, and moves it between the view, the shared LayoutElementValues store and the quiz.
 * Taps reach handleSingleTap through the QuizzGestureListener returned as the event listener. Quiz
 * actions arrive in performGenAction, which compares names exactly, so any other name does
 * nothing.
 */
package com.ralvavan.dp.reader.layoutelements.quizz;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.ralvavan.dp.reader.layoutelements.ActionListener;
import com.ralvavan.dp.reader.layoutelements.GestureHandler;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.LayoutElementValues;
import com.ralvavan.dp.reader.model.Status;
import com.ralvavan.dp.reader.model.actions.AveGenAction;
import com.ralvavan.dp.reader.model.layoutelements.LEElementQuizzDescription;

import java.util.List;
import java.util.Map;

/**
 * One answer of a quiz: a tap selects or unselects it. Its LEQuizz sends it the quiz actions
 * (save, load, show, resetSelection, check, submit) with itself as sender.
 */
public class LEElementQuizz extends LayoutElement<LEElementQuizzDescription> implements ActionListener<Map<String, String>> {

    private final QuizzGestureListener gestureListener;

    /**
     * Starts false, so a fresh answer is unselected until a tap or a load changes it.
     */
    private boolean selected = false;

    public LEElementQuizz(Context context) {
        super(context);
        this.gestureListener = new QuizzGestureListener(this);
    }

    /** A tap toggles the selection. */
    public void handleSingleTap() {
        selectAnswer(!this.selected);
    }

    /**
     * Sets the flag and the background together, so the colour always matches the state; every
     * change of selection goes through here.
     */
    private void selectAnswer(boolean selected) {
        this.selected = selected;
        setBackgroundColor(selected ? _layoutElementDescription.getSelectedColor() : Color.TRANSPARENT);
    }

    @Override
    public void performGenAction(View sender, AveGenAction action) {
        String name = action.getActionName();
        if (name.equals("save")) {
            // Stored under this element's ID with the key "selected", which load reads back.
            LayoutElementValues.getInstance().setLayoutElementValue(_layoutElementDescription.getID(), "selected", this.selected);
        } else if (name.equals("load")) {
            // An answer never saved falls back to "false" and shows unselected; parseBoolean also
            // turns any text other than "true" (in any case) into false.
            selectAnswer(Boolean.parseBoolean(LayoutElementValues.getInstance().getLayoutElementValue(
                    _layoutElementDescription.getID(), "selected", "false")));
        } else if (name.equals("show")) {
            // Reveals the solution: good answers become selected, the others cleared.
            selectAnswer(_layoutElementDescription.isGoodAnswer());
        } else if (name.equals("resetSelection")) {
            selectAnswer(false);
        } else if (name.equals("check") && sender instanceof LEQuizz) {
            // one answer: right when its selection matches whether it is a good answer
            ((LEQuizz) sender).setCheckResult(this.selected == _layoutElementDescription.isGoodAnswer() ? 1 : 0, 1);
        } else if (name.equals("submit") && sender instanceof LEQuizz && this.selected) {
            ((LEQuizz) sender).answers.add(_layoutElementDescription.getID());
        }
    }

    @Override
    public void onActionResult(AveGenAction action, List<Map<String, String>> results) {
    }

    @Override
    public GestureHandler<?> getEventWellListener() {
        return this.gestureListener;
    }

    @Override
    public void onPreload() {
        // There is nothing to fetch, so the element reports itself loaded as soon as preloading
        // starts.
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
