/*
 * Holds the settings of one map pin, the element type of LEMapDescription's annotation list: its
 * point, title, subtitle, pin colour and callout visibility. A new pin sits at latitude and
 * longitude 0, is red and shows its callout. Title and subtitle start null.
 */
package com.ralvavan.dp.reader.model.layoutelements.map;

import java.io.Serializable;

/**
 * A pin on a map: where it is, its title and subtitle, its colour, and whether its callout shows.
 */
public class MapAnnotationDescription implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * Each pin gets its own LatLng. setLatLng stores the object it is given, so a LatLng set on
	 * two pins moves both when changed through setLatitude or setLongitude.
	 */
	private LEMapDescription.LatLng _latLng = new LEMapDescription.LatLng();
	private String _title;
	private String _subTitle;
	private MapPinColor _pinColor = MapPinColor.RED;
	private boolean _callOutShowed = true;

	public LEMapDescription.LatLng getLatLng() {
		return _latLng;
	}

	public void setLatLng(LEMapDescription.LatLng latLng) {
		_latLng = latLng;
	}

	public String getTitle() {
		return _title;
	}

	public void setTitle(String title) {
		_title = title;
	}

	public String getSubTitle() {
		return _subTitle;
	}

	public void setSubTitle(String subTitle) {
		_subTitle = subTitle;
	}

	public MapPinColor getPinColor() {
		return _pinColor;
	}

	public void setPinColor(MapPinColor pinColor) {
		_pinColor = pinColor;
	}

	public boolean isCallOutShowed() {
		return _callOutShowed;
	}

	public void setCallOutShowed(boolean callOutShowed) {
		_callOutShowed = callOutShowed;
	}

	/**
	 * There are three colours, and RED is the default of the pin colour field.
	 */
	public enum MapPinColor {
		RED, VIOLET, GREEN
	}
}
