/*
 * Shows the annotations and notes of an AnnotationsManager in a list inside a dimmed 300 by 300
 * dip window with an action bar. The manager is fetched from ActivityExtraReference using this
 * class, and onCreate passes its entries to an AFGenAdapter along with the AnnotationItemView
 * class. A multi-choice listener on the list counts the checked rows, shows the count as the
 * action mode title and ends the mode when delete is chosen.
 */
package com.ralvavan.dp.reader.annotationsold;

import android.app.Activity;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ListView;

import com.ralvavan.dp.reader.AppResources;
import com.ralvavan.dp.reader.annotations.AnnotationItemView;
import com.ralvavan.dp.reader.model.annotations.AnnotationsManager;
import com.ralvavan.utils.ActivityExtraReference;
import com.ralvavan.utils.Pixels;
import com.ralvavan.utils.adapter.AFGenAdapter;

public class NotesActivity extends Activity {
    private ListView _listView;
    private AnnotationsManager _annotationsManager;

    /**
     * Reuses the multi-selection menu that the action mode also inflates; returning true lets the
     * options menu be shown.
     */
    @Override public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(AppResources.Menus.multi_selection_contextual_menu, menu);
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // Window features have to be requested before setContentView, so these calls come ahead of
        // the layout inflation below.
        requestWindowFeature(Window.FEATURE_ACTION_BAR);
        requestWindowFeature(Window.FEATURE_CONTEXT_MENU);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        _annotationsManager = (AnnotationsManager) ActivityExtraReference.getInstance().getExtra(NotesActivity.class);

        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Window size is 300 dips on each side, converted to pixels for this screen's density;
        // dimAmount 0.5 darkens what lies behind by half, which applies because FLAG_DIM_BEHIND
        // was set above.
        params.height = Pixels.convertDipsToPixels(this, 300);
        params.width = Pixels.convertDipsToPixels(this, 300);
        params.alpha = 1.0f;
        params.dimAmount = 0.5f;

        getActionBar().show();
        getWindow().setAttributes(params);
        setTitle("Notes");

        LayoutInflater inflater = this.getLayoutInflater();
        View view = inflater.inflate(AppResources.Layouts.afdpreader_gen_list_view, null);
        setContentView(view);
        _listView = (ListView) view.findViewById(AppResources.Ids.gen_recycler_view);

        AFGenAdapter adapter = new AFGenAdapter(this, _annotationsManager.getAnnotationsAndNotes(), AnnotationItemView.class);
        _listView.setAdapter(adapter);

        _listView.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {

            // Running count of checked rows: checking three rows and then unchecking one gives the
            // title "2 selected".
            private int checkedCount = 0;

            public boolean onCreateActionMode(android.view.ActionMode mode, android.view.Menu menu) {
                checkedCount = 0;
                MenuInflater inflater = mode.getMenuInflater();
                inflater.inflate(AppResources.Menus.multi_selection_contextual_menu, menu);
                return true;
            }

            public boolean onPrepareActionMode(android.view.ActionMode mode, android.view.Menu menu)
            {
                // Returning false tells the framework the menu was not changed.
                return false;
            }

            public void onDestroyActionMode(android.view.ActionMode mode)
            {
            }

            public boolean onActionItemClicked(android.view.ActionMode mode, android.view.MenuItem item)
            {
                if (item.getItemId() == AppResources.Ids.item_delete)
                {
                    checkedCount = 0;
                    mode.finish();

                }
                // Returns false for every item, delete included, so each click is reported as not
                // handled here.
                return false;
            }

            public void onItemCheckedStateChanged(android.view.ActionMode mode, int position, long id, boolean checked) {
                if (checked)
                    checkedCount++;
                else
                    checkedCount--;

                mode.setTitle(checkedCount + " selected");
            }
        });
    }
}
