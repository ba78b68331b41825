package com.ralvavan.dp.reader.model.layoutelements;

import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Description of an action concentrator: named action lists, one of which an incoming action
 * runs by its name.
 */
public class LEActionConcentratorDescription extends LayoutElementDescription {

	private static final long serialVersionUID = 1L;
	/**
	 * Keyed by list name; a HashMap keeps no order among the lists and takes null as a name.
	 */
	private Map<String, List<AveActionDescription>> _actionLists = new HashMap<String, List<AveActionDescription>>();

	/**
	 * Returns null when no list has that name.
	 */
	public List<AveActionDescription> getAveActionsList(String name) {
		return _actionLists.get(name);
	}

	/**
	 * Registering a second list under the same name replaces the first.
	 */
	public void addAveActionsList(String name, List<AveActionDescription> list) {
		// The list is stored as given, not copied, so later changes to it show here.
		_actionLists.put(name, list);
	}
}
