package com.ralvavan.dp.reader.model.layoutelements;

import com.ralvavan.dp.reader.model.LayoutElementDescription;

/**
 * Description of a text element: a styled HTML template (with the --afdpaddviewport--,
 * --afdpbodystyle-- and --afdpbodytext-- placeholders), the text put in its body and the raw
 * content it was made from.
 */
public class LETextDescription extends LayoutElementDescription {

	private static final long serialVersionUID = 1L;
	/**
	 * The three strings are set separately, and setting one never updates the others.
	 */
	private String _htmlContentWithStyle;
	private String _contentText;
	private String _brutContent;

	public String getHTMLContentWithStyle() {
		return _htmlContentWithStyle;
	}

	public void setHTMLContentWithStyle(String htmlContentWithStyle) {
		_htmlContentWithStyle = htmlContentWithStyle;
	}

	public String getContentText() {
		return _contentText;
	}

	public void setContentText(String contentText) {
		_contentText = contentText;
	}

	public String getBrutContent() {
		return _brutContent;
	}

	public void setBrutContent(String brutContent) {
		_brutContent = brutContent;
	}
}
