package com.ralvavan.dp.reader.model.layoutelements;

/**
 * Description of a hide and seek game: the ids of the text elements showing the found count and
 * the current item's title, and of the image element showing its model.
 */
public class LEHideAndSeekDescription extends LEWithHiddenThingsDescription {

	private static final long serialVersionUID = 1L;
	/**
	 * These hold ids of other elements, not their text or images; each is null until set.
	 */
	private String _spotCountReference;
	private String _spotTitleReference;
	/**
	 * The image element that shows the current item's model.
	 */
	private String _modelReference;

	public String getSpotCountReference() {
		return _spotCountReference;
	}

	public void setSpotCountReference(String spotCountReference) {
		_spotCountReference = spotCountReference;
	}

	public String getSpotTitleReference() {
		return _spotTitleReference;
	}

	public void setSpotTitleReference(String spotTitleReference) {
		_spotTitleReference = spotTitleReference;
	}

	public String getModelReference() {
		return _modelReference;
	}

	public void setModelReference(String modelReference) {
		_modelReference = modelReference;
	}
}
