/*
 * Represents a selected span of characters as a start index, an end index and its text. The
 * three-argument constructor puts the indexes in ascending order, but the setters accept any
 * values, so getAbsoluteStartIndex and getAbsoluteEndIndex supply the ordered bounds that
 * contains() uses. _initValue keeps the first start given to the excerpt until reset() clears it.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.selection;

public class FoxitTextExcerpt implements TextExcerpt {

	/**
	 * Set to true here and never changed by this class, so willChangeDirection amounts to asking
	 * whether the index lies before the start.
	 */
	private boolean	_forward	= true;

	private int		_startIndex;
	private int		_endIndex;
	private int[]	_initValue;
	private String	_value;

	public FoxitTextExcerpt() {
		_startIndex = -1;
		_endIndex = -1;
		_initValue = new int[] { -1, -1 };
	}

	public FoxitTextExcerpt(int startIndex, int endIndex, String excerpt) {
		_startIndex = startIndex;
		_endIndex = endIndex;
		_value = excerpt;
		// Swaps the indexes when end is below start or equals -1: (5, 2) becomes 2..5, and (3, -1)
		// becomes start -1, end 3.
		assertValidOrder();
		_initValue = new int[] { _startIndex, _endIndex };
	}

	@Override
	public int getAbsoluteStartIndex() {
		return _startIndex > _endIndex ? _endIndex : _startIndex;
	}

	@Override
	public int getAbsoluteEndIndex() {
		return _startIndex < _endIndex ? _endIndex : _startIndex;
	}

	@Override
	public int getStartIndex() {
		return _startIndex;
	}

	@Override
	public void setStartIndex(int startIndex) {
		// Only the first start given after construction or reset() is recorded; later calls move
		// _startIndex but leave _initValue[0] alone.
		if (_initValue[0] < 0) {
			_initValue[0] = startIndex;
		}
		_startIndex = startIndex;
	}

	public boolean contains(int index) {
		return index >= getAbsoluteStartIndex() && index <= getAbsoluteEndIndex();
	}

	@Override
	public int getEndIndex() {
		return _endIndex;
	}

	@Override
	public void setEndIndex(int endIndex) {
		_endIndex = endIndex;
	}

	public void reset() {
		_startIndex = -1;
		_endIndex = -1;
		_initValue[0] = -1;
		_initValue[1] = -1;
	}

	private void assertValidOrder() {
		if (_endIndex < _startIndex || _endIndex == -1) {
			int backup = _endIndex;
			_endIndex = _startIndex;
			_startIndex = backup;
		}
	}

	@Override
	public int getLength() {
		// Uses the raw indexes rather than the ordered ones: 2..5 gives 4, while a reversed 5..2
		// gives -2.
		return getEndIndex() - getStartIndex() + 1;
	}

	@Override
	public boolean isForward() {
		return _forward;
	}

	public boolean willChangeDirection(int index) {
		return (index < _startIndex && _forward) || (index >= _startIndex && (!_forward));
	}

	@Override
	public String getExcerpt() {
		return _value;
	}

	@Override
	public void setExcerpt(String excerpt) {
		_value = excerpt;
	}

	@Override
	public TextExcerpt copy(TextExcerpt d) {
		// Copies the indexes and the text but not the direction flag; a fresh target also records
		// the copied start as its first start.
		if (d == null) {
			d = new FoxitTextExcerpt();
		}
		d.setStartIndex(_startIndex);
		d.setEndIndex(_endIndex);
		d.setExcerpt(_value);
		return d;
	}

	@Override
	public TextExcerpt copy() {
		return copy(new FoxitTextExcerpt());
	}

	@Override
	public boolean isValid() {
		return _startIndex >= 0 && _endIndex >= _startIndex;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj != this) {
			if (!(obj instanceof FoxitTextExcerpt)) {
				return false;
			}

			FoxitTextExcerpt c = (FoxitTextExcerpt) obj;

			if (c.getLength() != getLength()) {
				return false;
			}
			if (c.getEndIndex() != getEndIndex()) {
				return false;
			}
			if (c.getStartIndex() != getStartIndex()) {
				return false;
			}
		}
		return true;
	}
}
