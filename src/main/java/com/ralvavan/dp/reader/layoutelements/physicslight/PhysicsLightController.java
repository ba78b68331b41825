/*
 * Runs a JBox2D simulation that moves layout elements. createWorld turns each described body into
 * a world body placed from its element's bounds. setPaused(false) starts a java.util.Timer that
 * steps the world through updateSimulation, and each step posts updateRunnable to a handler. That
 * runnable copies body positions and angles back onto the elements and fires the collision actions
 * the CollisionHandler has marked fulfilled. Pixels and world units differ by 50 px per unit, with
 * y negated because world y points up. The gesture listener holds selectedBody and drives it
 * through applyFling, stopMotion and stopDraggedBody, while resetWorld, resetSimulation and
 * setBodyActive restore or move bodies.
 */
package com.ralvavan.dp.reader.layoutelements.physicslight;

import org.jbox2d.collision.shapes.PolygonShape;
import org.jbox2d.common.Vec2;
import org.jbox2d.dynamics.FixtureDef;
import org.jbox2d.dynamics.World;

import android.annotation.SuppressLint;
import android.graphics.Point;
import android.graphics.PointF;
import android.os.Build;
import android.os.Handler;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.layoutelements.LEPhysicsLightDescription;
import com.ralvavan.dp.reader.model.layoutelements.physics.PhysicsBody;
import com.ralvavan.dp.reader.model.layoutelements.physics.PhysicsCollisionAction;
import com.ralvavan.dp.reader.model.layoutelements.physics.PhysicsShape;
import com.ralvavan.utils.SafeHandler;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public final class PhysicsLightController {
    World world;
    private boolean simulationPaused = true;
    final Handler handler = SafeHandler.getInstance().createHandler();
    Map<String, LayoutElement<?>> elements;
    LEPhysicsLightDescription description;
    /**
     * True until createWorld has built a world, and true again once resetWorld has torn it down;
     * resetWorld only destroys bodies while it is false.
     */
    boolean needsReset;
    /**
     * Starts at zero and becomes the world's gravity on every step when the description enables
     * the accelerometer.
     */
    PointF accelerometerForce;
    private Timer timer;
    /**
     * Body the user is holding; the gesture listener sets it on touch down and clears it on
     * release or scale, and the fling and stop methods do nothing while it is null.
     */
    PhysicsBody selectedBody;
    Animation bounceAnimation;
    /**
     * With a drag-n-drop description, makes each step start the bounce animation on draggable
     * elements that have no animation running.
     */
    boolean dragAnimating = false;
    /**
     * Set while a drag-n-drop body is being flung; it suppresses the bounce animation and is
     * cleared by both reset methods.
     */
    boolean interacting = false;
    /**
     * Multiplier used when body positions are turned back into pixels; resetSimulation puts it
     * back to 1.
     */
    Double scale;
    private boolean collisionEnabled;
    LEPhysicsLight physicsLight;
    CollisionHandler collisionHandler;
    /**
     * Milliseconds between timer steps, chosen at the end of the constructor.
     */
    private long timerPeriod;
    public PhysicsLightController(LEPhysicsLightDescription description, Map<String, LayoutElement<?>> elements, LEPhysicsLight physicsLight) {
        this.physicsLight = physicsLight;
        this.elements = elements;
        this.description = description;

        // A start size of 1 would scale from 1 to 1, so no animation is built and bounceAnimation
        // stays null, which the step code checks before starting it.
        if (description.getStartBounceSize() != 1.0f) {
            bounceAnimation = new ScaleAnimation(description.getStartBounceSize(), 1.0f,
                    description.getStartBounceSize(), 1.0f, Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            bounceAnimation.setDuration(900);
            // Reverse mode with infinite repeats makes the element pulse: a start size of 1.2
            // shrinks to 1.0 over 900 ms, grows back over the next 900 ms, and repeats until
            // cancelled.
            bounceAnimation.setRepeatMode(Animation.REVERSE);
            bounceAnimation.setRepeatCount(Animation.INFINITE);
        }

        accelerometerForce = new PointF();
        needsReset = true;
        timer = new Timer();
        scale = 1.0;
        collisionEnabled = false;
        collisionHandler = new CollisionHandler( description.getCollisionList());

        // Drag-n-drop steps every 33 ms with a 1/30 s time step; everything else steps every 6 ms
        // with a 1/130 s time step (see updateSimulation).
        if (!description.isDragNDrop()) {
            timerPeriod = 6;
        } else {
            timerPeriod = 33;
        }
    }

    /**
     * Builds the world: one body per description body, placed at the centre of its element (in
     * world units, y upward), with a fixture per shape, and the collision listener.
     */
    public final void createWorld() {
        // Gravity of 10 units/s² along negative y, which points down because world y grows upward.
        World newWorld = new World(new Vec2(0, -10.0f));
        newWorld.setContactListener(collisionHandler);
        for (PhysicsBody body : description.getBodyList()) {
            LayoutElement<?> element = elements.get(body.getIdImg());
            if (element == null) {
                continue;
            }
            Constants.Rect bounds = element.getBounds();
            // Element centre in pixels with y negated: origin (100, 200) and size 50×40 give (125,
            // −220).
            PointF center = new PointF((float) (bounds.origin.x + bounds.size.width / 2),
                    (float) -(bounds.origin.y + bounds.size.height / 2));
            body.setPos(center);
            // posCurrent holds the pixel centre while the fixtures are built, because the
            // compound-shape offsets are measured from it.
            body.setPosCurrent(center);

            org.jbox2d.dynamics.BodyDef bodyDef = new org.jbox2d.dynamics.BodyDef();
            bodyDef.type = body.isStatic() ? org.jbox2d.dynamics.BodyType.STATIC : org.jbox2d.dynamics.BodyType.DYNAMIC;
            // The same centre in world units: (125, −220) × 0.02 = (2.5, −4.4).
            bodyDef.position.set(center.x * 0.02f, center.y * 0.02f);
            bodyDef.gravityScale = body.getGravityScale();
            bodyDef.linearDamping = body.getLinearDamping();
            bodyDef.angularDamping = body.getAngularDamping();
            // A disabled body is created inactive, so it neither moves nor collides until
            // setBodyActive turns it on.
            bodyDef.active = body.isEnable();
            org.jbox2d.dynamics.Body worldBody = newWorld.createBody(bodyDef);
            // The user data links the world body back to its description, so updateSimulation can
            // write positions into it.
            worldBody.setUserData(body);
            body.setBody(worldBody);

            for (Object item : body.getShapeList()) {
                PhysicsShape shape = (PhysicsShape) item;
                // Any type other than "circle" is built as a box. A null definition, which means a
                // compound shape whose frame element is absent, adds no fixture.
                FixtureDef fixtureDef = "circle".equals(shape.getType())
                        ? createCircleFixture(shape, element, body)
                        : createSquareFixture(shape, element, body);
                if (fixtureDef != null) {
                    worldBody.createFixture(fixtureDef);
                }
            }
            // The fixtures read it in pixels; from here on it is in world units, as the updates read it.
            body.setPosCurrent(new PointF(center.x * 0.02f, center.y * 0.02f));
        }
        // The new world replaces the old one only after all its bodies and fixtures exist.
        world = newWorld;
        needsReset = false;
    }

    /**
     * Keeps the controller's flag and the CollisionHandler's enabled flag equal. The first gates
     * applyFling, stopMotion and stopDraggedBody; the second gates TouchUpInside actions.
     */
    public final void setCollisionEnabled(boolean isEnabled) {
        collisionEnabled = isEnabled;
        if (isEnabled){
            collisionHandler.enabled = true;
        } else {
            collisionHandler.enabled = false;
        }
    }

    /**
     * Builds a circle fixture definition for one shape of the body, sized from the element or, for
     * a compound shape, from its frame element. Returns null when that frame is not in the element
     * map, and must run while body.getPosCurrent() still holds the pixel centre set by
     * createWorld.
     */
    public final FixtureDef createCircleFixture(PhysicsShape shape, LayoutElement<?> element,
            PhysicsBody body) {
        if (!shape.getIsCompound()) {
            // The diameter is the smaller side of the bounds, so 50×40 gives 40.
            if (element.getBounds().size.width <= element.getBounds().size.height) {
                shape.setSizeCircle((float) element.getBounds().size.width);
            } else if (element.getBounds().size.height <= element.getBounds().size.width) {
                shape.setSizeCircle((float) element.getBounds().size.height);
            }
            shape.setOffset(new PointF(0,0));
        } else {
            LayoutElement<?> frame = elements.get(shape.getIdFrame());
            if (frame == null) {
                return null;
            }

            if (frame.getBounds().size.width <= frame.getBounds().size.height) {
                shape.setSizeCircle((float) frame.getBounds().size.width);
                // The offset is the frame centre minus the body centre, in pixels with y up.
                // Because posCurrent.y already holds the negated element centre, adding it
                // subtracts that centre: a frame centre of (150, 230) and a body at (125, −220)
                // give (25, −10).
                shape.setOffset(new PointF((float) (frame.getBounds().origin.x + frame
                        .getBounds().size.width / 2 - body.getPosCurrent().x),
                        (float) -(frame.getBounds().origin.y + frame.getBounds().size.height / 2 + body
                                .getPosCurrent().y)));
            } else if (frame.getBounds().size.height <= frame.getBounds().size.width) {
                shape.setSizeCircle((float) frame.getBounds().size.height);
                shape.setOffset(new PointF((float) (frame.getBounds().origin.x + frame
                        .getBounds().size.width / 2 - body.getPosCurrent().x),
                        (float) -(frame.getBounds().origin.y + frame.getBounds().size.height / 2 + body
                                .getPosCurrent().y)));
            }
        }

        // Pixels are converted to world units with a factor of 0.02 (50 px per unit).
        org.jbox2d.collision.shapes.CircleShape circleShape = new org.jbox2d.collision.shapes.CircleShape();
        // The radius in world units is half the diameter times 0.02, so 40 px gives 0.4.
        circleShape.m_radius = shape.getSizeCircle() / 2 * 0.02f;
        circleShape.m_p.set(shape.getOffset().x * 0.02f, shape.getOffset().y * 0.02f);

        FixtureDef fixtureDef = new FixtureDef();
        fixtureDef.shape = circleShape;
        fixtureDef.density = shape.getDensity();
        fixtureDef.friction = shape.getFriction();
        fixtureDef.restitution = shape.getElasticity();
        fixtureDef.isSensor = shape.getIsSensor();
        // In maze mode the fixtures keep the default filter bits; otherwise the body's collision
        // type and filter list decide which fixtures touch.
        if (!description.isMaze()) {
            fixtureDef.filter.maskBits = body.getFilterList();
            fixtureDef.filter.categoryBits = body.getCollisionType();
        }
        return fixtureDef;
    }

    /**
     * Builds a box fixture definition over the element's bounds or, for a compound shape, its
     * frame's bounds, offset from the body centre as in the circle version. Returns null when the
     * element is null or the compound frame is missing.
     */
    public final FixtureDef createSquareFixture(PhysicsShape shape, LayoutElement<?> element,
            PhysicsBody body) {
        FixtureDef fixtureDef = null;
        if (element != null) {
            if (!shape.getIsCompound()) {
                shape.setSizeSquare(element.getBounds().size);
                shape.setOffset(new PointF(0,0));
            } else {
                LayoutElement<?> frame = elements.get(shape.getIdFrame());
                if (frame == null) {
                    return null;
                }

                shape.setSizeSquare(frame.getBounds().size);
                shape.setOffset(new PointF((float) (frame.getBounds().origin.x + frame.getBounds().size.width / 2 - body.getPosCurrent().x),
                        (float) -(frame.getBounds().origin.y + frame.getBounds().size.height / 2 + body.getPosCurrent().y)));
            }

            PolygonShape polygonShape = new PolygonShape();
            Vec2 centroid = new Vec2(shape.getOffset().x * 0.02f, shape.getOffset().y * 0.02f);
            // setAsBox takes half extents, so a 50×40 px box becomes 0.5 × 0.4 units, centred at
            // the offset with no rotation.
            polygonShape.setAsBox(
                    (float) (shape.getSizeSquare().width * 0.02f) / 2,
                    (float) (shape.getSizeSquare().height * 0.02f) / 2,
                    centroid, 0);

            fixtureDef = new FixtureDef();
            fixtureDef.shape = polygonShape;
            fixtureDef.density = shape.getDensity();
            fixtureDef.friction = shape.getFriction();
            fixtureDef.restitution = shape.getElasticity();
            fixtureDef.isSensor = shape.getIsSensor();
            if (!description.isMaze()) {
                fixtureDef.filter.categoryBits = body.getCollisionType();
                fixtureDef.filter.maskBits = body.getFilterList();
            }
        }

        return fixtureDef;
    }

    public final void setPaused(boolean shouldPause) {
        if (shouldPause) {
            // Pausing cancels the timer. A cancelled java.util.Timer cannot schedule again, so
            // resuming creates a new one.
            timer.cancel();
            timer.purge();
        } else if (world != null) {
            timer.cancel();
            timer = new Timer();
            // Fixed rate with no initial delay; the steps run on the timer's own thread, not on
            // the handler.
            timer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    updateSimulation();
                }
            }, 0, timerPeriod);
        }
        simulationPaused = shouldPause;
    }

    /**
     * One simulation step, run by the timer and by resetSimulation; it shares a lock with
     * resetSimulation, so a reset and a step never interleave. It steps the world, copies each
     * body's position in world units and its angle into the description, and posts the view work
     * to the handler.
     */
    final synchronized void updateSimulation() {
        if (world != null) {
            float tempTimeStep = description.isDragNDrop() ? 1 / 30.f : 1 / 130.f;
            try {
                // 8 velocity and 3 position iterations; an exception from the step is swallowed so
                // the timer keeps running.
                world.step(tempTimeStep, 8, 3);
            } catch (Exception ignored) {
            }
            org.jbox2d.dynamics.Body body = world.getBodyList();
            PhysicsBody myActor = new PhysicsBody();
            if (description.getAccelerometer()) {
                // The new gravity only affects the next step, because this one has already run.
                world.setGravity(new Vec2(accelerometerForce.x, accelerometerForce.y));
            }

            while (body != null) {
                // Bodies without user data, such as those detached by resetWorld, are skipped.
                if (body.getUserData() != null) {
                    myActor = (PhysicsBody) body.getUserData();
                    myActor.setPos(new PointF(body.getPosition().x, body.getPosition().y));
                    myActor.setAngle(body.getAngle());
                    if (description.isDragNDrop() && myActor.isDraggable() && dragAnimating) {
                        final LayoutElement element = elements.get(myActor.getIdImg());
                        // Views are changed only from the handler. The bounce starts only when the
                        // element has no animation, is shown, and is not being flung.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (element.getAnimation() == null && bounceAnimation != null &&
                                        element.isShown() && !interacting) {
                                    element.startAnimation(bounceAnimation);
                                }
                            }
                        });
                    }
                }
                body = body.getNext();
            }

            handler.post(updateRunnable);
        }
    }

    /**
     * Runs on the handler after every step. For each body it moves the element to the body or, for
     * fixed drag-n-drop bodies, moves the body to the element; then it fires the fulfilled
     * collision actions. Any exception ends the pass silently.
     */
    private Runnable updateRunnable = new Runnable() {
        public final void run() {
            try {
                for (PhysicsBody body : description.getBodyList()) {
                    final LayoutElement element = elements.get(body.getIdImg());

                    if (element != null && body.getPos() != null && element.getBounds() != null) {
                        // For moving bodies, the element's top-left is the body centre in pixels
                        // minus half its size: pos (2.5, −4.4) at scale 1 with size 50×40 gives
                        // (100, 200).
                        if (body.isEnable() && !body.isStatic() && (!description.isDragNDrop() ||
                                body.isDraggable())) {
                            if (body.getPos() != null && element.getBounds() != null) {
                                element.setBounds(new Constants.Rect(body.getPos().x * 50 * scale.doubleValue()
                                        - element.getBounds().size.width / 2,
                                        -(body.getPos().y * 50 * scale.doubleValue()) -
                                                element.getBounds().size.height / 2,
                                        element.getBounds().size.width,
                                        element.getBounds().size.height));
                            }

                            applyRotation(element, body, (float) (body.getAngle() * 180.0f / Math.PI));

                        } else if (description.isDragNDrop() && !body.isDraggable()) {
                            // Non-draggable drag-n-drop bodies follow their element instead: the
                            // centre is taken in pixels with y negated, and the size is refreshed
                            // from the bounds.
                            body.setPos(new PointF((float) (element.getBounds().origin.x +
                                    element.getBounds().size.width / 2.0),
                                    (float) -(element.getBounds().origin.y +
                                            element.getBounds().size.height / 2.0)));

                            body.setPosCurrent(body.getPos());
                            body.setSize(new Point((int) element.getBounds().size.width,
                                    (int) element.getBounds().size.height));

                            // A disabled body gets a random pos between 1 and 3 on both axes,
                            // while posCurrent keeps the element centre that is used for the
                            // transform below.
                            if (!body.isEnable()) {
                                float random = 1.f + ((float) Math.random() * 2.0f);
                                body.setPosCurrent(body.getPos());
                                body.setPos(new PointF(random, random));
                            }
                            // Turns pixels back into world units with the 0.02 factor and keeps
                            // the current angle.
                            body.getBody().setTransform(new Vec2(body.getPosCurrent().x * 0.02f,
                                    body.getPosCurrent().y * 0.02f), body.getBody().getAngle());
                        } else {
                            // Remaining bodies, static ones or disabled ones outside drag-n-drop,
                            // place their element from posCurrent, which createWorld left in world
                            // units.
                            element.setBounds(new Constants.Rect(body.getPosCurrent().x * 50 * scale.doubleValue() - element.getBounds().size.width / 2,
                                    -(body.getPosCurrent().y * 50 * scale.doubleValue()) -
                                            element.getBounds().size.height / 2,
                                    element.getBounds().size.width,
                                    element.getBounds().size.height));
                            applyRotation(element, body, (float) (body.getAngle() * 180.0f / Math.PI));
                        }
                    }
                }
                // Actions marked by the CollisionHandler run once and are then unmarked. contact
                // and contactEnd fire at any time; TouchUpInside fires only while the handler is
                // enabled and otherwise stays marked for a later pass.
                if (description.getCollisionList() != null) {
                    for(PhysicsCollisionAction action : description.getCollisionList()) {
                        if (action.isFulfiled()) {
                            if (physicsLight != null) {
                                if (action.getCollisionType().equals("contact") || action.getCollisionType().equals("contactEnd")) {
                                    physicsLight.performOnAveActions(description.getAction()
                                            .getAveActionsList(action));
                                    action.setFulfiled(false);

                                } else if (action.getCollisionType().equals("TouchUpInside")) {
                                    if (collisionHandler.enabled) {
                                        physicsLight.performOnAveActions(description.getAction().getAveActionsList(action));
                                        action.setFulfiled(false);
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (Exception ignored) {
            }
        }
    };

    /**
     * Applies rotation to an element to sync it with its physics body.
     *
     * @param element the element to rotate.
     * @param body the physics body which corresponds to the element.
     * @param angle the angle of rotation in degrees.
     */
    @SuppressLint("NewApi")
    public final void applyRotation(LayoutElement<?> element, PhysicsBody body, float angle) {
        // Skipped in drag-n-drop and below API 11, where View rotation is not available. The angle
        // is negated because Box2D angles turn counterclockwise with y up, while View rotation
        // turns clockwise on screen. A body at π/2 rad arrives as 90° and the element is rotated
        // −90° about its centre.
        if (!description.isDragNDrop() && Build.VERSION.SDK_INT >= 11) {
            element.setPivotX((float) (element.getBounds().size.width / 2.0));
            element.setPivotY((float) (element.getBounds().size.height / 2.0));
            element.setRotation(-angle);
            body.setPreviousAngle(angle);
        }
    }

    /**
     * Stops stepping: cancels the bounce, cancels the timer and drops an update that was posted
     * but has not run yet. A later setPaused(false) can still start a new timer.
     */
    public final void stopSimulation() {
        if (bounceAnimation != null) {
            bounceAnimation.cancel();
        }
        timer.purge();
        timer.cancel();
        handler.removeCallbacks(updateRunnable);
    }

    /**
     * Destroys the built world's bodies after clearing their user data, so a step running
     * meanwhile skips them, and marks the world for rebuilding. Without a built world it only
     * clears interacting. Exceptions are swallowed.
     */
    public final void resetWorld() {
        try {
            if (!needsReset) {
                world.clearForces();
                org.jbox2d.dynamics.Body body = world.getBodyList();
                while (body != null) {
                    body.setUserData(null);
                    world.destroyBody(body);
                    body = body.getNext();
                }
                needsReset = true;
            }
            interacting = false;
        } catch (Exception ignored) {
        }
    }

    /**
     * Sets the held body's velocity to the vector with x negated, and only while collisions are
     * off, as they are during a drag; callers pass x already negated. In drag-n-drop it also flags
     * interacting and clears the element's animation unless an alpha animation is running.
     */
    public final void applyFling(PointF velocity) {
        if (selectedBody != null) {
            if (!collisionEnabled) {
                collisionHandler.dragging = true;
                selectedBody.getBody().setLinearVelocity(new Vec2(-velocity.x, velocity.y));
            }

            if (description.isDragNDrop()) {
                interacting = true;
                if (!elements.get(selectedBody.getIdImg()).isRunningAlphaAnimation()) {
                    elements.get(selectedBody.getIdImg()).setAnimation(null);
                }
            }
        }
    }

    /**
     * Stops and wakes the held body only when it is not droppable and collisions are on.
     */
    public final void stopDraggedBody() {
        if (selectedBody != null && !selectedBody.isDropable()) {
            if (collisionEnabled) {
                selectedBody.getBody().setLinearVelocity(new Vec2(0, 0));
                selectedBody.getBody().setAwake(true);
            }
        }
    }

    /**
     * Works like stopDraggedBody for any held body, droppable or not; waking it makes the next
     * step simulate it at rest.
     */
    public final void stopMotion() {
        if (selectedBody != null) {
            if (collisionEnabled) {
                selectedBody.getBody().setLinearVelocity(new Vec2(0, 0));
                selectedBody.getBody().setAwake(true);
            }
        }
    }

    /**
     * Turns every body with the given name on or off; bodies without a world body are left alone.
     * Turning on moves the world body to posCurrent, read as world units, and starts it at rest.
     * Turning off saves pos into posCurrent, parks the body at a random point with x in [0, 3) and
     * y in [1, 4) world units, and makes it inactive.
     */
    public final void setBodyActive(String bodyName, boolean isActive) {

        if (isActive) {
            for (PhysicsBody phyBody : description.getBodyList()) {
                if (phyBody.getBodyName().equals(bodyName)) {
                    if (phyBody.getBody() != null) {
                        Vec2 bodyPos = new Vec2(phyBody.getPosCurrent().x, phyBody.getPosCurrent().y);
                        phyBody.getBody().setTransform(bodyPos, phyBody.getBody().getAngle());
                        phyBody.getBody().setActive(true);
                        phyBody.getBody().setAwake(true);
                        phyBody.getBody().setLinearVelocity(new Vec2(0, 0));
                        phyBody.setEnable(true);
                    }
                }
            }
        } else {
            for (PhysicsBody phyBody : description.getBodyList()) {
                if (phyBody.getBodyName().equals(bodyName)) {
                    if (phyBody.getBody() != null) {
                        phyBody.setPosCurrent(phyBody.getPos());

                        Vec2 bodyPos = new Vec2(
                                (float) (0 + Math.random() * 3),
                                (float) (1 + Math.random() * 3));

                        phyBody.getBody().setTransform(bodyPos, phyBody.getBody().getAngle());
                        phyBody.getBody().setActive(false);
                        phyBody.getBody().setAwake(false);
                        phyBody.setEnable(false);
                    }
                }
            }
        }
    }

    /**
     * Moves bodies back to their origin (pixels × 0.02) and skips the body whose id equals the
     * world id. Bodies that were enabled but are now disabled are turned back on through
     * setBodyActive; the rest are stopped and moved. One step then syncs the elements, and the
     * held body is released.
     */
    public final synchronized void resetSimulation() {
        interacting = false;
        scale = 1.0;
        for (PhysicsBody phyBody : description.getBodyList()) {
            if (phyBody.getBody() != null &&
                    phyBody.getIdBody() != description.getIdWorld()) {
                if (phyBody.isWasEnable() && !phyBody.isEnable()) {
                    phyBody.setPosCurrent(new PointF(phyBody.getPosOrigin().x * 0.02f, phyBody
                            .getPosOrigin().y * 0.02f));
                    setBodyActive(phyBody.getBodyName(), true);
                } else {
                    try {
                        phyBody.getBody().setLinearVelocity(new Vec2());
                        phyBody.getBody().setTransform(new Vec2(phyBody.getPosOrigin().x * 0.02f, phyBody
                                .getPosOrigin().y * 0.02f), phyBody.getBody().getAngle());
                    } catch (ArrayIndexOutOfBoundsException e) {
                    }
                }
            }
        }
        updateSimulation();
        selectedBody = null;
    }
}
