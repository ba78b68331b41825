/*
 * Reports what lies under a screen point in the reader. getViewAt finds the layout element that
 * contains the point, and getContextFor describes a view as a DisplayContext, adding page, file
 * and scale details for PDF elements. The reader view and activity are held through weak
 * references, so lookups return null once they have been collected.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.selection;

import android.content.Context;
import android.graphics.Point;
import android.support.v7.app.ActionBarActivity;
import android.view.View;

import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.pdf.AbsLEPDF;
import com.ralvavan.dp.reader.model.layoutelements.LEPDFDescription;

import java.lang.ref.WeakReference;

public class SelectionContextHelper implements ContextHelper {

    private WeakReference<ReaderView> _readerViewRef;
	private WeakReference<ActionBarActivity> _readerActivity;

    public SelectionContextHelper(ReaderView readerView, ActionBarActivity readerActivity) {
        _readerViewRef = new WeakReference<ReaderView>(readerView);
        _readerActivity = new WeakReference<ActionBarActivity>(readerActivity);
    }


    @Override
    public View getViewById(String id) {
        // No lookup by id is done; every id gives null.
        return null;
    }

    @Override
    public View getViewAt(Point position) {
        ReaderView readerView = _readerViewRef.get();

        if (readerView != null) {
            readerView.getCurrentLayoutContainer().getLayoutElements();
            // Elements are tested in list order, and the first whose area contains the point is
            // returned.
            for (LayoutElement layoutElement : readerView.getCurrentLayoutContainer().getLayoutElements()) {
                int[] loc = new int[2];
                layoutElement.getLocationOnScreen(loc);

                // Converts the screen point into the element's own coordinates with inclusive
                // edges: an element at (100, 200) sized 50x30 still accepts (150, 230).
                Point relativePoint = new Point(position.x - loc[0], position.y - loc[1]);

                if (relativePoint.x >= 0 && relativePoint.x <= layoutElement.getBounds().size.width && relativePoint.y >= 0
                        && relativePoint.y <= layoutElement.getBounds().size.height) {
                    return layoutElement;
                }
            }
        }

        return null;
    }

    @Override
    public boolean isViewPDFAt(Point position) {
        return isViewPDF(getViewAt(position));
    }

    @Override
    public DisplayContext getContextFor(Point position) {
        return getContextFor(getViewAt(position));
    }

    private boolean isViewPDF(View view) {
        if (view != null && view instanceof AbsLEPDF) {
            return true;
        }
        return false;
    }

    @Override
    public DisplayContext getContextFor(View view) {
        if (view == null) {
            return null;
        }

        DisplayContext ret = null;

        if (isViewPDF(view)) {
            AbsLEPDF lePDF = (AbsLEPDF)view;

            // A PDF element whose description is not an LEPDFDescription falls through to the
            // generic context with page -1.
            if (lePDF.getLayoutElementDescription() instanceof LEPDFDescription) {
                LEPDFDescription description = (LEPDFDescription)lePDF.getLayoutElementDescription();

                // The page index, file path and name come from the description, and both scales
                // take the element's parent scale.
                ret = new DisplayContext(view.getWidth(), view.getHeight(), view.getLeft(), view.getTop(), 0, description.getPageIndex(), true);
                ret.setPdfPath(description.getFileSource().getAbsoluteFilePath());
                ret.setPdfName(description.getFileSource().getRelativePath());

                ret.setScaleX((float)lePDF.getParentScale());
                ret.setScaleY((float)lePDF.getParentScale());

                return ret;
            }
        }
        // Any other view gets only its size and position, with page index -1 and the boolean
        // argument false.
        ret = new DisplayContext(view.getWidth(), view.getHeight(), view.getLeft(), view.getTop(), 0, -1, false);

        return ret;
    }

    @Override
    public Context getApplicationContext() {
        ReaderView readerView = _readerViewRef.get();

        // Once the reader view has been collected, no application context can be reached and null
        // is returned.
        return (readerView == null) ? null : readerView.getContext().getApplicationContext();
    }

	@Override
	public ActionBarActivity getActivity() {
		return _readerActivity.get();
	}

}
