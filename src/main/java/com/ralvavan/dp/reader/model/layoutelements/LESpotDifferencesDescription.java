package com.ralvavan.dp.reader.model.layoutelements;

/**
 * Description of a spot the differences game: the id of the text element showing the count of
 * differences found.
 */
public class LESpotDifferencesDescription extends LEWithHiddenThingsDescription {

	private static final long serialVersionUID = 1L;
	/**
	 * Holds the id of the text element, not the count itself.
	 */
	private String _diffCountReference;

	public String getDiffCountReference() {
		return _diffCountReference;
	}

	public void setDiffCountReference(String diffCountReference) {
		_diffCountReference = diffCountReference;
	}
}
