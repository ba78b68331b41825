/*
 * Embeds a map in a page, choosing a backend once at construction: a Google map view when Play
 * services report success, OpenGL ES 2.0 is present and both map permissions are granted,
 * otherwise the Amazon maps API if its class can be loaded. The constructor builds the menu,
 * toolbar and full-screen buttons. onPreload then creates and configures the map through setUpMap,
 * or builds a placeholder when no map can be shown, fills the toolbar and marks the element
 * loaded. onStart attaches either the map with its buttons or the placeholder, and the pause,
 * resume, unload and destroy hooks touch the map controller only under the test "Google map, or
 * Amazon map in full screen". Full screen runs in a separate activity that hosts its own LEMap,
 * with setFullScreenEnable(true) and setBundle called before it loads.
 */
package com.ralvavan.dp.reader.layoutelements.map;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvavan.dp.reader.AppResources;
import com.ralvavan.dp.reader.layoutelements.GestureHandler;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.model.Status;
import com.ralvavan.dp.reader.model.layoutelements.map.LEMapDescription;
import com.ralvavan.dp.reader.model.layoutelements.map.MapAnnotationDescription;
import com.ralvavan.utils.ButtonUtils;
import com.ralvavan.utils.DeviceUtils;
import com.ralvavan.utils.Pixels;
import com.ralvavan.utils.SafeHandler;
import com.ralvavan.utils.widgets.ArrowPopup;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

/**
 * LEMap class. Provide element integration of google maps and amazon maps in your
 * application.
 */
public class LEMap extends LayoutElement<LEMapDescription> {
	/**
	 * MapController object to manipulate map.
	 */
	public MapController mapView;
	/**
	 * Popup to display all tool bar buttons.
	 */
	private ArrowPopup popup;
	/**
	 * Layout holding the ToolBar buttons.
	 */
	private LinearLayout toolBar;
	/**
	 * Geolocation button on Tool Bar.
	 */
	private Button geolocationButton;
	/**
	 * Go to origin button on Tool Bar.
	 */
	private Button goToOriginButton;
	/**
	 * Standard map type button on Tool Bar.
	 */
	private Button standardButton;
	/**
	 * Satellite map type button on Tool Bar.
	 */
	private Button satelliteButton;
	/**
	 * Hybrid map type button on Tool Bar.
	 */
	private Button hybridButton;
	/**
	 * Terrain type button on Tool Bar.
	 */
	private Button terrainButton;
	/**
	 * Button to display ToolBar.
	 */
	private ImageView mapMenuButton;
	/**
	 * Button to set LEMap full-screen.
	 */
	private ImageView fullScreenButton;
	/**
	 * Button to quit LEMap full-screen.
	 */
	private ImageView quitFullScreenButton;
	/**
	 * LEMap listener for touch event.
	 */
	private MapGestureHandler eventWellListener = new MapGestureHandler(this);
	/**
	 * Google Play services checker.
	 */
	boolean useGoogleMap = false;
	/**
	 * Amazon exclusive plugin checker.
	 **/
	boolean useAmazonMap = false;
	/**
	 * This flag determines if this leMap is in fullScreen.
	 */
	private boolean fullScreenEnabled = false;
	/**
	 * Saved instance state given by setBundle. It is read only in full screen, where onPreload
	 * passes it to mapView.onCreate instead of the bundle kept in the activity intent.
	 */
	private Bundle bundle;
	/**
	 * Camera listener to listen camera movements.
	 */
	private CameraChangeListener cameraChangeListener;
	/**
	 * My position listener to listen geolocation.
	 */
	private MyLocationChangeListener myLocationListener;
	/**
	 * Layout to display error when no sdk available if this leMap is not fullscreen.
	 */
	private FrameLayout placeholderLayout;
	/**
	 * the device display size.
	 */
	private Point displaySize = DeviceUtils.getDisplaySize(getContext());
	/**
	 * Check if app has MAPS_RECEIVE permission.
	 */
	private boolean hasMapsPermission = hasPermission(getContext().getApplicationContext().getPackageName() + ".permission.MAPS_RECEIVE");
	/**
	 * Check if app has ACCESS_COARSE_LOCATION or/and ACCESS_FINE_LOCATION permission.
	 */
	private boolean hasLocationPermission;

