/*
 * Builds a page's text from raw character codes: setWholeText(long[]) casts each code to a char,
 * keeping its low 16 bits, and records the positions whose code was zero. check() then walks those
 * recorded positions that fall inside the text.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.selection;

import java.util.ArrayList;
import java.util.List;

public class FoxitPDFTextHolder {

	private List<Integer>	_faultyIndexes;
	private int[]			_generatedIndexes;
	private int				_textLength;
	private String			_cutedText;
	private String			_wholeText;

	public FoxitPDFTextHolder(int textLength, String cutedText, String wholeText) {
		_textLength = textLength;
		_cutedText = cutedText;
		_wholeText = wholeText;
	}

	public String getWholeText() {
		return _wholeText;
	}

	public void setWholeText(String value) {
		_wholeText = value;
	}

	public void setWholeText(long[] codes) {
		// A null array leaves both the text and the recorded indexes as they were.
		if (codes != null) {
			List<Integer> faultyIndexes = new ArrayList<Integer>();
			StringBuilder b = new StringBuilder(codes.length);
			for (int i = 0; i < codes.length; i++) {
				if (codes[i] == 0) {
					faultyIndexes.add(i);
				}
				b.append((char) codes[i]);
			}
			_wholeText = b.toString();
			_faultyIndexes = faultyIndexes;
		}
	}

	public void check() {

		for (int index : _faultyIndexes) {
			if (index < _wholeText.length()) {
				char a = _wholeText.charAt(index);
			}
		}
	}
}
