package com.ralvavan.dp.reader.model.layoutelements.physics;

import android.graphics.Point;
import android.graphics.PointF;

import com.ralvavan.dp.reader.model.Constants;

import org.jbox2d.dynamics.Body;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A body of a physics world: the page element it moves (getIdImg), its shapes, its origin and
 * material, its collision filter, the drag and drop flags, and, while the world runs, the JBox2D
 * body with its position and angle (runtime state, not serialized).
 */
public class PhysicsBody implements Serializable {

	private static final long serialVersionUID = 1L;
	private int _idBody;
	private String _idImg;
	private String _bodyName;
	private List<PhysicsShape> _shapeList = new ArrayList<PhysicsShape>();
	/**
	 * The origin goes through Constants.Point, while every PointF field below is transient. The
	 * getter and setter convert between the two.
	 */
	private Constants.Point _posOrigin = new Constants.Point();
	private boolean _static;
	private boolean _enable = true;
	/**
	 * Starts true, matching _enable, so an untouched body is enabled both now and after a reset.
	 */
	private boolean _wasEnable = true;
	private boolean _draggable;
	private boolean _dropable;
	private float _linearDamping;
	private float _angularDamping;
	/**
	 * 1.0 applies the world's gravity in full, and 0 leaves the body unaffected by it.
	 */
	private float _gravityScale = 1.0f;
	/**
	 * Category bits of the collision filter.
	 */
	private int _collisionType = 1;
	/**
	 * Mask bits of the collision filter.
	 */
	private int _filterList = 0xFFFF;

	/**
	 * Runtime state only. After deserialization these are null or 0 until the world is built
	 * again.
	 */
	private transient Body _body;
	private transient PointF _pos;
	private transient PointF _posCurrent;
	private transient Point _size;
	private transient float _angle;
	private transient float _previousAngle;

	public int getIdBody() {
		return _idBody;
	}

	public void setIdBody(int idBody) {
		_idBody = idBody;
	}

	public String getIdImg() {
		return _idImg;
	}

	public void setIdImg(String idImg) {
		_idImg = idImg;
	}

	public String getBodyName() {
		return _bodyName;
	}

	public void setBodyName(String bodyName) {
		_bodyName = bodyName;
	}

	public List<PhysicsShape> getShapeList() {
		return _shapeList;
	}

	public PointF getPosOrigin() {
		// Returns a new PointF on each call, so changing it does not move the origin. Use
		// setPosOrigin for that.
		return new PointF(_posOrigin.x, _posOrigin.y);
	}

	public void setPosOrigin(PointF posOrigin) {
		// Copies x and y, so later changes to the argument do not reach the body. A null argument
		// throws NullPointerException.
		_posOrigin = new Constants.Point(posOrigin.x, posOrigin.y);
	}

	public boolean isStatic() {
		return _static;
	}

	public void setStatic(boolean isStatic) {
		_static = isStatic;
	}

	public boolean isEnable() {
		return _enable;
	}

	public void setEnable(boolean enable) {
		_enable = enable;
	}

	/**
	 * Whether the body was enabled when the world was built, so a reset enables it again.
	 */
	public boolean isWasEnable() {
		return _wasEnable;
	}

	public void setWasEnable(boolean wasEnable) {
		_wasEnable = wasEnable;
	}

	public boolean isDraggable() {
		return _draggable;
	}

	public void setDraggable(boolean draggable) {
		_draggable = draggable;
	}

	public boolean isDropable() {
		return _dropable;
	}

	public void setDropable(boolean dropable) {
		_dropable = dropable;
	}

	public float getLinearDamping() {
		return _linearDamping;
	}

	public void setLinearDamping(float linearDamping) {
		_linearDamping = linearDamping;
	}

	public float getAngularDamping() {
		return _angularDamping;
	}

	public void setAngularDamping(float angularDamping) {
		_angularDamping = angularDamping;
	}

	public float getGravityScale() {
		return _gravityScale;
	}

	public void setGravityScale(float gravityScale) {
		_gravityScale = gravityScale;
	}

	public int getCollisionType() {
		return _collisionType;
	}

	public void setCollisionType(int collisionType) {
		_collisionType = collisionType;
	}

	public int getFilterList() {
		return _filterList;
	}

	public void setFilterList(int filterList) {
		_filterList = filterList;
	}

	public Body getBody() {
		return _body;
	}

	public void setBody(Body body) {
		_body = body;
	}

	public PointF getPos() {
		return _pos;
	}

	public void setPos(PointF pos) {
		_pos = pos;
	}

	public PointF getPosCurrent() {
		return _posCurrent;
	}

	public void setPosCurrent(PointF posCurrent) {
		_posCurrent = posCurrent;
	}

	public void setSize(Point size) {
		_size = size;
	}

	/**
	 * Radians, as JBox2D gives it.
	 */
	public float getAngle() {
		return _angle;
	}

	public void setAngle(float angle) {
		_angle = angle;
	}

	public void setPreviousAngle(float previousAngle) {
		_previousAngle = previousAngle;
	}
}
