package com.ralvavan.dp.reader.model.layoutelements;

import com.ralvavan.dp.reader.model.actions.AveActionDescription;

import java.util.ArrayList;
import java.util.List;

/**
 * Description of a motion composer: a web view with named composition lists of actions that its
 * content calls, and the actions run when it is about to appear.
 */
public class LEMotionComposerDescription extends LEWebViewDescription {

	private static final long serialVersionUID = 1L;
	/**
	 * Starts empty, not null. setWillAppearActions stores what it is given, null included.
	 */
	private List<AveActionDescription> _willAppearActions = new ArrayList<AveActionDescription>();

	/**
	 * The named action list (&lt;actions name="id"&gt;) that the content calls; null when no list
	 * has that id.
	 */
	public List<AveActionDescription> getCompositionList(String id) {
		// Composition lists are the element's inherited named action lists, so an id names the
		// same list through either method.
		return getAveActionsList(id);
	}

	public List<AveActionDescription> getWillAppearActions() {
		return _willAppearActions;
	}

	public void setWillAppearActions(List<AveActionDescription> willAppearActions) {
		_willAppearActions = willAppearActions;
	}
}
