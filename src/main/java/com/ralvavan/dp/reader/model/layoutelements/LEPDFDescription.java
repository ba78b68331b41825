package com.ralvavan.dp.reader.model.layoutelements;

import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.FileSource;
import com.ralvavan.dp.reader.model.LayoutElementDescription;

/**
 * Description of a PDF inset: a page of a PDF file, the part of it shown, and the page size that
 * the tile view reads from the document.
 */
public class LEPDFDescription extends LayoutElementDescription {

	private static final long serialVersionUID = 1L;
	private FileSource _fileSource;
	/**
	 * Defaults to 0 until setPageIndex is called.
	 */
	private int _pageIndex;
	/**
	 * The file source, source rectangle and page size stay null until their setters run.
	 */
	private Constants.Rect _srcRect;
	private Constants.Size _pdfPageSize;
	/**
	 * Defaults to false.
	 */
	private boolean _tileOnlyWhenScaledEnabled;

	public FileSource getFileSource() {
		return _fileSource;
	}

	public void setFileSource(FileSource fileSource) {
		_fileSource = fileSource;
	}

	public int getPageIndex() {
		return _pageIndex;
	}

	public void setPageIndex(int pageIndex) {
		_pageIndex = pageIndex;
	}

	public Constants.Rect getSrcRect() {
		return _srcRect;
	}

	public void setSrcRect(Constants.Rect srcRect) {
		_srcRect = srcRect;
	}

	public Constants.Size getPdfPageSize() {
		return _pdfPageSize;
	}

	public void setPdfPageSize(Constants.Size pdfPageSize) {
		_pdfPageSize = pdfPageSize;
	}

	public boolean isTileOnlyWhenScaledEnabled() {
		return _tileOnlyWhenScaledEnabled;
	}

	public void setTileOnlyWhenScaledEnabled(boolean tileOnlyWhenScaledEnabled) {
		_tileOnlyWhenScaledEnabled = tileOnlyWhenScaledEnabled;
	}
}