	/**
	 * Field initializers have already run at this point, so hasMapsPermission holds the package's
	 * MAPS_RECEIVE grant and displaySize holds the current screen size. The backend flags must be
	 * set before setUpFullScreenButton runs, because that method reads useAmazonMap.
	 */
	public LEMap(Context context) {
		super(context);

		/* Check if app has GSERVICES permission. */
        hasMapsPermission = hasMapsPermission && hasPermission("com.google.android.providers.gsf.permission.READ_GSERVICES");
        // Either location permission is enough. The flag later gates the location layer, the
        // location listener and the geolocation toolbar button.
        hasLocationPermission = hasPermission("android.permission.ACCESS_COARSE_LOCATION");
        hasLocationPermission = hasLocationPermission || hasPermission("android.permission.ACCESS_FINE_LOCATION");

        /* If GooglePlayService is available*/
        if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(getContext()) == ConnectionResult.SUCCESS) {
            /* Check if the device is supporting GL ES 2.0. */
            boolean _supportGLES2 = ((ActivityManager) getContext().getSystemService(Context.ACTIVITY_SERVICE)).getDeviceConfigurationInfo().reqGlEsVersion >= 0x20000;
            // reqGlEsVersion stores the major version in its upper 16 bits, so 0x20000 means 2.0
            // and any later version also passes the test above.
            if (_supportGLES2 && hasMapsPermission) {
                useGoogleMap = true;
            }
            else {
                new StringBuilder("Open GL ES 2.0 was not found on device or _hasPermission == ").append(hasMapsPermission);
            }
        }

		// Class.forName throws when the Amazon maps library is absent, and the empty catch then
		// leaves useAmazonMap false. With both flags false, onPreload shows the error placeholder
		// and no map controller is ever created.
		try {
			/* If GooglePlayService is NOT available.*/
			if (!useGoogleMap) {
				/* Check if the amazon com.amazon.geo.maps API is available. */
				Class.forName("com.amazon.geo.maps.MapView");
				useAmazonMap = true;
			}
		} catch (Exception e) {}
        
        // Only the Google view is created here. The Amazon view is created in onPreload, and only
        // when fullScreenEnabled is true, which setFullScreenEnable sets after construction.
        if (useGoogleMap) {
            mapView = new MapGoogleMapView(getContext());
        }

