/*
 * Lists a book's notes, keeps that list in step with the annotations manager, and lets the user
 * open a note, swipe it away, or multi-select and delete notes. bookPath and annotationsManager
 * must be set before onCreate. onCreate loads the notes, builds the adapter over the same list
 * object and registers a modification listener, which onDestroy removes. Bookmarks are ignored.
 * Taps are forwarded to the host activity, which onAttach requires to implement
 * OnFragmentInteractionListener.
 */
package com.ralvavan.dp.reader.annotations;

import android.app.Activity;
import android.app.Fragment;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ralvavan.dp.reader.R;
import com.ralvavan.dp.reader.model.annotations.AnnotationTypeEnum;
import com.ralvavan.dp.reader.model.annotations.AnnotationsManager;
import com.ralvavan.dp.reader.model.annotations.IAnnotation;
import com.ralvavan.dp.reader.model.locations.PagePositionLocation;
import com.ralvavan.dp.reader.model.locations.ReaderLocation;
import com.ralvavan.utils.widgets.SwipeDismissListViewTouchListener;

import java.util.ArrayList;
import java.util.List;

/**
 * A fragment representing a list of annotations.
 * <p/>
 * <p/>
 * Activities containing this fragment MUST implement the
 * {@link OnFragmentInteractionListener} interface.
 */
public final class AnnotationsListFragment extends Fragment implements AdapterView.OnItemClickListener
{

    /**
     * The host activity, set in onAttach and cleared in onDetach, so clicks after detach are
     * dropped.
     */
    private OnFragmentInteractionListener listener;

    private AbsListView listView;

    private ArrayAdapter<IAnnotation> adapter;

    /**
     * The same list object backs the adapter, so every add or remove here becomes visible once
     * notifyDataSetChanged is called.
     */
    private List<IAnnotation> annotations;

    String bookPath;

    AnnotationsManager annotationsManager;

