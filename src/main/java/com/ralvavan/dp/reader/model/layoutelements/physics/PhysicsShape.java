/*
 * Holds the settings of one body fixture as plain fields with getters and setters, and checks none
 * of them. Which size applies depends on the type: the circle diameter for TYPE_CIRCLE, and the
 * width and height for any other type.
 */
package com.ralvavan.dp.reader.model.layoutelements.physics;

import android.graphics.PointF;

import com.ralvavan.dp.reader.model.Constants;

import java.io.Serializable;

/**
 * A fixture of a physics body: a "circle" or a "square", sized from the body's element or, for a
 * compound shape, from another element (getIdFrame), with its offset from the body centre and its
 * material.
 */
public class PhysicsShape implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Types are compared with equals against these strings, so they are case-sensitive.
	 */
	public static final String TYPE_CIRCLE = "circle";
	public static final String TYPE_SQUARE = "square";

	/**
	 * A shape whose type is never set counts as a square.
	 */
	private String _type = TYPE_SQUARE;
	private boolean _isCompound;
	private String _idFrame;
	/**
	 * The offset is transient, so it is not serialized and reads back as null. The debug view
	 * treats a null offset as zero.
	 */
	private transient PointF _offset;
	private float _sizeCircle;
	/**
	 * Null until set.
	 */
	private Constants.Size _sizeSquare;
	private float _density;
	private float _friction;
	private float _elasticity;
	private boolean _isSensor;

	public String getType() {
		return _type;
	}

	public void setType(String type) {
		_type = type;
	}

	public boolean getIsCompound() {
		return _isCompound;
	}

	public void setIsCompound(boolean isCompound) {
		_isCompound = isCompound;
	}

	public String getIdFrame() {
		return _idFrame;
	}

	public void setIdFrame(String idFrame) {
		_idFrame = idFrame;
	}

	public PointF getOffset() {
		return _offset;
	}

	public void setOffset(PointF offset) {
		_offset = offset;
	}

	/**
	 * The diameter.
	 */
	public float getSizeCircle() {
		return _sizeCircle;
	}

	public void setSizeCircle(float sizeCircle) {
		_sizeCircle = sizeCircle;
	}

	public Constants.Size getSizeSquare() {
		return _sizeSquare;
	}

	public void setSizeSquare(Constants.Size sizeSquare) {
		_sizeSquare = sizeSquare;
	}

	public float getDensity() {
		return _density;
	}

	public void setDensity(float density) {
		_density = density;
	}

	public float getFriction() {
		return _friction;
	}

	public void setFriction(float friction) {
		_friction = friction;
	}

	public float getElasticity() {
		return _elasticity;
	}

	public void setElasticity(float elasticity) {
		_elasticity = elasticity;
	}

	public boolean getIsSensor() {
		return _isSensor;
	}

	public void setIsSensor(boolean isSensor) {
		_isSensor = isSensor;
	}
}
