package com.ralvavan.dp.reader.layoutelements;

import android.content.Context;
import android.graphics.Color;

import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.Status;

public class LEDefault extends LayoutElement<LayoutElementDescription> {

	public LEDefault(Context context) {
		super(context);
	}

	@Override
	public void setLayoutElementDescription(
			LayoutElementDescription layoutElementDescription) {
		super.setLayoutElementDescription(layoutElementDescription);
		setBackgroundColor(Color.TRANSPARENT);
	}

	@Override
	protected long onComputeMemorySize() {
		return 0;
	}

	@Override
	public GestureHandler<?> getEventWellListener() {
		return null;
	}

	@Override
	public void onPreload() {
		// There is no content to fetch, so the load state is set straight to Loaded during
		// preload.
		setLoadContentState(Status.LoadState.Loaded);
	}

	@Override
	public void onLoad() {
	}

	@Override
	public void onStart() {
	}

	@Override
	public void onPause() {
	}

	@Override
	public void onUnload() {
	}

	@Override
	public void onDestroy() {
	}

	@Override
	public void onParentVisibleRectChange(Constants.Rect visibleRect,
			Constants.Rect parentBounds) {
	}
}
