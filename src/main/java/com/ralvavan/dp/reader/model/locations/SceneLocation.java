package com.ralvavan.dp.reader.model.locations;

/**
 * Location of a scene; the location string is the scene id.
 */
public class SceneLocation extends ReaderLocation {

    private static final long serialVersionUID = 1L;

    private String _sceneId;

    public SceneLocation(int locationType) {
	super(locationType);
    }

    @Override
    public void setLocation(String location) {
	// No parsing: the whole string becomes the scene id, and getLocation gives it back unchanged.
	_sceneId = location;
    }

    @Override
    public String getLocation() {
	return _sceneId;
    }

    public String getSceneId() {
	return _sceneId;
    }
}
