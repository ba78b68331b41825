package com.ralvavan.dp.reader.model.layoutelements;

import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;

import java.util.ArrayList;
import java.util.List;

/**
 * Description of a marker: a named, invisible anchor in a page that runs its actions when it comes
 * into view and its leave actions when it goes out.
 */
public class LEMarkerDescription extends LayoutElementDescription {

	private static final long serialVersionUID = 1L;
	private String _markerName;
	/**
	 * Defaults to 0 until setColor is called.
	 */
	private int _color;
	/**
	 * The getters return these lists themselves. The setters store whatever is passed, null
	 * included, so a getter returns null after setting null.
	 */
	private List<AveActionDescription> _allAveActions = new ArrayList<AveActionDescription>();
	private List<AveActionDescription> _onLeaveMarkerActions = new ArrayList<AveActionDescription>();

	public String getMarkerName() {
		return _markerName;
	}

	public void setMarkerName(String markerName) {
		_markerName = markerName;
	}

	public int getColor() {
		return _color;
	}

	public void setColor(int color) {
		_color = color;
	}

	/**
	 * The actions run when the marker comes into view.
	 */
	public List<AveActionDescription> getAllAveActions() {
		return _allAveActions;
	}

	public void setAllAveActions(List<AveActionDescription> allAveActions) {
		_allAveActions = allAveActions;
	}

	public List<AveActionDescription> getOnLeaveMarkerActions() {
		return _onLeaveMarkerActions;
	}

	public void setOnLeaveMarkerActions(List<AveActionDescription> onLeaveMarkerActions) {
		_onLeaveMarkerActions = onLeaveMarkerActions;
	}
}