		mapMenuButton = new ImageView(getContext());
        /* Filter the touch events on the menu button. */
        mapMenuButton.setOnTouchListener(ButtonUtils.getFilterTouchListener());
        /* Creating the ArrowPopup that will contain the ToolBar that contain all the buttons. */
        popup = new ArrowPopup(getContext(), displaySize.x);
        /* Create the linearLayout that will receive all the items from the ToolBar. */
		toolBar = new LinearLayout(getContext());
		toolBar.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		popup.setContentView(toolBar);
		/* Add click listener to show the toolbar menu with all items */
		mapMenuButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popup.show(mapMenuButton);
			}
		});
		// The menu button sits in the top-left corner, 50dp square with 3dp margins. The
		// full-screen and quit buttons are placed relative to it.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.NO_GRAVITY);
		/* Adding some margin to have the button free of border*/
		params.setMargins(Pixels.convertDipsToPixels(getContext(), 3), Pixels.convertDipsToPixels(getContext(), 3), 0, 0);
		/* Setting a fixed width*/
		params.width = Pixels.convertDipsToPixels(getContext(), 50);
		/* Setting a fixed height*/
		params.height = Pixels.convertDipsToPixels(getContext(), 50);
		mapMenuButton.setLayoutParams(params);

		/* Create the others toolBar buttons. */
		geolocationButton = new Button(getContext());
		goToOriginButton = new Button(getContext());
		standardButton = new Button(getContext());
		satelliteButton = new Button(getContext());
		hybridButton = new Button(getContext());
		terrainButton = new Button(getContext());

		/**
		 * Set up full screen button to enable/disable LEmap full screen.
		 */
		setUpFullScreenButton();

		/**
		 * Button to quit the LEMap in full screen.
		 */
		quitFullScreenButton = new ImageView(getContext());
		/* Filter the touch events on the quit button. */
		quitFullScreenButton.setOnTouchListener(ButtonUtils.getFilterTouchListener());

		// The quit button takes the same 50dp square, 50dp from the top, in the slot under the
		// menu button.
		FrameLayout.LayoutParams fullscreenParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.NO_GRAVITY);
		fullscreenParams.setMargins(Pixels.convertDipsToPixels(getContext(), 3), Pixels.convertDipsToPixels(getContext(), 50), 0, 0);
		fullscreenParams.width = Pixels.convertDipsToPixels(getContext(), 50);
		fullscreenParams.height = Pixels.convertDipsToPixels(getContext(), 50);
		quitFullScreenButton.setLayoutParams(fullscreenParams);
	}

	/**
	 * Set up map and add the differents listeners.
	 */
	private void setUpMap() {
		mapView.initMap();

		if (hasLocationPermission) {
			mapView.setGeolocalisation(true, false);
		}

		mapView.setMapControlsSettings(true, false, false);
		mapView.setMapGesturesSettings(true, false, true, false);

		mapView.setMapType(_layoutElementDescription.getMapType());
		/* Change listener for the camera position changes */
        cameraChangeListener = new CameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition position) {

                // Compare the default camera position with the current position.
                if ((Math.floor(position.latitude * 10000) / 10000 == Math.floor(_layoutElementDescription.getStartPosition().getLatLng().getLatitude() * 10000) / 10000)
                        && ((Math.floor(position.longitude * 10000) / 10000 == Math.floor(_layoutElementDescription.getStartPosition().getLatLng().getLongitude() * 10000) / 10000))) {
                    // If the camera is at the original position, we disable the origin button
                    goToOriginButton.setEnabled(false);
                }
                else {
                    // If not, this button is enabled
                    goToOriginButton.setEnabled(true);
                }
            }
        };
        mapView.setOnCameraChangeListener(cameraChangeListener);

        /* Change listener for my position */
        if (hasLocationPermission) {
            // buildToolBar leaves the geolocation button disabled with waiting text. The first
            // location update enables it and switches its text.
            myLocationListener = new MyLocationChangeListener() {
                @Override
                public void onMyLocationChange() {
                    // A location is known: enable the geolocation button
                    geolocationButton.setEnabled(true);
                    geolocationButton.setText(AppResources.Strings.afdpreaderengine_lemap_btn_geolocalitaion_ok);
                }
            };
            mapView.setOnMyLocationChangeListener(myLocationListener);
        }

		// The camera starts at the description's start position and zoom. This is also the target
		// of the go-to-origin button.
		mapView.moveCamera(_layoutElementDescription.getStartPosition().getLatLng().getLatitude(),
                _layoutElementDescription.getStartPosition().getLatLng().getLongitude(), _layoutElementDescription.getStartPosition().getZoom());

		mapView.setMapControlsSettings(_layoutElementDescription.isZoomEnabled(), false, false);
		mapView.setMapGesturesSettings(_layoutElementDescription.isZoomEnabled(), false, _layoutElementDescription.isPanEnabled(), false);

		// Display the annotations
		for (MapAnnotationDescription annotation : _layoutElementDescription.getAnnotations()) {
			// Only annotations with their callout shown get a marker. A pin colour other than RED,
			// VIOLET or GREEN falls to default and adds nothing.
			if (annotation.isCallOutShowed()) {
                double latitude = annotation.getLatLng().getLatitude();
                double longitude = annotation.getLatLng().getLongitude();
                String title = annotation.getTitle();
                String snippet = annotation.getSubTitle();
                MapAnnotationDescription.MapPinColor color = annotation.getPinColor();
                MapAnnotationDescription.MapPinColor pinColor;
                switch (color) {
                    case RED:
                        pinColor = MapAnnotationDescription.MapPinColor.RED;
                        mapView.addMarker(latitude, longitude, title, snippet, pinColor);
                        break;
                    case VIOLET:
                        pinColor = MapAnnotationDescription.MapPinColor.VIOLET;
                        mapView.addMarker(latitude, longitude, title, snippet, pinColor);
                        break;
                    case GREEN:
                        pinColor = MapAnnotationDescription.MapPinColor.GREEN;
                        mapView.addMarker(latitude, longitude, title, snippet, pinColor);
                        break;
                    default:
                        break;
                }
			}
		}
	}

	/**
	 * Build the tool bar to load the differents options.
	 */
	private void buildToolBar() {

		toolBar.removeAllViews();

		if (_layoutElementDescription.getToolBarImageButton() != null && _layoutElementDescription.getToolBarImageButton().getFileSource() != null) {
			Bitmap bitmap = BitmapFactory.decodeFile(_layoutElementDescription.getToolBarImageButton().getFileSource().getAbsoluteFilePath());
			mapMenuButton.setImageBitmap(bitmap);
		}

		// Width for each button: the display width divided by the number of items the description
		// lists. For example, 1080px with 4 items gives 270px.
		int buttonWidth = Pixels.convertDipsToPixels(getContext(), 300); // Default width when there are no toolbar items.
		if (_layoutElementDescription.getToolBarItems().size() > 0) {
			buttonWidth = Math.round(displaySize.x / _layoutElementDescription.getToolBarItems().size());
		}

		// The button starts disabled until the location listener from setUpMap reports a position.
		// Without a location permission it is never added.
		if (_layoutElementDescription.getToolBarItems().contains(LEMapDescription.LEMapItems.GEOLOCALISATION) && hasLocationPermission) {
			geolocationButton.setEnabled(false);
			geolocationButton.setEllipsize(TextUtils.TruncateAt.END);
			geolocationButton.setText(AppResources.Strings.afdpreaderengine_lemap_btn_geolocalisation_waiting);
			geolocationButton.setMaxWidth(buttonWidth);
			geolocationButton.setSingleLine();
			geolocationButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					popup.dismiss();
					mapView.goToMyLocation();
				}
			});
			// Every added button has zero width and weight 1, so the added buttons split the row
			// equally, and setMaxWidth caps each one.
			toolBar.addView(geolocationButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
		}

		if (_layoutElementDescription.getToolBarItems().contains(LEMapDescription.LEMapItems.GO_TO_ORIGIN)) {
			// The camera listener in setUpMap enables or disables this button, depending on
			// whether the camera is away from the start position.
			goToOriginButton.setText(AppResources.Strings.afdpreaderengine_lemap_btn_go_to_origine);
			goToOriginButton.setMaxWidth(buttonWidth);
			goToOriginButton.setEllipsize(TextUtils.TruncateAt.END);
			goToOriginButton.setSingleLine();
			goToOriginButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Animates back to the description's start position and zoom, the same target
					// setUpMap used with moveCamera.
					mapView.animateCamera(_layoutElementDescription.getStartPosition().getLatLng().getLatitude(),
                            _layoutElementDescription.getStartPosition().getLatLng().getLongitude(), _layoutElementDescription.getStartPosition().getZoom());
					popup.dismiss();
				}
			});
			toolBar.addView(goToOriginButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
		}

		if (_layoutElementDescription.getToolBarItems().contains(LEMapDescription.LEMapItems.STANDARD)) {
			standardButton.setText(AppResources.Strings.afdpreaderengine_lemap_btn_maptype_standard);
			standardButton.setMaxWidth(buttonWidth);
			standardButton.setEllipsize(TextUtils.TruncateAt.END);
			standardButton.setSingleLine();
			standardButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mapView.setMapType(LEMapDescription.LEMapType.STANDARD);
					popup.dismiss();
				}
			});
			toolBar.addView(standardButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
		}

		if (_layoutElementDescription.getToolBarItems().contains(LEMapDescription.LEMapItems.SATELLITE)) {
			satelliteButton.setText(AppResources.Strings.afdpreaderengine_lemap_btn_maptype_satellite);
			satelliteButton.setMaxWidth(buttonWidth);
			satelliteButton.setEllipsize(TextUtils.TruncateAt.END);
			satelliteButton.setSingleLine();
			satelliteButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mapView.setMapType(LEMapDescription.LEMapType.SATELLITE);
					popup.dismiss();
				}
			});
			toolBar.addView(satelliteButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
		}

		if (_layoutElementDescription.getToolBarItems().contains(LEMapDescription.LEMapItems.HYBRID)) {

			hybridButton.setText(AppResources.Strings.afdpreaderengine_lemap_btn_maptype_hybrid);
			hybridButton.setMaxWidth(buttonWidth);
			hybridButton.setEllipsize(TextUtils.TruncateAt.END);
			hybridButton.setSingleLine();
			hybridButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
                    mapView.setMapType(LEMapDescription.LEMapType.HYBRID); 
					popup.dismiss();
				}
			});

			// With Amazon maps, the HYBRID option is only shown when SATELLITE is not
			if (!useAmazonMap || (useAmazonMap && !_layoutElementDescription.getToolBarItems().contains(LEMapDescription.LEMapItems.SATELLITE))) {
				toolBar.addView(hybridButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
			}
		}

		if (_layoutElementDescription.getToolBarItems().contains(LEMapDescription.LEMapItems.TERRAIN)) {
			terrainButton.setText(AppResources.Strings.afdpreaderengine_lemap_btn_maptype_terrain);
			terrainButton.setMaxWidth(buttonWidth);
			terrainButton.setEllipsize(TextUtils.TruncateAt.END);
			terrainButton.setSingleLine();
			terrainButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mapView.setMapType(LEMapDescription.LEMapType.TERRAIN);
					popup.dismiss();
				}
			});

			// With Amazon maps, the TERRAIN option is only shown when neither SATELLITE nor HYBRID is
			if (!useAmazonMap || (useAmazonMap && !_layoutElementDescription.getToolBarItems().contains(LEMapDescription.LEMapItems.SATELLITE) && !_layoutElementDescription.getToolBarItems()
					.contains(LEMapDescription.LEMapItems.HYBRID))) {
				toolBar.addView(terrainButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
			}
		}
	}

	/**
	 * Set up full screen button to enable/disable LEMap full screen.
	 */
	private void setUpFullScreenButton() {

		fullScreenButton = new ImageView(getContext());
		/* Filter the touch events on the full screen button. */
		fullScreenButton.setOnTouchListener(ButtonUtils.getFilterTouchListener());

		FrameLayout.LayoutParams paramsFullScreenButton;
		if (useAmazonMap) {
			// Amazon: 50dp square in the bottom-right corner, where the placeholder shows it.
			paramsFullScreenButton = new FrameLayout.LayoutParams(Pixels.convertDipsToPixels(getContext(), 50), Pixels.convertDipsToPixels(getContext(), 50), Gravity.BOTTOM | Gravity.RIGHT);
			fullScreenButton.setLayoutParams(paramsFullScreenButton);
		}
		else {
			paramsFullScreenButton = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.NO_GRAVITY);
			paramsFullScreenButton.width = Pixels.convertDipsToPixels(getContext(), 50);
			paramsFullScreenButton.height = Pixels.convertDipsToPixels(getContext(), 50);
			// Top margin 3+50+3 = 56dp puts this button just below the 50dp menu button and its
			// 3dp margin.
			paramsFullScreenButton.setMargins(Pixels.convertDipsToPixels(getContext(), 3), Pixels.convertDipsToPixels(getContext(), 3+50+3), 0, 0);
			fullScreenButton.setLayoutParams(paramsFullScreenButton);
		}
	}

	@Override
	public void onPreload() {
		// If Google map is available
		if (useGoogleMap) {

			if (fullScreenEnabled) {
				// In full screen, the state bundle comes from the hosting activity through
				// setBundle.
				mapView.onCreate(this.bundle);

				setUpMap();
			}
			else {
				// The embedded map is created through SafeHandler.postAndWait. setUpMap runs
				// inside the same runnable, so configuration follows onCreate directly.
				SafeHandler.getInstance().postAndWait(new Runnable() {
					@Override
					public void run() {
						// Map state bundle kept in the activity intent
						Bundle extra = ((Activity) getContext()).getIntent().getBundleExtra("GOOGLEMAPS");
						// When the intent has no bundle yet, a new one is stored under
						// "GOOGLEMAPS", so later preloads in the same activity reuse the same
						// Bundle.
						if (extra == null) {
							extra = new Bundle();
							((Activity) getContext()).getIntent().putExtra("GOOGLEMAPS", extra);
						}
						mapView.onCreate(extra);

						setUpMap();
					}
				});
			}
		}
		else if (useAmazonMap && fullScreenEnabled) {
            // The Amazon view exists only in full screen and reads its API key from string
            // resources. For an embedded Amazon element mapView stays null, and the lifecycle
            // hooks below skip it through the fullScreenEnabled test.
            mapView = new MapAmazonMapView(getContext(), getResources().getString(AppResources.Strings.afdpreaderengine_lemap_amazon_map_api_key));

			setUpMap();
		}
		else {
			// The placeholder fills the element. For an embedded Amazon map it shows text and a
			// button that opens full screen. With no usable backend it shows the map error image.
			placeholderLayout = new FrameLayout(getContext());
			placeholderLayout.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			if (useAmazonMap) {
				placeholderLayout.setBackgroundColor(Color.rgb(203, 203, 203));

                TextView fullScreenText = new TextView(getContext());
                fullScreenText.setText(AppResources.Strings.afdpreaderengine_lemap_text_view_full_screen);
                fullScreenText.setPadding(10, 10, 10, 10);
                fullScreenText.setGravity(Gravity.CENTER);
                fullScreenText.setTextColor(Color.BLACK);
                FrameLayout.LayoutParams fullScreenParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER);
                fullScreenText.setLayoutParams(fullScreenParams);
                
				// Must come before the bitmap and listener code below, which configures whichever
				// fullScreenButton instance exists at that point.
				setUpFullScreenButton();
				placeholderLayout.addView(fullScreenButton);

                placeholderLayout.addView(fullScreenText);

			}
			else {
				placeholderLayout.setBackgroundColor(Color.rgb(176, 176, 176));
				Bitmap map_error = BitmapFactory.decodeResource(getResources(), AppResources.Drawables.afdpreaderengine_map_error);
				ImageView img = new ImageView(getContext());
				img.setImageBitmap(map_error);
				FrameLayout.LayoutParams paramsIMG = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER);
				img.setLayoutParams(paramsIMG);
				placeholderLayout.addView(img);
			}
		}

		// Set up ToolBar options
		buildToolBar();

		Bitmap bitmap;
		// A custom full-screen image is used only with a non-Amazon backend and when the
		// description gives a file source. Otherwise the bundled drawable is used.
		if (useAmazonMap || _layoutElementDescription.getImageButtonFullScreen() == null || _layoutElementDescription.getImageButtonFullScreen().getFileSource() == null) {
			bitmap = BitmapFactory.decodeResource(getResources(), AppResources.Drawables.afdpreaderengine_map_fullscreen_btn);
		}
		else {
			bitmap = BitmapFactory.decodeFile(_layoutElementDescription.getImageButtonFullScreen().getFileSource().getAbsoluteFilePath());
		}
		fullScreenButton.setImageBitmap(bitmap);
		fullScreenButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startFullscreen();
			}
		});

		// When no custom quit image is usable, the quit button falls back to the same bundled
		// full-screen drawable.
		if (useAmazonMap || _layoutElementDescription.getImageButtonQuitFullScreen() == null || _layoutElementDescription.getImageButtonQuitFullScreen().getFileSource() == null) {
			bitmap = BitmapFactory.decodeResource(getResources(), AppResources.Drawables.afdpreaderengine_map_fullscreen_btn);
		}
		else {
			bitmap = BitmapFactory.decodeFile(_layoutElementDescription.getImageButtonQuitFullScreen().getFileSource().getAbsoluteFilePath());
		}
		quitFullScreenButton.setImageBitmap(bitmap);

		// Signals the LayoutElement base that content is ready.
		setLoadContentState(Status.LoadState.Loaded);
	}

	@Override
	public void onLoad() {
	}

	@Override
	public void onActivityResume() {
		super.onActivityResume();
		if (useGoogleMap || (useAmazonMap && fullScreenEnabled)) {
			mapView.onResume();

			if (hasLocationPermission && !mapView.isGeolocalisationEnabled()) {
				mapView.setGeolocalisation(true, false);
			}
		}
	}

	@Override
	public void onActivityPause() {
		super.onActivityPause();
		if (useGoogleMap || (useAmazonMap && fullScreenEnabled)) {
			mapView.onPause();

			if (hasLocationPermission && mapView.isGeolocalisationEnabled()) {
				mapView.setGeolocalisation(false, false);
			}
		}
	}

	@Override
	public void onStart() {
		if (useGoogleMap || (useAmazonMap && fullScreenEnabled)) {
			addView(mapView.getView());
			addView(mapMenuButton);
			if (fullScreenEnabled) {
				addView(quitFullScreenButton);
			}
			else {
				addView(fullScreenButton);
				// An embedded map is resumed here. In full screen, the host activity resumes it
				// through onActivityResume.
				mapView.onResume();
			}

			if (hasLocationPermission && !mapView.isGeolocalisationEnabled()) {
				mapView.setGeolocalisation(true, false);
			}
		}
		else {
			addView(placeholderLayout);
		}
	}

	@Override
	public void onPause() {
		// Turning off the location layer while paused pairs with the re-enable in onStart and
		// onActivityResume.
		if (useGoogleMap || (useAmazonMap && fullScreenEnabled)) {
			mapView.onPause();

			if (hasLocationPermission && mapView.isGeolocalisationEnabled()) {
				mapView.setGeolocalisation(false, false);
			}
		}
	}

	@Override
	public void onUnload() {
		// Pauses the map and closes the popup, then removes every child view, so a later onStart
		// can add them again without duplicates.
		if (useGoogleMap || (useAmazonMap && fullScreenEnabled)) {
			mapView.onPause();
			popup.dismiss();
		}

		removeAllViews();
	}

	@Override
	public void onDestroy() {
		// Dismisses the popup and destroys an active map controller. When no map was created,
		// nothing happens.
		if (useGoogleMap || (useAmazonMap && fullScreenEnabled)) {
			popup.dismiss();
			mapView.onDestroy();
		}
	}

	@Override
	public GestureHandler<?> getEventWellListener() {
		return eventWellListener;
	}

	@Override
	public void startFullscreen() {

		if (useGoogleMap) {
			Intent mapFullScreenActivityIntent = new Intent(getContext(), LEMapFullScreenActivity.class);
			mapFullScreenActivityIntent.putExtra(LEMapFullScreenActivity.EXTRA_DESCRIPTION, _layoutElementDescription);
			mapFullScreenActivityIntent.putExtra(LEMapFullScreenActivity.EXTRA_CAMERA_POSITION, mapView.getCameraPosition());
			((Activity) getContext()).startActivityForResult(mapFullScreenActivityIntent, LEMapFullScreenActivity.REQUEST_CODE_LEMAP);

		}
		else if (useAmazonMap) {
			Intent mapFullScreenActivityIntent = new Intent(getContext(), LEMapFullScreenAmazonActivity.class);
			mapFullScreenActivityIntent.putExtra(LEMapFullScreenActivity.EXTRA_DESCRIPTION, _layoutElementDescription);
			((Activity) getContext()).startActivityForResult(mapFullScreenActivityIntent, LEMapFullScreenActivity.REQUEST_CODE_LEMAP);
		}

		((Activity) getContext()).overridePendingTransition(android.R.anim.fade_in, 0);
	}

	/**
	 * Button to quit the LEMap in full screen.
	 *
	 * @return the quit full-screen button
	 */
	public ImageView getQuitFullScreenButton() {
		return quitFullScreenButton;
	}

	/**
	 * Provides the current map camera position.
	 *
	 * @return the current camera position
	 */
	public CameraPosition getCameraPosition() {
		return mapView.getCameraPosition();
	}

	/**
	 * Set if full-screen is enable or disable.
	 *
	 * @param value true for full-screen, false otherwise.
	 */
	public void setFullScreenEnable(boolean value) {
		// Must be set before loading, because onPreload, onStart and the lifecycle hooks read it.
		fullScreenEnabled = value;
	}

	/**
	 * Set the bundle to manage lifeCycle in full-screen.
	 *
	 * @param bundle the saved instance state
	 */
	public void setBundle(Bundle bundle) {
		// Must be set before loading, because onPreload reads it for a full-screen Google map.
		this.bundle = bundle;
	}

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Refreshing the size lets buildToolBar recompute button widths. For example, 4 items go
        // from 270px in 1080px portrait to 480px in 1920px landscape.
        displaySize = DeviceUtils.getDisplaySize(getContext());

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            removeView(mapMenuButton);
            toolBar.removeAllViews();
            buildToolBar();
            // The menu button returns only when a map is shown, the same test that onStart uses.
            if (useGoogleMap || (useAmazonMap && fullScreenEnabled)) {
                addView(mapMenuButton);
            }
        }
        else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            toolBar.removeAllViews();
            removeView(mapMenuButton);
            buildToolBar();
            if (useGoogleMap || (useAmazonMap && fullScreenEnabled)) {
                addView(mapMenuButton);
            }
        }
    }

    /**
     * Checks whether the given permission is granted.
     */
    private boolean hasPermission(String permission) {
        return getContext().checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}
