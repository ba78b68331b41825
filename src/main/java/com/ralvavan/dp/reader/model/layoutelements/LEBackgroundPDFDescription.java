package com.ralvavan.dp.reader.model.layoutelements;

import com.ralvavan.dp.reader.model.LEBackgroundPDFStatus;

/**
 * Description of a page's PDF background: a PDF page with an optional background image and a
 * preview image of known size, and a status that also tracks the preview.
 */
public class LEBackgroundPDFDescription extends LEPDFDescription {

	private static final long serialVersionUID = 1L;
	private String _backgroundImagePath;
	private String _pdfPreviewPath;
	/**
	 * Width and height are 0 until set.
	 */
	private int _previewWidth;
	private int _previewHeight;

	public LEBackgroundPDFDescription() {
		super();
		// Set after super(), so it replaces any status the parent constructor set; this status
		// also tracks the preview.
		_status = new LEBackgroundPDFStatus();
	}

	public String getBackgroundImagePath() {
		return _backgroundImagePath;
	}

	public void setBackgroundImagePath(String backgroundImagePath) {
		_backgroundImagePath = backgroundImagePath;
	}

	public String getPDFPreviewPath() {
		return _pdfPreviewPath;
	}

	public void setPDFPreviewPath(String pdfPreviewPath) {
		_pdfPreviewPath = pdfPreviewPath;
	}

	public int getPreviewWidth() {
		return _previewWidth;
	}

	public void setPreviewWidth(int previewWidth) {
		_previewWidth = previewWidth;
	}

	public int getPreviewHeight() {
		return _previewHeight;
	}

	public void setPreviewHeight(int previewHeight) {
		_previewHeight = previewHeight;
	}
}
