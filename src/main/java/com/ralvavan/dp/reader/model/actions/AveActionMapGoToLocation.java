/*
 * Holds the point, zoom and map type of a map go-to-location action. The constructor passes the
 * special type constant to the base, and each value is then set on its own.
 */
package com.ralvavan.dp.reader.model.actions;

import com.ralvavan.dp.reader.model.layoutelements.map.LEMapDescription;

/**
 * Centres the target map on a point with a zoom and a map type.
 */
public class AveActionMapGoToLocation extends AveActionDescription
{
	private static final long	serialVersionUID	= 1L;

	private double	_latitude;
	private double	_longitude;
	/**
	 * Zero until set, like both coordinates, so an action built without setters asks for latitude
	 * 0, longitude 0 at zoom 0.
	 */
	private float	_zoom;
	/**
	 * Starts as STANDARD, so the type is only null if setMapType is given null.
	 */
	private LEMapDescription.LEMapType	_mapType = LEMapDescription.LEMapType.STANDARD;

	public AveActionMapGoToLocation()
	{
		super(SPECIAL_ACTION_TYPE_MAP_GOTO_LOCATION);
	}

	public double getLatitude()
	{
		return _latitude;
	}

	public void setLatitude(double latitude)
	{
		_latitude = latitude;
	}

	public double getLongitude()
	{
		return _longitude;
	}

	public void setLongitude(double longitude)
	{
		_longitude = longitude;
	}

	public float getZoom()
	{
		return _zoom;
	}

	public void setZoom(float zoom)
	{
		_zoom = zoom;
	}

	public LEMapDescription.LEMapType getMapType()
	{
		return _mapType;
	}

	public void setMapType(LEMapDescription.LEMapType mapType)
	{
		_mapType = mapType;
	}
}
