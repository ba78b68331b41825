package com.ralvavan.dp.reader.layoutelements.karaoke;

import android.content.Context;
import android.graphics.RectF;
import android.view.View;
import android.widget.FrameLayout;

import com.ralvavan.dp.reader.layoutelements.GestureHandler;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.model.Status;
import com.ralvavan.dp.reader.model.layoutelements.LEHighlightDescription;

import java.util.ArrayList;
import java.util.List;

/**
 * The highlights of a karaoke page: each highlight is one or more coloured frames over the page,
 * shown when LEKaraoke reaches its time.
 */
public class LEHighlight extends LayoutElement<LEHighlightDescription> {

    /** One coloured frame of a highlight. */
    public static final class HighlightView extends View {
        public HighlightView(Context context) {
            super(context);
        }
    }

    /** The frames of each highlight, in the order of the description's highlights. */
    public final List<List<HighlightView>> highlightViews = new ArrayList<List<HighlightView>>();

    public LEHighlight(Context context) {
        super(context);
    }

    /**
     * Builds the frames of every highlight, all hidden, once the element has its size.
     */
    public void prepareHighlights() {
        resetHighlights();
        // Built only once; a later call just hides the frames again.
        if (!highlightViews.isEmpty()) {
            return;
        }
        // One colour for every frame of every highlight.
        int color = _layoutElementDescription.getHighlightDetails().getColor();
        for (LEHighlightDescription.Highlight highlight : _layoutElementDescription.getHighlights()) {
            List<HighlightView> views = new ArrayList<HighlightView>();
            for (RectF frame : highlight.getFrames()) {
                HighlightView view = new HighlightView(getContext());
                view.setBackgroundColor(color);
                view.setVisibility(View.INVISIBLE);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        Math.round(frame.width() * getWidth()), Math.round(frame.height() * getHeight()));
                params.leftMargin = Math.round(frame.left * getWidth());
                params.topMargin = Math.round(frame.top * getHeight());
                addView(view, params);
                // laid out at once, so that hit tests on the frames work before the next layout pass
                view.layout(params.leftMargin, params.topMargin, params.leftMargin + params.width,
                        params.topMargin + params.height);
                views.add(view);
            }
            highlightViews.add(views);
        }
    }

    /**
     * Shows the highlight at index, alone.
     */
    public void setItemAtVisible(int index) {
        // Any index out of range, such as -1, hides every frame.
        for (int i = 0; i < highlightViews.size(); i++) {
            for (HighlightView view : highlightViews.get(i)) {
                view.setVisibility(i == index ? View.VISIBLE : View.INVISIBLE);
            }
        }
    }

    /** Hides every highlight. */
    public void resetHighlights() {
        setItemAtVisible(-1);
    }

    @Override
    public GestureHandler<?> getEventWellListener() {
        // Null: the highlights take no gestures.
        return null;
    }

    @Override
    public void onPreload() {
        // Nothing to load, so it is marked loaded at once.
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
        resetHighlights();
    }

    @Override
    public void onDestroy() {
        removeAllViews();
        // Cleared, so the next prepareHighlights builds the frames again.
        highlightViews.clear();
    }
}
