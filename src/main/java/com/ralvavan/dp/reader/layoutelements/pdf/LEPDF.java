/*
 * Shows PDF content through a tile view. Each description set on the element is also bound to the
 * tile view. Memory use is reported from the tile view, and scale changes are forwarded to it.
 */
package com.ralvavan.dp.reader.layoutelements.pdf;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.FrameLayout;

import com.ralvavan.dp.reader.layoutelements.pdf.tile.PDFTileView;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEPDFDescription;

import java.util.concurrent.atomic.AtomicBoolean;

public class LEPDF extends AbsLEPDF<LEPDFDescription> {
	protected boolean _onlyWhenScaled = false;

	private Bitmap _previewLaoded;
	private final AtomicBoolean _generatePreviewWasCanceled = new AtomicBoolean(false);

	public LEPDF(Context context) {
		super(context,new PDFTileView(context));

	}

	@Override
	public void initWithoutDescription(Constants.Rect frame, Constants.Size parentSize) {

		_layoutElementDescription = new LEPDFDescription();
		_layoutElementDescription.setRelativeFrame(frame, parentSize);

		_pdfView.setDataSource(_layoutElementDescription);

		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(0,0, 0);
		layoutParams.setMargins(0, 0, 0, 0);
		setLayoutParams(layoutParams);
	}

	@Override
	public void setLayoutElementDescription(LayoutElementDescription pLayoutElementDescription) {
		super.setLayoutElementDescription(pLayoutElementDescription);
		// Binding here keeps the tile view rendering the same description the element holds.
		_pdfView.setDataSource((LEPDFDescription) pLayoutElementDescription);
		defaultVisibleRect();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onUnload() {
		super.onUnload();
	}


	@Override
	protected long onComputeMemorySize() {
		// The reported size is the tile view's own estimate.
		return _pdfView.computeMemorySize();
	}

	@Override
	public void setFactorScale(double factorScale) {
		super.setFactorScale(factorScale);
		// Current scale is the parent scale times the layout scale; for example, parent 2.0 and
		// layout 0.5 give 1.0, passed along with the parent scale 2.0.
		_pdfView.setCurrentScale((float) (_parentScale*_layoutScale),(float)_parentScale);
	}

}
