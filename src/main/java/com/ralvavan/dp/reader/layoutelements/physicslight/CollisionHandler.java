package com.ralvavan.dp.reader.layoutelements.physicslight;

import com.ralvavan.dp.reader.model.layoutelements.physics.PhysicsBody;
import com.ralvavan.dp.reader.model.layoutelements.physics.PhysicsCollisionAction;

import org.jbox2d.callbacks.ContactImpulse;
import org.jbox2d.callbacks.ContactListener;
import org.jbox2d.collision.Manifold;
import org.jbox2d.dynamics.contacts.Contact;

import java.util.List;

/**
 * Marks the collision actions whose two bodies touch as fulfilled; PhysicsLightController runs
 * them. "contact" fires when the bodies meet, "contactEnd" when they part, "TouchUpInside" when a
 * dragged body is dropped onto the other.
 */
final class CollisionHandler implements ContactListener {

    /** False while the user drags a body. */
    boolean enabled = false;

    /** True while a dragged body moves. */
    boolean dragging = false;

    /**
     * Kept as given, not copied, so the owner of the list sees the fulfilled flags set here; null
     * turns fulfil off.
     */
    private final List<PhysicsCollisionAction> collisionActions;

    CollisionHandler(List<PhysicsCollisionAction> collisionActions) {
        this.collisionActions = collisionActions;
    }

    @Override
    public void beginContact(Contact contact) {
        fulfil(contact, "contact");
        // A dragged body that touches another counts as dropped onto it, so both contact and
        // TouchUpInside are fulfilled.
        if (this.dragging) {
            fulfil(contact, "TouchUpInside");
        }
    }

    @Override
    public void endContact(Contact contact) {
        // Fires whether or not a body is being dragged.
        fulfil(contact, "contactEnd");
    }

    @Override
    public void preSolve(Contact contact, Manifold oldManifold) {
    }

    @Override
    public void postSolve(Contact contact, ContactImpulse impulse) {
    }

    private void fulfil(Contact contact, String collisionType) {
        if (this.collisionActions == null) {
            return;
        }
        Object a = contact.getFixtureA().getBody().getUserData();
        Object b = contact.getFixtureB().getBody().getUserData();
        // Bodies whose user data is not a PhysicsBody take part in no collision action.
        if (!(a instanceof PhysicsBody) || !(b instanceof PhysicsBody)) {
            return;
        }
        String nameA = ((PhysicsBody) a).getBodyName();
        String nameB = ((PhysicsBody) b).getBodyName();
        for (PhysicsCollisionAction action : this.collisionActions) {
            // Either order matches, since fixture A and fixture B of a contact may come in either
            // order.
            if (collisionType.equals(action.getCollisionType())
                    && ((nameA.equals(action.getBodyA()) && nameB.equals(action.getBodyB()))
                    || (nameA.equals(action.getBodyB()) && nameB.equals(action.getBodyA())))) {
                // Only sets the flag; nothing here clears it, so it stays set after the bodies
                // part.
                action.setFulfiled(true);
            }
        }
    }
}
