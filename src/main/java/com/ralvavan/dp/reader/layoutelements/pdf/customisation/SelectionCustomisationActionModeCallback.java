/*
 * An action-mode callback that also exposes a getter and a setter for its selection customisation
 * listener.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.customisation;

import android.support.v7.view.ActionMode;

public interface SelectionCustomisationActionModeCallback extends ActionMode.Callback {

    SelectionCustomisationListener getAnnotationCustomisationListener();

    void setAnnotationCustomisationListener(SelectionCustomisationListener listener);

}
