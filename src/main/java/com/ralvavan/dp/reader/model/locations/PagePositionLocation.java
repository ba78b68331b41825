/*
 * Marks a place in the reader by a section number, a spread number and a page number. It is built
 * either from the three numbers or by parsing a slash-separated path in setLocation, and getPath
 * formats the numbers back into such a path. compareTo orders positions by section, then spread,
 * then page. A flag records whether sections are in use; the ReaderLocation factory clears it for
 * the no-section type.
 */
package com.ralvavan.dp.reader.model.locations;

public class PagePositionLocation extends ReaderLocation {

    private static final long serialVersionUID = 1L;

    private int _numSection, _numSpread, _numPage;
    /**
     * Holds the raw string last passed to setLocation. It stays null when the position was given
     * as numbers, and the number setters don't update it.
     */
    private String location;

    private boolean _isSectionEnabled = true;

    public PagePositionLocation(int numSection, int numSpread, int numPage) {
	super(LOCATION_TYPE_PAGE_POSITION);

	_numSection = numSection;
	_numSpread = numSpread;
	_numPage = numPage;
    }

    public PagePositionLocation(int locationType, boolean isSectionEnabled) {
	super(locationType);

	_isSectionEnabled = isSectionEnabled;
    }

    public PagePositionLocation(int locationType) {
	super(locationType);
    }

    @Override
    public void setLocation(String location) {
	if (location != null) {
	    this.location = location;

	    // Parts are read left to right, and missing trailing parts keep their old values. "2/5/1"
	    // sets section 2, spread 5 and page 1, while "2/5" changes only section and spread. A part
	    // that isn't an integer makes Integer.parseInt throw NumberFormatException after the raw
	    // string has already been stored.
	    String[] loca = location.split("/");
	    if (loca.length > 0) {
		_numSection = Integer.parseInt(loca[0]);
	    }

	    if (loca.length > 1) {
		_numSpread = Integer.parseInt(loca[1]);
	    }

	    if (loca.length > 2) {
		_numPage = Integer.parseInt(loca[2]);
	    }
	}
    }

    @Override
    public String getLocation() {
	return location;
    }

    /**
     * @return the _numSection
     */
    public int getNumSection() {
	return _numSection;
    }

    /**
     * @param numSection
     *            the _numSection to set
     */
    public void setNumSection(int numSection) {
	this._numSection = numSection;
    }

    /**
     * @return the _numSpread
     */
    public int getNumSpread() {
	return _numSpread;
    }

    /**
     * @param numSpread
     *            the _numSpread to set
     */
    public void setNumSpread(int numSpread) {
	this._numSpread = numSpread;
    }

    /**
     * @return the _numPage
     */
    public int getNumPage() {
	return _numPage;
    }

    /**
     * @param numPage
     *            the _numPage to set
     */
    public void setNumPage(int numPage) {
	this._numPage = numPage;
    }

    /**
     * Built from the current numbers, so it can differ from getLocation once a setter has run.
     */
    public String getPath() {
	return String.format("%d/%d/%d", _numSection, _numSpread, _numPage);
    }

    @Override
    public String toString() {
	return "PagePositionLocation [numSection=" + _numSection + ", numSpread=" + _numSpread + ", numPage="
	                + _numPage + "]";
    }

    @Override
    public int compareTo(ReaderLocation another) {
	int comp = 0;
	if (another instanceof PagePositionLocation) {
	    PagePositionLocation pageLocation = (PagePositionLocation) another;

	    // Compares by field differences: 1/2/3 against 1/4/0 gives 0 for sections, then 2 - 4 =
	    // -2, so this one sorts first. Any other ReaderLocation type compares as 0.
	    comp = getNumSection() - pageLocation.getNumSection();
	    if (comp == 0) {
		comp = getNumSpread() - pageLocation.getNumSpread();
	    }

	    if (comp == 0) {
		comp = getNumPage() - pageLocation.getNumPage();
	    }
	}

	return comp;
    }

    public boolean isSectionEnabled() {
	return _isSectionEnabled;
    }

    public void isSectionEnabled(boolean isSectionEnabled) {
	this._isSectionEnabled = isSectionEnabled;
    }
}
