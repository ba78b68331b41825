package com.ralvavan.dp.reader.layoutelements.map;

/** Told each time the map knows a new position of the device. */
public interface MyLocationChangeListener {

    /**
     * Takes no arguments, so the listener gets no position from the call itself.
     */
    void onMyLocationChange();
}
