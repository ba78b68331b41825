/*
 * Shows an annotation's title and note in two text views and writes them back through the
 * annotations manager when the fragment is destroyed. The package-visible bookId,
 * annotationsManager, annotation and location are never assigned in this class, so the code that
 * creates the fragment sets them. onCreateView fills the views from an existing annotation.
 * onDestroy either updates that annotation or, when none was given, asks the manager to create a
 * note, and then saves it. Nothing is written when no manager was set or when both texts are
 * empty.
 */
package com.ralvavan.dp.reader.annotations;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralvavan.dp.reader.R;
import com.ralvavan.dp.reader.model.annotations.AnnotationsManager;
import com.ralvavan.dp.reader.model.annotations.IAnnotation;

/**
 * 
 * Displays an annotation's title and note and saves the edits when destroyed.
 * 
 * 
 */
public final class AnnotationDetailsFragment extends Fragment {

    private View rootView = null;

    private TextView noteView;

    private TextView titleView;

    String bookId;

    AnnotationsManager annotationsManager;

    IAnnotation annotation;

    String location;

    /**
     * Creates a new instance of the fragment.
     * 
     * @return the newly created fragment
     */
    public static AnnotationDetailsFragment newInstance() {
        AnnotationDetailsFragment fragment = new AnnotationDetailsFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public AnnotationDetailsFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.afdpreader_fragment_annotation_details, container, false);

        titleView = (TextView) rootView.findViewById(R.id.note_title);
        noteView = (TextView) rootView.findViewById(R.id.note_text);
        // With no annotation assigned, the views keep the layout's defaults; this is the new-note
        // case that onDestroy turns into createNote.
        if (annotation != null && rootView != null) {
            titleView.setText(annotation.getTitle());
            noteView.setText(annotation.getNote());
        }

        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_annotation_details, menu);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The host must be an ActionBarActivity; any other host makes this cast throw
        // ClassCastException.
        ActionBar actionBar = ((ActionBarActivity) (getActivity())).getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Reads titleView and noteView, which onCreateView assigned, so the views must have been
        // created before destruction.
        if (annotationsManager != null) {
            String title = titleView.getText().toString();
            String note = noteView.getText().toString();
            // Saving is skipped only when both texts are empty, so one filled field is enough; for
            // example, an empty title with note "x" still creates or updates a note.
            if (!(TextUtils.isEmpty(title) && TextUtils.isEmpty(note))) {
                if (title == null) {
                    title = "";
                }
                if (annotation == null) {
                    // No existing annotation, so the manager builds a new note from bookId and
                    // location plus the edited texts.
                    annotation = annotationsManager.createNote(bookId, title, note, location);
                } else {
                    // Stamps the edit time as the current epoch milliseconds before replacing the
                    // texts.
                    annotation.setModificationDate(System.currentTimeMillis());
                    annotation.setNote(note);
                    annotation.setTitle(title);
                }
                // Both branches end here, so new and edited annotations are persisted by the same
                // save call.
                annotationsManager.save(annotation);
            }
        }
    }
}
