/*
 * Holds annotation settings as two name-to-value maps, one local and one distant, plus a
 * class-name string for the synchronization service. It is a plain Serializable container with no
 * defaults, so every getter returns null until its setter has been called.
 */
package com.ralvavan.dp.reader.model.annotations.settings;

import java.io.Serializable;
import java.util.HashMap;

public class AnnotationsSettings implements Serializable {

    /**
     * Serializing the whole object succeeds only if every value placed in these maps is itself
     * serializable.
     */
    @SuppressWarnings("unused")
    protected HashMap<String, Object> _localSettings;

    @SuppressWarnings("unused")
    protected HashMap<String, Object> _distantSettings;

    @SuppressWarnings("unused")
    protected String _synchServiceFactory;

    /**
     * Stores the caller's map by reference, so later changes to that map show through
     * getDistantSettings.
     */
    public void setDistantSettings(HashMap<String, Object> distantSettings) {
        _distantSettings = distantSettings;
    }

    public HashMap<String, Object> getDistantSettings() {
        return _distantSettings;
    }

    public void setLocalSettings(HashMap<String, Object> localSettings) {
        _localSettings = localSettings;
    }

    public HashMap<String, Object> getLocalSettings() {
        return _localSettings;
    }

	/**
	 * The value is kept in _synchServiceFactory, even though the setter and getter names call it a
	 * class name.
	 */
	public void setSynchServiceClassName(String synchServiceFactory) {
		_synchServiceFactory = synchServiceFactory;
	}

	public String getSynchServiceClassName() {
		return _synchServiceFactory;
	}
}
