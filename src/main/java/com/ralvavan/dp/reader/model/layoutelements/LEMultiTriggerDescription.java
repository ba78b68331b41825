package com.ralvavan.dp.reader.model.layoutelements;

import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Description of a multi trigger: a list of named boolean triggers, each with an initial value, and
 * the actions run when a change turns every trigger on.
 */
public class LEMultiTriggerDescription extends LayoutElementDescription {

	private static final long serialVersionUID = 1L;
	private List<Trigger> _triggers = new ArrayList<Trigger>();
	private List<AveActionDescription> _triggeredAction = new ArrayList<AveActionDescription>();

	public List<Trigger> getTriggers() {
		return _triggers;
	}

	public List<AveActionDescription> getTriggeredAction() {
		return _triggeredAction;
	}

	public void setTriggeredAction(List<AveActionDescription> triggeredAction) {
		_triggeredAction = triggeredAction;
	}

	/**
	 * Sets every trigger to the value.
	 *
	 * @return true when this change turned every trigger on
	 */
	public boolean setTriggersValue(boolean value) {
		// The state is read before the change, so true comes only on the step from not all on to
		// all on. Setting values that were already all on returns false. Example: triggers [on,
		// off] set to true give true; the same call again gives false.
		boolean wasComplete = isComplete();
		for (Trigger trigger : _triggers) {
			trigger.setValue(value);
		}
		return !wasComplete && isComplete();
	}

	/**
	 * Sets the trigger at the index; an index outside the list changes nothing.
	 *
	 * @return true when this change turned every trigger on
	 */
	public boolean setTriggerValue(int index, boolean value) {
		// A bad index returns false instead of throwing, and the triggers are left as they were.
		if (index < 0 || index >= _triggers.size()) {
			return false;
		}
		boolean wasComplete = isComplete();
		_triggers.get(index).setValue(value);
		return !wasComplete && isComplete();
	}

	/**
	 * Sets the triggers with that name; an unknown name changes nothing.
	 *
	 * @return true when this change turned every trigger on
	 */
	public boolean setTriggerValue(String name, boolean value) {
		boolean wasComplete = isComplete();
		for (Trigger trigger : _triggers) {
			// A trigger with a null name never matches, and a null name argument matches nothing.
			// When several triggers share the name, all of them are set.
			if (trigger.getName() != null && trigger.getName().equals(name)) {
				trigger.setValue(value);
			}
		}
		return !wasComplete && isComplete();
	}

	/**
	 * True when there are triggers and all of them are on.
	 */
	private boolean isComplete() {
		// An empty trigger list never counts as complete, so a multi trigger without triggers
		// never reports a change that turned every trigger on.
		if (_triggers.isEmpty()) {
			return false;
		}
		for (Trigger trigger : _triggers) {
			if (!trigger.getValue()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Puts every trigger back to its initial value.
	 */
	public void initTriggers() {
		// Nothing is returned, so putting back an initial state that is all on is not reported as
		// a change that turned every trigger on.
		for (Trigger trigger : _triggers) {
			trigger.setValue(trigger.getInitialValue());
		}
	}

	/**
	 * The trigger values as one character each, in order: "1" on, "0" off; "101" for three
	 * triggers with the second off.
	 */
	public String getTriggersDataForPersistance() {
		StringBuilder data = new StringBuilder();
		for (Trigger trigger : _triggers) {
			data.append(trigger.getValue() ? '1' : '0');
		}
		return data.toString();
	}

	/**
	 * Restores the values saved by getTriggersDataForPersistance. Data that does not hold one value
	 * per trigger (nothing saved, or the triggers changed) gives the initial values.
	 */
	public void initTriggersFromPersistance(String data) {
		// The length must match exactly. For example, "10" for three triggers puts all three back
		// to their initial values.
		if (data == null || data.length() != _triggers.size()) {
			initTriggers();
			return;
		}
		for (int i = 0; i < _triggers.size(); i++) {
			// Any character other than '1' reads as off, so "1x1" restores on, off, on.
			_triggers.get(i).setValue(data.charAt(i) == '1');
		}
	}

	/**
	 * A named boolean trigger.
	 */
	public static class Trigger implements Serializable {

		private static final long serialVersionUID = 1L;
		private String _name;
		private boolean _initialValue;
		private boolean _value;

		public String getName() {
			return _name;
		}

		public void setName(String name) {
			_name = name;
		}

		public boolean getInitialValue() {
			return _initialValue;
		}

		/**
		 * Also sets the current value.
		 */
		public void setInitialValue(boolean initialValue) {
			// This resets the current value too. A value set before this call is lost, so set the
			// initial value first.
			_initialValue = initialValue;
			_value = initialValue;
		}

		public boolean getValue() {
			return _value;
		}

		public void setValue(boolean value) {
			_value = value;
		}
	}
}
