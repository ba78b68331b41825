/*
 * Shows one map element full screen. onCreate reads the description and camera position from the
 * launch intent, builds an LEMap marked full screen with the saved state, loads it and sets it as
 * the content view. Activity resume, pause and destroy are forwarded to that element. The quit
 * button and the back key both go through onBackPressed, which returns RESULT_OK with the
 * description and the current camera position.
 */
package com.ralvavan.dp.reader.layoutelements.map;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.ralvavan.AFDebugTools.ReportableActivity;
import com.ralvavan.dp.reader.model.layoutelements.map.LEMapDescription;

/**
 * Activity displaying a LEMap in full screen.
 */
public class LEMapFullScreenActivity extends ReportableActivity {

    /**
     * LEMap.startFullscreen uses this request code, and the extra keys serve both the launch
     * intent and the result intent.
     */
    public static final int REQUEST_CODE_LEMAP = 6000;
    public static final String EXTRA_DESCRIPTION = "ExtraDescription";
    public static final String EXTRA_CAMERA_POSITION = "ExtraCameraPosition";
    private LEMap _leMap;
    private LEMapDescription _layoutElemMapDesc;
    private CameraPosition _mapCameraPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if (intent != null && intent.getExtras() != null) {
            _layoutElemMapDesc = (LEMapDescription) intent.getSerializableExtra(EXTRA_DESCRIPTION);
            // An Amazon launch carries no camera extra, so this stays null and the map keeps the
            // description's start position.
            _mapCameraPosition = (CameraPosition) intent.getSerializableExtra(EXTRA_CAMERA_POSITION);
        }

        // The description, full-screen flag and bundle must be set before loadManually, because
        // the element's onPreload reads all three.
        _leMap = new LEMap(this);
        _leMap.setLayoutElementDescription(_layoutElemMapDesc);
        _leMap.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        _leMap.setFullScreenEnable(true);
        _leMap.setBundle(savedInstanceState);
        _leMap.loadManually();

        _leMap.getQuitFullScreenButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LEMapFullScreenActivity.this.onBackPressed();
            }
        });
        setContentView(_leMap);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The camera from the intent is applied only on the first resume, so returning to this
        // activity keeps the current view.
        _leMap.onActivityResume();

        // Apply the camera position received with the intent, if any
        if (_mapCameraPosition != null) {
            // Add any tilt if it exists
            _leMap.mapView.setTilt(_mapCameraPosition.tilt);
            // Add the new position
            _leMap.mapView.moveCamera(_mapCameraPosition.latitude, _mapCameraPosition.longitude, _mapCameraPosition.zoom);
            _mapCameraPosition = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        _leMap.onActivityPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        _leMap.destroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onBackPressed() {
        // The result must be set before super.onBackPressed finishes the activity, or the caller
        // would not receive it.
        setResult();
        super.onBackPressed();
    }

    /**
     * Returns the description and the current camera position to the calling activity.
     */
    private void setResult() {
        Intent returnIntent = new Intent();
        returnIntent.putExtra(EXTRA_DESCRIPTION, _layoutElemMapDesc);
        returnIntent.putExtra(EXTRA_CAMERA_POSITION, _leMap.getCameraPosition());
        setResult(RESULT_OK, returnIntent);
    }
}
