/*
 * Turns touch gestures on a physics layout element into motion of the controller's selected body.
 * A touch down on a draggable body's element selects it. A scroll then holds the body weightless
 * and without bounce, and each horizontal scroll event sets its velocity toward the finger through
 * applyFling, while a pending task stops it if no scroll event arrives within 100 ms. Ending the
 * scroll restores gravity, restitution and collisions and releases the body, and the flung flag
 * keeps the scroll event after a fling from overriding the fling velocity.
 */
package com.ralvavan.dp.reader.layoutelements.physicslight;

import org.jbox2d.common.Vec2;

import android.graphics.PointF;
import android.os.Build;
import android.os.Handler;
import android.view.MotionEvent;

import com.ralvavan.dp.reader.engine.GestureHandler.Direction;
import com.ralvavan.dp.reader.engine.GestureHandler.GestureType;
import com.ralvavan.dp.reader.layoutelements.GestureHandler;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.layoutelements.physics.PhysicsBody;
import com.ralvavan.dp.reader.model.layoutelements.physics.PhysicsShape;

public final class PhysicsLightGestureListener extends GestureHandler<LEPhysicsLight> {
    PhysicsLightController controller;
    private int[] touchLocation;
    /**
     * Zeroes the held body's velocity. It is posted 100 ms after each scroll event and withdrawn
     * when the scroll ends, so the body stops when the finger pauses.
     */
    private Runnable zeroGravityTask;
    /**
     * Velocity handed to applyFling; its x is stored negated because applyFling negates it again.
     */
    private PointF scrollForce;
    private boolean idle;
    /**
     * Set by fling so the next horizontal scroll event skips applyFling once.
     */
    private boolean flung;

    public PhysicsLightGestureListener(LEPhysicsLight layoutElement, PhysicsLightController controller) {
        super(layoutElement);

        touchLocation = new int[2];
        zeroGravityTask = new Runnable() {
            @Override
            public void run() {
                if (PhysicsLightGestureListener.this.controller.selectedBody != null) {
                    PhysicsLightGestureListener.this.controller.selectedBody.getBody().setLinearVelocity(new Vec2(0.0f, 0.0f));
                }
            }
        };
        scrollForce = new PointF(0.0f, 0.0f);
        idle = true;
        flung = false;

        this.controller = controller;
    }

    /**
     * Picks the body and prepares it for the gesture; any gesture with a held body turns
     * collisions off. A scroll makes it weightless, zeroes restitution, clears velocity and spin,
     * and is the only gesture intercepted. TouchUp restores gravity and releases the body;
     * stopDraggedBody does nothing there because collisions were just turned off. Scale turns
     * collisions back on, stops the motion and releases the body.
     */
    @Override
    public final boolean beginGesture(GestureType gestureType, Direction direction, Constants.Point touchOrigin) {
        boolean shouldIntercept = false;
        // A touch that goes down on a draggable body's element picks that body up.
        if (gestureType == GestureType.OnDown) {
            // When element rects overlap, the last matching body in the list wins.
            for (PhysicsBody body : controller.description.getBodyList()) {
                LayoutElement<?> element = controller.elements.get(body.getIdImg());
                if (body.isDraggable() && body.getBody() != null && element != null
                        && element.getRectInScreenPhone().contains(touchOrigin)) {
                    controller.selectedBody = body;
                }
            }
        }
        if (controller.selectedBody != null) {
            controller.setCollisionEnabled(false);
            idle = false;

            if (gestureType == GestureType.ScrollHorizontal || gestureType == GestureType.ScrollVertical) {
                controller.setCollisionEnabled(false);
                scrollForce.x = 0.0f;
                scrollForce.y = 0.0f;
                controller.selectedBody.getBody().setGravityScale(0);

                // Restitution 0 keeps the held body from bouncing off what it hits; the loop
                // reaches the first fixture and, when there are more shapes, the one after it.
                for (int i = 0; i < controller.selectedBody.getShapeList().size(); i++) {
                    if (i == 0) {
                        controller.selectedBody.getBody().getFixtureList().setRestitution(0.0f);
                    } else {
                        controller.selectedBody.getBody().getFixtureList().getNext().setRestitution(0.0f);
                    }
                }
                controller.selectedBody.getBody().setLinearVelocity(new Vec2(0, 0));
                org.jbox2d.dynamics.Body currentBody = controller.selectedBody.getBody();
                if (currentBody.getType() != org.jbox2d.dynamics.BodyType.STATIC)
                    currentBody.setAngularVelocity(0);
                // Only scroll gestures are intercepted.
                shouldIntercept = true;
            } else if (gestureType == GestureType.TouchUp){
                controller.stopDraggedBody();
                controller.selectedBody.getBody().setGravityScale(controller.selectedBody.getGravityScale());
                controller.selectedBody = null;
                controller.collisionHandler.dragging = false;
            } else if (gestureType == GestureType.Scale) {
                controller.setCollisionEnabled(true);
                controller.stopMotion();
                controller.selectedBody.getBody().setGravityScale(controller.selectedBody.getGravityScale());
                controller.selectedBody = null;
                controller.collisionHandler.dragging = false;
            }
        }

        return shouldIntercept;
    }

