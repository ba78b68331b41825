package com.ralvavan.dp.reader.model.layoutelements;

import com.ralvavan.dp.reader.model.FileSource;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Description shared by the games where things are hidden in a sublayout: the items to find in
 * order, the spots (page elements, by reference) that hide each item, the marker image put on a
 * found spot, and the actions run when everything is found or the game is reset.
 */
public class LEWithHiddenThingsDescription extends LESubLayoutDescription {

	private static final long serialVersionUID = 1L;
	/**
	 * The getter returns this live list, so callers add items straight to it.
	 */
	private List<HiddenThingItem> _items = new ArrayList<HiddenThingItem>();
	/**
	 * Kept as a LinkedHashMap so iterating it gives the spots in the order the items were put in.
	 * HiddenThingItem does not override equals or hashCode. Lookups therefore match only the same
	 * item instance, such as one taken from getItems.
	 */
	private Map<HiddenThingItem, List<HiddenThingSpot>> _hiddenThings = new LinkedHashMap<HiddenThingItem, List<HiddenThingSpot>>();
	private FileSource _marker;
	private List<AveActionDescription> _finishedActions = new ArrayList<AveActionDescription>();
	private List<AveActionDescription> _resetActions = new ArrayList<AveActionDescription>();

	public List<HiddenThingItem> getItems() {
		return _items;
	}

	/**
	 * The spots of each item, in the order of the items.
	 */
	public Map<HiddenThingItem, List<HiddenThingSpot>> getHiddenThings() {
		return _hiddenThings;
	}

	public FileSource getMarker() {
		return _marker;
	}

	public void setMarker(FileSource marker) {
		_marker = marker;
	}

	public List<AveActionDescription> getFinishedActions() {
		return _finishedActions;
	}

	/**
	 * Stores the given list itself, and the getter then returns that same list. This replaces the
	 * default empty list, even with null.
	 */
	public void setFinishedActions(List<AveActionDescription> finishedActions) {
		_finishedActions = finishedActions;
	}

	public List<AveActionDescription> getResetActions() {
		return _resetActions;
	}

	public void setResetActions(List<AveActionDescription> resetActions) {
		_resetActions = resetActions;
	}

	/**
	 * A thing to find: its name (shown as the title), its image and the actions run when one of
	 * its spots is tapped.
	 */
	public static class HiddenThingItem implements Serializable {

		private static final long serialVersionUID = 1L;
		private String _name;
		private FileSource _image;
		private List<AveActionDescription> _tapActions = new ArrayList<AveActionDescription>();

		public void setName(String name) {
			_name = name;
		}

		public FileSource getImage() {
			return _image;
		}

		public void setImage(FileSource image) {
			_image = image;
		}

		public List<AveActionDescription> getTapActions() {
			return _tapActions;
		}

		/**
		 * The name, which the game shows as the title of the current item.
		 */
		@Override
		public String toString() {
			// Null while setName has not been called.
			return _name;
		}
	}

	/**
	 * A place where an item hides: the id of the page element that shows it and the actions run
	 * when it is tapped.
	 */
	public static class HiddenThingSpot implements Serializable {

		private static final long serialVersionUID = 1L;
		private String _reference;
		private List<AveActionDescription> _tapActions = new ArrayList<AveActionDescription>();

		public String getReference() {
			return _reference;
		}

		public void setReference(String reference) {
			_reference = reference;
		}

		public List<AveActionDescription> getTapActions() {
			return _tapActions;
		}
	}
}
