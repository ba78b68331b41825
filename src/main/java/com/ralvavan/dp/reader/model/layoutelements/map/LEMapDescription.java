/*
 * Holds the settings a map element is built from, together with the small value types they use:
 * map type, start position (a point plus a zoom), zoom and pan switches, annotation pins, toolbar
 * items and three button images. Defaults are the standard type, a start position at latitude and
 * longitude 0 with zoom 0, and zoom and pan both on. The image buttons start null.
 */
package com.ralvavan.dp.reader.model.layoutelements.map;

import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEImageDescription;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Description of a map element: its type and start position, whether zoom and pan are allowed,
 * its annotations, the items of its toolbar and the images of its toolbar and full screen buttons.
 */
public class LEMapDescription extends LayoutElementDescription {

	private static final long serialVersionUID = 1L;
	private LEMapType _mapType = LEMapType.STANDARD;
	/**
	 * Created eagerly, so getStartPosition returns non-null until setStartPosition is given null.
	 * Its LatLng starts at 0,0 and its zoom at 0.
	 */
	private MapPosition _startPosition = new MapPosition();
	private boolean _zoomEnabled = true;
	private boolean _panEnabled = true;
	/**
	 * These lists are created once and have no setter. Callers fill them by adding to the returned
	 * list, so the description and the caller share one list object.
	 */
	private List<MapAnnotationDescription> _annotations = new ArrayList<MapAnnotationDescription>();
	private List<LEMapItems> _toolBarItems = new ArrayList<LEMapItems>();
	/**
	 * The three image buttons start null, and no default image is created here.
	 */
	private LEImageDescription _toolBarImageButton;
	private LEImageDescription _imageButtonFullScreen;
	private LEImageDescription _imageButtonQuitFullScreen;

	public LEMapType getMapType() {
		return _mapType;
	}

	public void setMapType(LEMapType mapType) {
		_mapType = mapType;
	}

	public MapPosition getStartPosition() {
		return _startPosition;
	}

	public void setStartPosition(MapPosition startPosition) {
		_startPosition = startPosition;
	}

	public boolean isZoomEnabled() {
		return _zoomEnabled;
	}

	public void setZoomEnabled(boolean zoomEnabled) {
		_zoomEnabled = zoomEnabled;
	}

	public boolean isPanEnabled() {
		return _panEnabled;
	}

	public void setPanEnabled(boolean panEnabled) {
		_panEnabled = panEnabled;
	}

	public List<MapAnnotationDescription> getAnnotations() {
		return _annotations;
	}

	public List<LEMapItems> getToolBarItems() {
		return _toolBarItems;
	}

	public LEImageDescription getToolBarImageButton() {
		return _toolBarImageButton;
	}

	public void setToolBarImageButton(LEImageDescription toolBarImageButton) {
		_toolBarImageButton = toolBarImageButton;
	}

	public LEImageDescription getImageButtonFullScreen() {
		return _imageButtonFullScreen;
	}

	public void setImageButtonFullScreen(LEImageDescription imageButtonFullScreen) {
		_imageButtonFullScreen = imageButtonFullScreen;
	}

	public LEImageDescription getImageButtonQuitFullScreen() {
		return _imageButtonQuitFullScreen;
	}

	public void setImageButtonQuitFullScreen(LEImageDescription imageButtonQuitFullScreen) {
		_imageButtonQuitFullScreen = imageButtonQuitFullScreen;
	}

	/**
	 * STANDARD is the default of the map type field.
	 */
	public enum LEMapType {
		STANDARD, SATELLITE, HYBRID, TERRAIN
	}

	/**
	 * The items a map toolbar may show.
	 */
	public enum LEMapItems {
		/**
		 * STANDARD to TERRAIN repeat the constant names of LEMapType, but the two enums are
		 * distinct types. Going from one to the other needs a lookup by name or an explicit
		 * mapping.
		 */
		GEOLOCALISATION, GO_TO_ORIGIN, STANDARD, SATELLITE, HYBRID, TERRAIN
	}

	/**
	 * A latitude and longitude in degrees.
	 */
	public static class LatLng implements Serializable {

		private static final long serialVersionUID = 1L;
		private double _latitude;
		private double _longitude;

		/**
		 * Leaves both coordinates at 0.0.
		 */
		public LatLng() {
		}

		public LatLng(double latitude, double longitude) {
			_latitude = latitude;
			_longitude = longitude;
		}

		public double getLatitude() {
			return _latitude;
		}

		public void setLatitude(double latitude) {
			_latitude = latitude;
		}

		public double getLongitude() {
			return _longitude;
		}

		public void setLongitude(double longitude) {
			_longitude = longitude;
		}
	}

	/**
	 * Where a map looks: a point and a zoom level.
	 */
	public static class MapPosition implements Serializable {

		private static final long serialVersionUID = 1L;
		/**
		 * Each MapPosition gets its own LatLng. Two positions share a coordinate object only if
		 * the same LatLng is passed to setLatLng.
		 */
		private LatLng _latLng = new LatLng();
		private float _zoom;

		public LatLng getLatLng() {
			return _latLng;
		}

		public void setLatLng(LatLng latLng) {
			_latLng = latLng;
		}

		public float getZoom() {
			return _zoom;
		}

		public void setZoom(float zoom) {
			_zoom = zoom;
		}
	}
}
