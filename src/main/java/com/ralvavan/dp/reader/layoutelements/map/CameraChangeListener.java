package com.ralvavan.dp.reader.layoutelements.map;

/** Told each time a map's camera has moved. */
public interface CameraChangeListener {

    /**
     * Amazon maps call it right after each move or animate request.
     */
    void onCameraChange(CameraPosition position);
}
