/*
 * Holds a definition card's settings as plain fields with getters and setters. Nothing here
 * validates them, so the image path and position are stored whether or not the image is enabled.
 */
package com.ralvavan.dp.reader.model.layoutelements.specific;

import com.ralvavan.dp.reader.model.LayoutElementDescription;

/**
 * Description of a definition card: a word, its definition, an optional image placed left of or
 * above the text, and the card's look.
 */
public class LEDefinitionDescription extends LayoutElementDescription {

	private static final long serialVersionUID = 1L;
	private String _word;
	private String _definition;
	/**
	 * The card uses the DEFAULT look until setType is called.
	 */
	private BayardType _type = BayardType.DEFAULT;
	/**
	 * Off by default. The image path and position are kept independently of this flag.
	 */
	private boolean _imageEnabled;
	private String _imagePath;
	/**
	 * LEFT unless set. The nested enum offers only LEFT and TOP.
	 */
	private ImagePosition _imagePosition = ImagePosition.LEFT;

	public String getWord() {
		return _word;
	}

	public void setWord(String word) {
		_word = word;
	}

	public String getDefinition() {
		return _definition;
	}

	public void setDefinition(String definition) {
		_definition = definition;
	}

	public BayardType getType() {
		return _type;
	}

	public void setType(BayardType type) {
		_type = type;
	}

	public boolean isImageEnabled() {
		return _imageEnabled;
	}

	public void setImageEnabled(boolean imageEnabled) {
		_imageEnabled = imageEnabled;
	}

	public String getImagePath() {
		return _imagePath;
	}

	public void setImagePath(String imagePath) {
		_imagePath = imagePath;
	}

	public ImagePosition getImagePosition() {
		return _imagePosition;
	}

	public void setImagePosition(ImagePosition imagePosition) {
		_imagePosition = imagePosition;
	}

	public enum ImagePosition {
		LEFT, TOP
	}
}