    /**
     * For a scroll, cancels the pending stop, drops a leftover speed, restores the gravity scale
     * and each shape's elasticity as restitution, turns collisions back on and releases the body.
     * For other gestures it only sets idle.
     */
    @Override
    public final boolean endGesture(GestureType gestureType, Direction direction) {
        PhysicsBody selectedBody = controller.selectedBody;
        if (selectedBody != null) {
            idle = true;

            if (gestureType == GestureType.ScrollHorizontal || gestureType == GestureType.ScrollVertical) {
                controller.physicsLight.getHandler().removeCallbacks(zeroGravityTask);

                Vec2 currentVelocity = selectedBody.getBody().getLinearVelocity();
                // The test adds |x| and |y|: (0.4, −0.5) sums to 0.9 and is zeroed, while (0.8,
                // 0.5) keeps moving. stopDraggedBody below still zeroes a non-droppable body,
                // since collisions are on again by then.
                if (Math.abs(currentVelocity.x) + Math.abs(currentVelocity.y) < 1) {
                    controller.selectedBody.getBody().setLinearVelocity(new Vec2(0, 0));
                }
                controller.selectedBody.getBody().setGravityScale(controller.selectedBody.getGravityScale());
                for (int i = 0; i < controller.selectedBody.getShapeList().size(); i++) {
                    if (i == 0) {
                        controller.selectedBody.getBody().getFixtureList().setRestitution(
                                ((PhysicsShape) controller.selectedBody.getShapeList().get(i)).getElasticity());
                    } else {
                        controller.selectedBody.getBody().getFixtureList().getNext().setRestitution(
                                ((PhysicsShape) controller.selectedBody.getShapeList().get(i)).getElasticity());
                    }
                }
                controller.setCollisionEnabled(true);
                controller.collisionHandler.dragging = false;
                controller.stopDraggedBody();
                controller.selectedBody = null;
            }
        }

        return super.endGesture(gestureType, direction);
    }

    @Override
    public final boolean isHandledScroll(GestureType gestureType, Direction direction) {
        return false;
    }

    /**
     * Restarts the 100 ms countdown after which zeroGravityTask stops the held body.
     */
    private void scheduleGravityReset() {
        Handler physicsHandler = controller.physicsLight.getHandler();
        physicsHandler.removeCallbacks(zeroGravityTask);
        physicsHandler.postDelayed(zeroGravityTask, 100);
    }