    /**
     * Mirrors manager changes into the list. Swipe deletions rely on this path to remove the row,
     * because onDismiss only calls the manager.
     */
    AnnotationsManager.AnnotationsModificationListener modificationListener = new AnnotationsManager.AnnotationsModificationListener() {
        @Override
        public void onLoaded()
        {
        }

        @Override
        public void onAnnotationUpdated(IAnnotation annotation, AnnotationsManager.ModificationType type)
        {
            // Only notes are shown, so bookmark changes never touch the list.
            if (annotation.getType() == AnnotationTypeEnum.BOOKMARK)
            {
                return;
            }
            if (type == AnnotationsManager.ModificationType.New)
            {
                annotations.add(annotation);
                adapter.notifyDataSetChanged();
            }
            else if (type == AnnotationsManager.ModificationType.Deleted)
            {
                // remove(Object) matches by equals; if multi-select delete already took the item
                // out, this call changes nothing.
                annotations.remove(annotation);
                adapter.notifyDataSetChanged();
            }
            else
            {
                // Any other change (an edit) refreshes the shown rows, since the list itself is
                // unchanged but item contents may differ.
                adapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Creates a new instance of this fragment.
     *
     * @return A new instance of AnnotationsListFragment.
     */
    public static AnnotationsListFragment newInstance()
    {
        AnnotationsListFragment fragment = new AnnotationsListFragment();
        return fragment;
    }

    public AnnotationsListFragment()
    {
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // In portrait the notes are loaded by bookPath. In any other orientation, the notes stored
        // under two location paths built from bookPath with page numbers 0 and 1 are merged.
        boolean isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;

        List<IAnnotation> tempAnnotations;

        if (isPortrait)
        {
            tempAnnotations = annotationsManager.getNotes(bookPath);
        }
        else
        {
            tempAnnotations = new ArrayList<IAnnotation>();
            // The location returned for -1 must be a PagePositionLocation; any other type throws
            // ClassCastException here.
            PagePositionLocation location = (PagePositionLocation) ReaderLocation.createReaderLocation(-1);
            location.setLocation(bookPath);
            location.setNumPage(0);
            List<IAnnotation> notes = annotationsManager.getNotes(location.getPath());
            if (notes != null)
            {
                // The page-0 list returned by the manager becomes the working list without being
                // copied here, so the page-1 notes below are appended into it. When page 0 yields
                // null, the empty ArrayList is used instead.
                tempAnnotations = notes;
            }
            location.setNumPage(1);
            notes = annotationsManager.getNotes(location.getPath());
            if (notes != null)
            {
                tempAnnotations.addAll(notes);
            }
        }

        annotations = tempAnnotations;
        adapter = new AnnotationsAdapter(getActivity(), R.layout.afdpreader_layout_notes_item, annotations);
        // Registered after the adapter exists, so any update the listener handles can call
        // notifyDataSetChanged.
        annotationsManager.addModificationListener(modificationListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_annotation, container, false);

        // Set the adapter
        listView = (AbsListView) rootView.findViewById(android.R.id.list);
        listView.setAdapter(adapter);

        // Set OnItemClickListener so we can be notified on item clicks
        listView.setOnItemClickListener(this);
        // The swipe listener needs a ListView, so the layout's android.R.id.list must be one or
        // this cast fails.
        listView.setOnTouchListener(new SwipeDismissListViewTouchListener((ListView) listView,
                new SwipeDismissListViewTouchListener.DismissCallbacks() {

                    @Override
                    public void onDismiss(ListView listView, int[] reverseSortedPositions)
                    {

                        // Uses the first reported position. The row leaves the list later, when
                        // the manager reports the deletion to modificationListener.
                        IAnnotation annotation = annotations.get(reverseSortedPositions[0]);
                        annotationsManager.delete(annotation);
                    }

                    @Override
                    public boolean canDismiss(int position)
                    {
                        return true;
                    }
                }));

        listView.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {

            // Counts checked rows for the action-mode title; for example, checking three rows and
            // unchecking one shows "2". It is reset each time the action mode starts.
            int checkedCount = 0;

            @Override
            public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked)
            {
                if (checked)
                {
                    checkedCount++;
                }
                else
                {
                    checkedCount--;
                }
                mode.setTitle(Integer.toString(checkedCount));
            }

            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu)
            {
                checkedCount = 0;
                // Inflate the menu for the CAB
                MenuInflater inflater = mode.getMenuInflater();
                inflater.inflate(R.menu.context_menu_annotations_multiselection, menu);
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu)
            {
                // Here you can change the CAB as the user selects items
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item)
            {
                int itemId = item.getItemId();
                if (itemId == R.id.action_delete)
                { // Delete the checked annotations, from the last position down
                    SparseBooleanArray checkedItems = listView.getCheckedItemPositions();
                    // Walks the checked positions from the highest down, because
                    // SparseBooleanArray keys are ascending and removing by index shifts later
                    // items. With rows 1 and 3 checked, 3 is removed first, then 1; going forward
                    // would remove 1 first and move the old row 3 to index 2.
                    for (int i = checkedItems.size() - 1; i >= 0; i--)
                    {
                        // Entries with a false value are rows that were checked and then
                        // unchecked, so they are skipped.
                        if (checkedItems.valueAt(i))
                        {
                            // remove(int) returns the removed element, which is then deleted in
                            // the manager.
                            IAnnotation annotation = annotations.remove(checkedItems.keyAt(i));
                            annotationsManager.delete(annotation);
                        }
                    }
                    if (checkedItems.size() > 0)
                    {
                        adapter.notifyDataSetChanged();
                    }

                    // Action picked, so close the CAB
                    mode.finish();
                    // When the last note has been deleted, the host activity is closed instead of
                    // showing an empty list.
                    if (annotations.size() == 0)
                    {
                        getActivity().finish();
                    }
                    return true;
                }
                else
                {
                    return false;
                }
            }

            @Override
            public void onDestroyActionMode(ActionMode mode)
            {
                // Here you can make any necessary updates to the activity when
                // the CAB is removed. By default, selected items are deselected/unchecked.
            }
        });

        return rootView;
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        try
        {
            // A host that does not implement the interface fails here, with a message naming the
            // activity.
            listener = (OnFragmentInteractionListener) activity;
        }
        catch (ClassCastException e)
        {
            throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        if (listener != null)
        {
            // Notify the active callbacks interface (the activity, if the
            // fragment is attached to one) that an item has been selected.
            listener.onFragmentInteraction(annotations.get(position));
        }
    }

    @Override
    public void onCreateOptionsMenu (Menu menu, MenuInflater inflater)
    {
        inflater.inflate(R.menu.menu_annotations, menu);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Unregisters the listener added in onCreate, so the manager stops calling into this
        // destroyed fragment.
        annotationsManager.removeModificationListener(modificationListener);
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener
    {
        /**
         * Receives the annotation the user tapped.
         */
        void onFragmentInteraction(IAnnotation annotation);
    }

}
