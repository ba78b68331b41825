package com.ralvavan.dp.reader.model.layoutelements;

import com.ralvavan.dp.reader.model.LayoutElementDescription;

/**
 * Description of one answer of a quiz: whether it is a good answer and the colour laid over it
 * while selected.
 */
public class LEElementQuizzDescription extends LayoutElementDescription {

	private static final long serialVersionUID = 1L;
	/**
	 * False by default, so an answer counts as wrong unless marked as good.
	 */
	private boolean _goodAnswer;
	/**
	 * 0 until set; this colour is laid over the answer while it is selected.
	 */
	private int _selectedColor;

	public boolean isGoodAnswer() {
		return _goodAnswer;
	}

	public void setGoodAnswer(boolean goodAnswer) {
		_goodAnswer = goodAnswer;
	}

	public int getSelectedColor() {
		return _selectedColor;
	}

	public void setSelectedColor(int selectedColor) {
		_selectedColor = selectedColor;
	}
}
