/*
 * Debug placeholder element that paints a translucent green fill with a black outline drawn from a
 * rectangle kept in step with the view size. It loads nothing, offers no gesture handler and
 * reports zero memory.
 */
package com.ralvavan.dp.reader.layoutelements;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.ralvavan.dp.reader.model.LayoutElementDescription;

public class LEDebugRM extends LayoutElement<LayoutElementDescription> {

	private Rect bounds;
	private Paint paint;

	public LEDebugRM(Context context) {
		super(context);
		bounds = new Rect();

		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(0xFF000000);
	}

	@Override
	public void setLayoutElementDescription(
			LayoutElementDescription layoutElementDescription) {
		super.setLayoutElementDescription(layoutElementDescription);

		int r = 0;
		int g = 192;
		int b = 0;
		// An alpha of 96 out of 255 keeps content beneath visible through the green.
		int alpha = 96;

		setBackgroundColor(Color.argb(alpha, r, g, b));
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Updates the outline rectangle from the new width and height before the superclass
		// handles the size change.
		bounds.left = w;
		bounds.bottom = h;
		super.onSizeChanged(w, h, oldw, oldh);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// The outline is drawn after the superclass draw, so it sits on top of the background.
		canvas.drawRect(bounds, paint);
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

}
