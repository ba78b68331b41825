package com.ralvavan.dp.reader.model.layoutelements;

import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.model.layoutelements.physics.PhysicsBody;
import com.ralvavan.dp.reader.model.layoutelements.physics.PhysicsCollisionAction;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Description of a physics light world: the bodies moving page elements (the world itself is the
 * body with id getIdWorld), the collisions watched and the actions each one runs, the background
 * colour (an RGBA string), and the gravity, drag and debug options.
 */
public class LEPhysicsLightDescription extends LayoutElementDescription {

	private static final long serialVersionUID = 1L;
	private String _bGroundColor;
	private boolean _accelerometer;
	private boolean _debugActivate;
	private boolean _dragNDrop;
	private boolean _maze;
	/**
	 * Defaults to 1.0, which the getter documents as no bounce. The boolean options default to
	 * false.
	 */
	private float _startBounceSize = 1.0f;
	/**
	 * Defaults to 0 until setIdWorld is called.
	 */
	private int _idWorld;
	private List<PhysicsBody> _bodyList = new ArrayList<PhysicsBody>();
	private List<PhysicsCollisionAction> _collisionList = new ArrayList<PhysicsCollisionAction>();
	/**
	 * Created here and never replaced, since there is no setter, so getAction never returns null.
	 */
	private PhysicsAction _action = new PhysicsAction();

	public String getBGroundColor() {
		return _bGroundColor;
	}

	public void setBGroundColor(String bGroundColor) {
		_bGroundColor = bGroundColor;
	}

	public boolean getAccelerometer() {
		return _accelerometer;
	}

	public void setAccelerometer(boolean accelerometer) {
		_accelerometer = accelerometer;
	}

	public boolean isDebugActivate() {
		return _debugActivate;
	}

	public void setDebugActivate(boolean debugActivate) {
		_debugActivate = debugActivate;
	}

	public boolean isDragNDrop() {
		return _dragNDrop;
	}

	public void setDragNDrop(boolean dragNDrop) {
		_dragNDrop = dragNDrop;
	}

	public boolean isMaze() {
		return _maze;
	}

	public void setMaze(boolean maze) {
		_maze = maze;
	}

	/**
	 * The scale the bodies start from when they bounce in; 1 means no bounce.
	 */
	public float getStartBounceSize() {
		return _startBounceSize;
	}

	public void setStartBounceSize(float startBounceSize) {
		_startBounceSize = startBounceSize;
	}

	public int getIdWorld() {
		return _idWorld;
	}

	public void setIdWorld(int idWorld) {
		_idWorld = idWorld;
	}

	public List<PhysicsBody> getBodyList() {
		return _bodyList;
	}

	public List<PhysicsCollisionAction> getCollisionList() {
		return _collisionList;
	}

	public PhysicsAction getAction() {
		return _action;
	}

	/**
	 * The actions each collision runs.
	 */
	public static class PhysicsAction implements Serializable {

		private static final long serialVersionUID = 1L;
		/**
		 * HashMap lookups use the equals and hashCode of PhysicsCollisionAction. If that class
		 * keeps Object's versions, only the same instance finds its list.
		 */
		private Map<PhysicsCollisionAction, List<AveActionDescription>> _actionLists = new HashMap<PhysicsCollisionAction, List<AveActionDescription>>();

		/**
		 * Returns an empty list when the collision has no actions.
		 */
		public List<AveActionDescription> getAveActionsList(PhysicsCollisionAction collision) {
			List<AveActionDescription> list = _actionLists.get(collision);
			// On a miss, a new list is built each time and is not stored, so adding to it records
			// nothing. Use addAveActionsList to store actions.
			return list != null ? list : new ArrayList<AveActionDescription>();
		}

		public void addAveActionsList(PhysicsCollisionAction collision, List<AveActionDescription> list) {
			// Adding again for the same collision replaces the earlier list. A null list reads
			// back as a new empty list.
			_actionLists.put(collision, list);
		}
	}
}
