package com.ralvavan.dp.reader.model.locations;

/**
 * Location of a layout element; the location string is the element id.
 */
public class ElementLocation extends ReaderLocation {

    private static final long serialVersionUID = 1L;

    private String _elementID;

    public ElementLocation(int locationType) {
	super(locationType);
    }

    @Override
    public void setLocation(String location) {
	// No parsing: the whole string becomes the element id, and getLocation gives it back
	// unchanged.
	_elementID = location;
    }

    @Override
    public String getLocation() {
	return _elementID;
    }

    public String getElementID() {
	return _elementID;
    }
}
