package com.ralvavan.dp.reader.model.layoutelements;

/**
 * Description of a web view whose text size the zoomInText / zoomOutText actions change.
 */
public class LETextResizableDescription extends LEWebViewDescription {

	private static final long serialVersionUID = 1L;
}
