/*
 * Draws a debug overlay of physics bodies. For each body in the list it maps the body position
 * into view coordinates, rotates the canvas about that point by the body angle, and outlines each
 * shape as a circle or a rectangle. The list and bounds are kept as references, so each draw shows
 * their state at that moment. setScale triggers a redraw at once.
 */
package com.ralvavan.dp.reader.model.layoutelements.physics;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.view.View;

import com.ralvavan.dp.reader.model.Constants;

import java.util.List;

/**
 * Debug overlay of a physics world: outlines each body's shapes where the world has put it, in
 * the element coordinates the controller uses (50 pixels a world unit, y upwards, times the
 * scale).
 */
public class PhysicsDebugView extends View {

	private final List<PhysicsBody> _bodies;
	private final Constants.Rect _bounds;
	private final Paint _paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float _scale = 1.0f;

	public PhysicsDebugView(Context context, List<PhysicsBody> bodies, Constants.Rect bounds) {
		super(context);
		_bodies = bodies;
		_bounds = bounds;
		_paint.setStyle(Paint.Style.STROKE);
		_paint.setStrokeWidth(2);
		_paint.setColor(Color.RED);
		// Clears the will-not-draw flag so that onDraw is called for this view.
		setWillNotDraw(false);
	}

	public void setScale(float scale) {
		_scale = scale;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (_bodies == null) {
			return;
		}
		for (PhysicsBody body : _bodies) {
			// A body with neither pos nor posCurrent set is skipped.
			PointF pos = body.getPos() != null ? body.getPos() : body.getPosCurrent();
			if (pos == null) {
				continue;
			}
			// A body at world (2, 3) with scale 1.5 maps to (150, -225) before the bounds origin
			// is subtracted. y is negated because world y points up and canvas y points down.
			float cx = pos.x * 50 * _scale;
			float cy = -pos.y * 50 * _scale;
			if (_bounds != null) {
				cx -= (float) _bounds.origin.x;
				cy -= (float) _bounds.origin.y;
			}
			canvas.save();
			// The angle is in radians, so it is negated like y and converted to degrees. Pivoting
			// at (cx, cy) turns the shape offsets with the body, and the save/restore pair keeps
			// one body's rotation from carrying over to the next.
			canvas.rotate((float) (-body.getAngle() * 180.0f / Math.PI), cx, cy);
			for (PhysicsShape shape : body.getShapeList()) {
				// Offsets are scaled but not multiplied by 50, unlike the position, and their y is
				// negated too. A shape with no offset sits on the body centre.
				float ox = shape.getOffset() != null ? shape.getOffset().x * _scale : 0;
				float oy = shape.getOffset() != null ? -shape.getOffset().y * _scale : 0;
				if (PhysicsShape.TYPE_CIRCLE.equals(shape.getType())) {
					// The radius is half the stored diameter times the scale.
					canvas.drawCircle(cx + ox, cy + oy, shape.getSizeCircle() / 2 * _scale, _paint);
				} else if (shape.getSizeSquare() != null) {
					float hw = (float) shape.getSizeSquare().width / 2 * _scale;
					float hh = (float) shape.getSizeSquare().height / 2 * _scale;
					canvas.drawRect(cx + ox - hw, cy + oy - hh, cx + ox + hw, cy + oy + hh, _paint);
				}
			}
			canvas.restore();
		}
	}
}
