package com.ralvavan.dp.reader.model.locations;

/**
 * Location of a named anchor; the location string is the anchor name.
 */
public class AnchorLocation extends ReaderLocation {

    private static final long serialVersionUID = 1L;

    private String _anchorName;

    public AnchorLocation(int locationType) {
	super(locationType);
    }

    @Override
    public void setLocation(String location) {
	// No parsing: the whole string becomes the anchor name, and getLocation gives it back
	// unchanged.
	_anchorName = location;
    }

    @Override
    public String getLocation() {
	return _anchorName;
    }

    public String getAnchorName() {
	return _anchorName;
    }
}
