package com.ralvavan.dp.reader.model.layoutelements.physics;

import java.io.Serializable;

/**
 * A collision watched in a physics world: between the bodies named A and B, of type "contact",
 * "contactEnd" or "TouchUpInside". It is fulfiled when the collision happens, until its actions
 * have run.
 */
public class PhysicsCollisionAction implements Serializable {

	private static final long serialVersionUID = 1L;
	private String _bodyA;
	private String _bodyB;
	private String _collisionType;
	/**
	 * Not transient, so a saved true comes back true after deserialization.
	 */
	private boolean _fulfiled;

	public String getBodyA() {
		return _bodyA;
	}

	public void setBodyA(String bodyA) {
		_bodyA = bodyA;
	}

	public String getBodyB() {
		return _bodyB;
	}

	public void setBodyB(String bodyB) {
		_bodyB = bodyB;
	}

	public String getCollisionType() {
		return _collisionType;
	}

	public void setCollisionType(String collisionType) {
		_collisionType = collisionType;
	}

	public boolean isFulfiled() {
		return _fulfiled;
	}

	public void setFulfiled(boolean fulfiled) {
		_fulfiled = fulfiled;
	}
}
