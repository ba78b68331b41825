package com.ralvavan.dp.reader.model.layoutelements;

import com.ralvavan.dp.reader.model.LayoutElementDescription;

/**
 * Description of the page actions element: its Default actions run when the page is shown.
 */
public class LEPageActionsDescription extends LayoutElementDescription {

	/**
	 * Has no fields of its own; all its state is inherited from LayoutElementDescription.
	 */
	private static final long serialVersionUID = 1L;
}
