/*
 * Dialog-style activity that shows either a list of notes or a note editor for one page reference.
 * onCreate sizes and dims the window, then takes the manager, page reference, mode, optional
 * annotation and page-info metadata from ActivityExtraReference. It then either places
 * AnnotationsListFragment or opens AnnotationDetailsFragment. The list calls back through
 * onFragmentInteraction to open the editor, and Back returns from the editor to the list only in
 * listing mode.
 */
package com.ralvavan.dp.reader.annotations;

import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Display;
import android.view.MenuItem;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.ralvavan.dp.reader.AppResources;
import com.ralvavan.dp.reader.model.annotations.AnnotationsManager;
import com.ralvavan.dp.reader.model.annotations.IAnnotation;
import com.ralvavan.utils.ActivityExtraReference;
import com.ralvavan.utils.DeviceUtils;
import com.ralvavan.utils.Pixels;

public class NotesActivity extends ActionBarActivity implements AnnotationsListFragment.OnFragmentInteractionListener {

    protected AnnotationsManager _manager;

	//in the context of the current page reference when opening the annotation view.
    protected String _currentPageReference;
	
	/**
	 * Mode values passed as the third extra. CREATE_NOTE is also what _mode holds when no extras
	 * arrive.
	 */
	public static final int CREATE_NOTE = 0;
	public static final int LISTING_NOTES = 1;
	
	protected int _mode;

    private String _metadata;

	@Override
    protected void onCreate(Bundle savedInstanceState)
	{
        // Window flags and size are set before super.onCreate and setContentView run.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        final int MARGIN = Pixels.convertDipsToPixels(this, 20);
        // get the size of the current screen minus a margin

        int screenWidth = size.x - MARGIN;
        int screenHeight = size.y - MARGIN;

        // preferred dialog size on larger screens
        int lWidth = Pixels.convertDipsToPixels(this, 480);
        int lHeight = Pixels.convertDipsToPixels(this, 550);

        // Non-phones get the converted 480 by 550 size when it fits inside the screen minus the
        // margin, e.g. 960 px wide on a 1560 px usable width. Phones, and screens too small for
        // it, get the full size.
        if (lHeight < screenHeight && !DeviceUtils.isPhone(this)) {
            // set the height to the calculated amount, so it doesn't grow too large
            layoutParams.height = lHeight;
        } else {
            // otherwise fill the whole height
            layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        }

        if (lWidth < screenWidth && !DeviceUtils.isPhone(this)) {
            // set the width to the calculated amount, so it doesn't grow too large
            layoutParams.width = lWidth;
        } else {
            // otherwise fill the whole width
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        }

        // set an alpha level for the window
        layoutParams.alpha = 1.0f;

        // set the amount to dim the window, while the dialog is showing
        layoutParams.dimAmount = 0.5f;


		IAnnotation annotation = null;
        Object[] extras = ActivityExtraReference.getInstance().getExtras(NotesActivity.class);

        // Anything other than exactly five extras leaves the defaults in place: null manager and
        // page reference, mode 0 (create), and no annotation.
        if (extras != null && extras.length == 5) {

            _manager = (AnnotationsManager) extras[0];
            _currentPageReference = (String) extras[1];
            // The cast expects an Integer, so the launcher must pass the mode as an int boxed to
            // Integer; another number type throws.
            _mode = (Integer) extras[2];
            annotation = (IAnnotation) extras[3];
            _metadata = (String) extras[4];
        }

        super.onCreate(savedInstanceState);
		
		
		setContentView(AppResources.Layouts.afdpreader_activity_notes);

		// On recreation the fragment manager restores its own fragments, so a first fragment is
		// added only on a fresh start.
		if (savedInstanceState == null) {
            AnnotationsListFragment fragment = AnnotationsListFragment.newInstance();
            fragment.annotationsManager = _manager;
            fragment.bookPath = _currentPageReference;
			// Listing mode places the list without a back-stack entry. Create mode opens the
			// editor directly, which does add one.
			if (_mode == LISTING_NOTES)
			{
				getFragmentManager().beginTransaction()
					.replace(AppResources.Ids.annotations_fragment_container, fragment)
					.commit();
			}
			else
			{
                showDetailsView(annotation);
			}
		}

        getSupportActionBar().setIcon((Drawable) null);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
		getSupportActionBar().setTitle(getResources().getString(AppResources.Strings.afdpreader_reader));
	}

    @Override
    public void onFragmentInteraction(IAnnotation annotation)
    {
        showDetailsView(annotation);
    }

    private void showDetailsView(IAnnotation annotation) {

        // A null annotation, as the create action passes, is forwarded unchanged to the details
        // fragment.
        AnnotationDetailsFragment fr = AnnotationDetailsFragment.newInstance();
        fr.bookId = _currentPageReference;
        fr.location = _metadata;
        fr.annotationsManager = _manager;
        fr.annotation = annotation;

        getSupportActionBar().setTitle(getResources().getString(AppResources.Strings.afdpreader_list_of_notes));
        // Adding to the back stack lets Back return from the editor to the list, using the
        // slide-right pop animations.
        getFragmentManager().beginTransaction()
                .setCustomAnimations(AppResources.Animators.fragment_slide_left_enter,
                        AppResources.Animators.fragment_slide_left_exit,
                        AppResources.Animators.fragment_slide_right_enter,
                        AppResources.Animators.fragment_slide_right_exit)
                .addToBackStack(null)
                .replace(AppResources.Ids.annotations_fragment_container, fr)
                .commit();
    }

	 @Override
     public boolean onOptionsItemSelected(MenuItem item) {
		
		// Up in the action bar behaves exactly like Back.
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		}
		else if (item.getItemId() == AppResources.Ids.action_create) {
            showDetailsView(null);
			return true;
		}
	    return super.onOptionsItemSelected(item);
	}
	
	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// The window token comes from the focused view, so with nothing focused there is nothing
		// to hide.
		if (getCurrentFocus() != null){
		      imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		}
	}

    @Override
    public void onBackPressed() {

        hideKeyboard();
        getSupportActionBar().setTitle(getResources().getString(AppResources.Strings.afdpreader_reader));

        // Pops only in listing mode. In create mode the editor is the first fragment, so popping
        // would leave an empty container, and the activity finishes instead.
        if (getFragmentManager().getBackStackEntryCount() > 0 && _mode == LISTING_NOTES)
        {
            getFragmentManager().popBackStackImmediate();
        }
        else {
            super.onBackPressed();
        }
    }
}
