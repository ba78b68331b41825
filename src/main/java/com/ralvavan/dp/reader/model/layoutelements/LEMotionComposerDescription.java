package com.ralvavan.dp.reader.model.layoutelements;

import com.ralvavan.dp.reader.model.actions.AveActionDescription;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Description of a motion composer: a web view with named composition lists of actions that its
 * content calls, and the actions run when it is about to appear.
 */
public class LEMotionComposerDescription extends LEWebViewDescription {

	private static final long serialVersionUID = 1L;
	private Map<String, List<AveActionDescription>> _compositionLists = new HashMap<String, List<AveActionDescription>>();
	private List<AveActionDescription> _willAppearActions = new ArrayList<AveActionDescription>();

	/**
	 * Returns null when no list has that id.
	 */
	public List<AveActionDescription> getCompositionList(String id) {
		return _compositionLists.get(id);
	}

	public void addCompositionList(String id, List<AveActionDescription> compositionList) {
		_compositionLists.put(id, compositionList);
	}

	public List<AveActionDescription> getWillAppearActions() {
		return _willAppearActions;
	}

	public void setWillAppearActions(List<AveActionDescription> willAppearActions) {
		_willAppearActions = willAppearActions;
	}
}
