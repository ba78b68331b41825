/*
 * Floating panel with bookmark, show-notes and create-note buttons, whose child views are looked
 * up after XML inflation. Each button press fades the panel in at full opacity and then calls
 * every registered PanelListener: bookmark calls onPanelRefresh, show-notes calls onPanelOpened
 * and create-note calls onPanelClosed. showAnnotations fades the panel in to restingAlpha and then
 * schedules a fade to transparent. setNumberOfNotes and setActive bring the note count and
 * bookmark state back in and recompute restingAlpha.
 */
package com.ralvavan.dp.reader.annotations;

import android.animation.Animator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.ralvavan.dp.reader.AppResources;
import com.ralvavan.utils.ButtonUtils;

import java.util.concurrent.CopyOnWriteArrayList;

public class ActionButtonsView extends LinearLayout implements AnnotationsPanel {

    /**
     * Opacity the panel fades in to. updateAlpha sets it to 1 or 0.5, and the click handlers force
     * 1 only while their own showAnnotations call runs.
     */
    public float restingAlpha = 1f;

	protected TextView notesCounter;
	protected ImageView showNotesButton;
	protected ImageView createNoteButton;
    protected View showNotesContainer;

	protected ToggleButton bookmarkButton;

	/**
	 * Copy-on-write, so the notify loops can iterate while listeners are being added. add does not
	 * deduplicate, so a listener registered twice is called twice.
	 */
	protected CopyOnWriteArrayList<AnnotationsPanel.PanelListener> listeners = new CopyOnWriteArrayList<AnnotationsPanel.PanelListener>();
	
	public ActionButtonsView(Context context) {
		super(context);
	}

	public ActionButtonsView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ActionButtonsView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Children can only be found once inflation has finished. setNumberOfNotes, setActive and
        // the click handlers all rely on these fields, and the casts fail if the layout uses other
        // widget types.
        createNoteButton = (ImageView) findViewById(AppResources.Ids.button_create_note);
        showNotesButton = (ImageView) findViewById(AppResources.Ids.button_show_notes);
        showNotesContainer = findViewById(AppResources.Ids.button_show_notes_container);

        bookmarkButton = (ToggleButton) findViewById(AppResources.Ids.button_bookmark);
        
        showNotesButton.setOnTouchListener(ButtonUtils.getFilterTouchListener());
        createNoteButton.setOnTouchListener(ButtonUtils.getFilterTouchListener());
        bookmarkButton.setOnTouchListener(ButtonUtils.getFilterTouchListener());
        
		bookmarkButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
                // Forces a fade to full opacity on a deliberate press. The animator reads
                // restingAlpha when showAnnotations is called, so restoring it straight afterwards
                // leaves the running fade unchanged.
                float tempAlpha = restingAlpha;
                restingAlpha = 1f;
                showAnnotations();
                restingAlpha = tempAlpha;
				notifyToggleBookmark();
			}
		});

        notesCounter = (TextView) findViewById(AppResources.Ids.notes_counter);
        showNotesButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        float tempAlpha = restingAlpha;
                        restingAlpha = 1f;
                        showAnnotations();
                        restingAlpha = tempAlpha;
                        notifyShowNotes();
                    }
                });

		createNoteButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
                float tempAlpha = restingAlpha;
                restingAlpha = 1f;
                showAnnotations();
                restingAlpha = tempAlpha;
				notifyCreateNote();
			}
		});
	}

	/**
	 * Create-note button path, sent through onPanelClosed; the controller answers it by opening
	 * the notes screen in create mode.
	 */
	final void notifyCreateNote()
	{
        for(AnnotationsPanel.PanelListener l : listeners){
            l.onPanelClosed();
        }
	}

	final void notifyShowNotes()
	{
        for(AnnotationsPanel.PanelListener l : listeners){
            l.onPanelOpened();
        }
	}

	final void notifyToggleBookmark()
	{
        for(AnnotationsPanel.PanelListener l : listeners){
            l.onPanelRefresh();
		}
	}

    private void updateAlpha()
    {
        // Half opacity only when there are no notes and the bookmark is unchecked: count 0 and
        // unchecked gives 0.5, count 3 gives 1. The new value takes effect on the next
        // showAnnotations.
        restingAlpha = 1f;
        if (numberOfNotes == 0 && !bookmarkButton.isChecked()) {
            restingAlpha = 0.5f;
        }
    }

    protected int numberOfNotes;

    @Override
    public void setNumberOfNotes(int count)
    {
        numberOfNotes = count;
        // Zero removes the counter container from the layout instead of showing 0. Any other
        // value, negative ones included, is shown as text.
        if (count == 0) {
            showNotesContainer.setVisibility(View.GONE);
        }
        else {
            showNotesContainer.setVisibility(View.VISIBLE);
            notesCounter.setText(Integer.toString(count));
        }
        updateAlpha();
    }

    @Override
    final public void setActive(boolean active) {
		bookmarkButton.setChecked(active);
        updateAlpha();
	}

	@Override
    final public void setListener2(AnnotationsPanel.PanelListener listener)
	{
        listeners.add(listener);
	}
	
	@Override
    public boolean onTouchEvent(MotionEvent event) {
		showAnnotations();
		return super.onTouchEvent(event);
	}

	@Override
	final public void showAnnotations() {
		// Cancelling first makes repeated calls restart the cycle rather than stack. The cancel
		// fires the empty onAnimationCancel.
		animate().cancel();
		animate().alpha(restingAlpha).setStartDelay(0).setDuration(800)
			.setListener(new Animator.AnimatorListener() {
				
				@Override
				final public void onAnimationStart(Animator animation) {}
				
				@Override
				final public void onAnimationRepeat(Animator animation) {}
				
				@Override
				final public void onAnimationEnd(Animator animation) {
					
					// After 1500 ms visible, fades to transparent over 1000 ms. Clearing the
					// listener before that fade starts keeps its end from re-entering this
					// handler.
					animate().alpha(0).setStartDelay(1500).setDuration(1000);
					animate().setListener(null);
				}
				
				@Override
				final public void onAnimationCancel(Animator animation) {}
			});
	}

    @Override
    final public void hideAnnotations() {
        setVisibility(View.GONE);
    }

    @Override
    final public void clearAnnotations() {
        setVisibility(View.VISIBLE);
	}

}
