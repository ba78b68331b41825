package com.ralvavan.dp.reader.layoutelements.physicslight;

import static org.junit.Assert.assertFalse;

import com.ralvavan.dp.reader.model.layoutelements.physics.PhysicsBody;
import com.ralvavan.dp.reader.model.layoutelements.physics.PhysicsCollisionAction;

import org.jbox2d.collision.shapes.PolygonShape;
import org.jbox2d.common.Vec2;
import org.jbox2d.dynamics.Body;
import org.jbox2d.dynamics.BodyDef;
import org.jbox2d.dynamics.BodyType;
import org.jbox2d.dynamics.World;
import org.junit.Test;

import java.util.Arrays;

/**
 * A collision's actions run only for the contact of its own two bodies.
 */
public class CollisionHandlerTest {

    private static PhysicsCollisionAction action(String type, String bodyA, String bodyB) {
        PhysicsCollisionAction action = new PhysicsCollisionAction();
        action.setCollisionType(type);
        action.setBodyA(bodyA);
        action.setBodyB(bodyB);
        return action;
    }

    private static Body box(World world, String name, BodyType type, float y) {
        BodyDef def = new BodyDef();
        def.type = type;
        def.position.set(0, y);
        Body body = world.createBody(def);
        PolygonShape shape = new PolygonShape();
        shape.setAsBox(0.5f, 0.5f);
        body.createFixture(shape, 1.0f);
        PhysicsBody physicsBody = new PhysicsBody();
        physicsBody.setBodyName(name);
        body.setUserData(physicsBody);
        return body;
    }

    @Test
    public void contactOfOtherBodiesLeavesTheActionUnfulfilled() {
        PhysicsCollisionAction ballOnWall = action("contact", "ball", "wall");
        World world = new World(new Vec2(0, -10));
        world.setContactListener(new CollisionHandler(Arrays.asList(ballOnWall)));
        box(world, "floor", BodyType.STATIC, 0);
        box(world, "ball", BodyType.DYNAMIC, 3);
        box(world, "wall", BodyType.STATIC, 50);

        for (int i = 0; i < 120; i++) {
            world.step(1 / 60f, 8, 3);
        }

        assertFalse(ballOnWall.isFulfiled());
    }
}