    /**
     * Steers the held body toward the finger: both points are put into the element's local pixels,
     * and the gap becomes a velocity in world units. Without a held body the velocity stays zero,
     * and applyFling ignores it anyway.
     */
    @Override
    public final int scrollHorizontal(MotionEvent from, float dX) {
        Vec2 bodyVelocity = new Vec2(0, 0);
        PhysicsBody selectedBody = controller.selectedBody;
        if (selectedBody != null) {
            org.jbox2d.dynamics.Body body =
                    selectedBody.getBody();
            LEPhysicsLight le = controller.physicsLight;

            float touchX = from.getX();
            float touchY = from.getY();

            // The element's on-screen position is subtracted from the event's x and y.
            _layoutElement.getLocationOnScreen(touchLocation);

            Constants.Point relativeTouch = new Constants.Point((int) ((double) touchX -
                    touchLocation[0]), (int) ((double) touchY -
                    touchLocation[1]));

            touchX = relativeTouch.x;
            touchY = relativeTouch.y;

            float bodyX;
            float bodyY;

            // Body centre in the element's pixels: world units × 50 × the parent scale, y negated,
            // minus the element's position in its parent, plus the container padding. From Jelly
            // Bean on, getX and getY are used; these include any translation.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                bodyX = 50 * body.getPosition().x;
                bodyX *= (float) _layoutElement.getParentScale();
                bodyX -= le.getLeft();
                bodyX += le.getLayoutContainerParent().getPaddingLeft();

                bodyY = -50 * body.getPosition().y;
                bodyY *= (float) _layoutElement.getParentScale();
                bodyY -= le.getTop();
                bodyY += le.getLayoutContainerParent().getPaddingTop();
            } else {
                bodyX = 50 * body.getPosition().x;
                bodyX *= (float) _layoutElement.getParentScale();
                bodyX -= le.getX();
                bodyX += le.getLayoutContainerParent().getPaddingLeft();

                bodyY = -50 * body.getPosition().y;
                bodyY *= (float) _layoutElement.getParentScale();
                bodyY -= le.getY();
                bodyY += le.getLayoutContainerParent().getPaddingTop();
            }

            // On each axis the gain is 15 when finger and body are more than 20 px apart on that
            // axis, else 2. A finger 100 px right and 5 px below the body gives x = 100 × 0.02 ×
            // 15 = 30 and y = 5 × −0.02 × 2 = −0.2, with y negated because screen y grows
            // downward.
            int params = 20;
            if (Math.abs(Math.abs(relativeTouch.x) - Math.abs(bodyX)) > params &&
                    Math.abs(Math.abs(relativeTouch.y) - Math.abs(bodyY)) > params) {
                bodyVelocity.x = ((touchX - bodyX) * 0.02f) * 15.0f;
                bodyVelocity.y = ((touchY - bodyY) * -0.02f) * 15.0f;
            } else if (Math.abs(Math.abs(relativeTouch.x) - Math.abs(bodyX)) > params) {
                bodyVelocity.x = ((touchX - bodyX) * 0.02f) * 15.0f;
                bodyVelocity.y = ((touchY - bodyY) * -0.02f) * 2.0f;
            } else if (Math.abs(Math.abs(relativeTouch.y) - Math.abs(bodyY)) > params) {
                bodyVelocity.x = ((touchX - bodyX) * 0.02f) * 2.0f;
                bodyVelocity.y = ((touchY - bodyY) * -0.02f) * 15.0f;
            } else {
                bodyVelocity.x = ((touchX - bodyX) * 0.02f) * 2.0f;
                bodyVelocity.y = ((touchY - bodyY) * -0.02f) * 2.0f;
            }
        }

        // x is negated here and again in applyFling, so the body gets bodyVelocity exactly as
        // computed.
        scrollForce.x = -bodyVelocity.x;
        scrollForce.y = bodyVelocity.y;

        if (!flung) {
            controller.applyFling(scrollForce);
        }

        flung = false;

        scheduleGravityReset();
        return GestureHandler.GestureResult.CONSUMED;
    }

    /**
     * Only restarts the stop countdown so the held body keeps moving; the velocity itself comes
     * from scrollHorizontal.
     */
    @Override
    public final int scrollVertical(MotionEvent from, float dY) {
        scheduleGravityReset();
        return GestureHandler.GestureResult.CONSUMED;
    }

    /**
     * Scales the fling speed by 0.005, so 1000 px/s becomes 5 units/s; the body ends up with x
     * unchanged and y negated for the up-positive world. stopMotion clears the velocity only when
     * collisions are on, and applyFling sets it only when they are off. Always returns false.
     */
    @Override
    public final boolean fling(float velocityX, float velocityY) {
        if (controller.selectedBody != null) {
            scrollForce.x = -velocityX * 0.005f;
            scrollForce.y = -velocityY * 0.005f;

            flung = true;
            controller.stopMotion();
            controller.applyFling(scrollForce);
        }
        return false;
    }
}
