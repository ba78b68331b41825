/*
 * Process-wide store for per-element and per-group key/value settings, built on StorageManager.
 * Values are written as strings under a namespace made from a prefix plus the element or group ID.
 * They are read back through StorageManager with a caller-supplied default.
 */
package com.ralvavan.dp.reader.layoutelements;

import com.ralvavan.dp.reader.storage.StorageManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class LayoutElementValues {

	private StorageManager store;
	/**
	 * Created lazily on the first getInstance call.
	 */
	public static LayoutElementValues instance = null;

	private LayoutElementValues() {
		super();
		store = StorageManager.getInstance();
	}

	public static LayoutElementValues getInstance() {
		if (LayoutElementValues.instance == null) {
			LayoutElementValues.instance = new LayoutElementValues();
		}

		return LayoutElementValues.instance;
	}

	public final void setLayoutElementValue(String layoutElementID, String key,
			Object value) {
		putValue("AFLayoutElementID_" + layoutElementID, key, value);
	}

	public final void setGroupValue(String groupID, String key, Object value) {
		putValue("AFGroupID_" + groupID, key, value);
	}

	private void putValue(String groupID, String key, Object value) {
		// Fetches the map for this namespace, creating and registering an empty one if none
		// exists. The value is then written as its String form, so a null value becomes the text
		// "null".
		Map<String, String> hashtable = store.getValues(groupID);

		if (hashtable == null) {
			hashtable = new HashMap<String, String>();
			store.putValues(groupID, hashtable);
		}

		hashtable.put(key, String.valueOf(value));
	}

	public final boolean getGroupBoolean(List<String> layoutElementIDs,
			String key, boolean defaultValue) {
		return this.getValue("AFGroupID_", layoutElementIDs, key, defaultValue);
	}

	public final int getGroupInt(List<String> layoutElementIDs, String key,
			int defaultValue) {
		return this.getValue("AFGroupID_", layoutElementIDs, key, defaultValue);
	}

	public final <T> T getLayoutElementValue(String layoutElementID, String key,
			T defaultValue) {
		List<String> listeLayoutElementID = new ArrayList<String>();
		listeLayoutElementID.add(layoutElementID);
		return this.getValue("AFLayoutElementID_", listeLayoutElementID, key,
				defaultValue);
	}

	@SuppressWarnings("unchecked")
	public final <T> T getValue(String prefixe,
			List<String> layoutElementIDs, String key, T defaultValue) {
		T retour = defaultValue;
		// Each ID's lookup replaces the previous result, so the last ID wins. For IDs ["a", "b"]
		// under "AFGroupID_", the value read for "AFGroupID_b" is returned. An empty list returns
		// defaultValue.
		for (String string : layoutElementIDs) {
			retour = (T) store.getValue(prefixe + string, key, defaultValue);
		}

		// A null lookup result falls back to the default.
		if (retour == null) {
			retour = defaultValue;
		}

		return retour;
	}
}
