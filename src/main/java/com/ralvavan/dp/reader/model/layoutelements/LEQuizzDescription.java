package com.ralvavan.dp.reader.model.layoutelements;

import com.ralvavan.dp.reader.model.LayoutElementDescription;

import java.util.ArrayList;
import java.util.List;

/**
 * Description of a quiz: the ids of its answer elements, whether answers are saved by themselves,
 * and the activity it reports as (id, name, description).
 */
public class LEQuizzDescription extends LayoutElementDescription {

	private static final long serialVersionUID = 1L;
	/**
	 * Getter only, so readers add the ids to this list in place.
	 */
	private List<String> _layoutElementIds = new ArrayList<String>();
	/**
	 * Defaults to false. The activity strings stay null until they are set.
	 */
	private boolean _autoSaved;
	private String _activityId;
	private String _activityName;
	private String _activityDescription;

	public List<String> getLayoutElementIds() {
		return _layoutElementIds;
	}

	public boolean isAutoSaved() {
		return _autoSaved;
	}

	public void setAutoSaved(boolean autoSaved) {
		_autoSaved = autoSaved;
	}

	public String getActivityId() {
		return _activityId;
	}

	public void setActivityId(String activityId) {
		_activityId = activityId;
	}

	public String getActivityName() {
		return _activityName;
	}

	public void setActivityName(String activityName) {
		_activityName = activityName;
	}

	public String getActivityDescription() {
		return _activityDescription;
	}

	public void setActivityDescription(String activityDescription) {
		_activityDescription = activityDescription;
	}
}
