package com.ralvavan.dp.reader.model.layoutelements;

import com.ralvavan.dp.reader.model.LayoutElementDescription;

/**
 * Description of a frame layout element: a plain colour (type 0), a two-colour gradient (type 1)
 * or a shape (type 2).
 */
public class LEFrameDescription extends LayoutElementDescription {

	private static final long serialVersionUID = 1L;
	/**
	 * A plain colour (type 0) by default.
	 */
	private int _frameType = 0;
	/**
	 * Type 0 uses this colour alone; the gradient (type 1) uses _color1 and _color2 instead.
	 */
	private int _color;
	/**
	 * Both 0 until set; the gradient runs from _color1 to _color2.
	 */
	private int _color1, _color2;
	/**
	 * "top" runs the gradient from top to bottom; anything else from left to right.
	 */
	private String _gradientDirection;

	public int getFrameType() {
		return _frameType;
	}

	public void setFrameType(int frameType) {
		_frameType = frameType;
	}

	public int getColor() {
		return _color;
	}

	public void setColor(int color) {
		_color = color;
	}

	public int getColor1() {
		return _color1;
	}

	public void setColor1(int color1) {
		_color1 = color1;
	}

	public int getColor2() {
		return _color2;
	}

	public void setColor2(int color2) {
		_color2 = color2;
	}

	public String getGradientDirection() {
		return _gradientDirection;
	}

	public void setGradientDirection(String gradientDirection) {
		_gradientDirection = gradientDirection;
	}
}
