package com.ralvavan.dp.reader.engine;

/**
 * Marker interface.
 */
public interface ReaderMarker {
}
