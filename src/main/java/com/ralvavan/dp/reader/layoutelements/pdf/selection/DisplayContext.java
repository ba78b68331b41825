/*
 * Describes one displayed page: its size, margins, rotation and per-axis scale factors, plus the
 * PDF path, name and page number it shows. The scaled getters multiply the stored integer values
 * by the matching scale factor, while getBounds uses the unscaled values. equals compares contexts
 * by path, page, size, margins and rotation, and getURI builds a key from path and page alone.
 * deepCopy produces a separate instance carrying every field, including scale and name.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.selection;

import android.graphics.RectF;

public class DisplayContext 
{
    private int _width;
    private int _height;
    private int _topMargin;
    private int _leftMargin;
    private int _rotation;
    private boolean _isPDF;
    private int _pageNumber;
    private String _pdfPath;
    private float _scaleX;
    private float _scaleY;
    private String _pdfName;
    
    public DisplayContext(int width, int height, int leftMargin,
            int topMargin, int rotation, int pageNumber, boolean isPDF) 
    {
        _width = width;
        _height = height;
        _rotation = rotation;
        _leftMargin = leftMargin;
        _topMargin = topMargin;
        _isPDF = isPDF;
        _pageNumber = pageNumber;
        // Both scales start at 1, so each scaled getter returns the raw value until setScaleX or
        // setScaleY is called.
        _scaleX = 1.0f;
        _scaleY = 1.0f;
    }

    public int getWidth() {
        return _width;
    }

    public void setWidth(int width) {
        this._width = width;
    }

    public int getHeight() {
        return _height;
    }

    public void setHeight(int height) {
        this._height = height;
    }

    public int getRotation() {
        return _rotation;
    }

    public void setRotation(int rotation) {
        this._rotation = rotation;
    }

    public int getLeftMargin() {
        return _leftMargin;
    }
    
    public int getTopMargin() {
        return _topMargin;
    }

    public void setLeftMargin(int leftMargin) {
        this._leftMargin = leftMargin;
    }
    
    public void setTopMargin(int topMargin) {
        this._topMargin = topMargin;
    }

    public int getPagetNumber() {
        return _pageNumber;
    }

    public void setPagetNumber(int pagetNumber) {
        this._pageNumber = pagetNumber;
    }

    public boolean isPDF() {
        return _isPDF;
    }

    public void setPDF(boolean isPDF) {
        this._isPDF = isPDF;
    }
    
    public String getPdfPath() {
        return _pdfPath;
    }

    public void setPdfPath(String pdfPath) {
        this._pdfPath = pdfPath;
    }
    
    public float getScaleX() {
        return _scaleX;
    }
    
    

    public float getScaleY() {
        return _scaleY;
    }

    public void setScaleX(float scaleX) {
        this._scaleX = scaleX;
    }

    public void setScaleY(float scaleY) {
        this._scaleY = scaleY;
    }
    
    /**
     * For example, a left margin of 20 with scaleX 1.5 gives 30.0.
     */
    public float getScaledLeftMargin() {
        return _leftMargin * _scaleX;
    }
    
    public float getScaledTopMargin() {
        return _topMargin * _scaleY;
    }
    
    public float getScaledWidth() {
        return _width * _scaleX;
    }
    
    
    public float getScaledHeight() {
        return _height * _scaleY;
    }

    @Override
    public boolean equals(Object o)
    {
        boolean result = false;
        // The instanceof test already rejects null, so the null check adds nothing to the result.
        if (o != null && o instanceof DisplayContext) {
        	
            // Scale factors, the PDF flag and the name are not compared, so two contexts that
            // differ only in zoom are equal. A null path on the other context makes the result
            // false, even when both contexts have null paths.
            DisplayContext orq = (DisplayContext) o;
            
            //Path, page, size, margins and rotation must all match
            result = orq.getPdfPath() != null && orq.getPdfPath().equals(_pdfPath) 
                    && orq.getPagetNumber() == _pageNumber 
                    && orq.getWidth() == _width && orq.getHeight() == _height
                    && orq.getTopMargin() == _topMargin && orq.getLeftMargin() == _leftMargin
                    && orq.getRotation() == _rotation;
        }
        
        return result;
    }

    public String getPdfName() {
        return _pdfName;
    }

    public void setPdfName(String _pdfName) {
        this._pdfName = _pdfName;
    }

    /**
     * Uses unscaled values. For example, left 10, top 20, width 100 and height 200 give the
     * rectangle (10, 20, 110, 220).
     */
    public RectF getBounds() {
        return new RectF(_leftMargin, _topMargin, _leftMargin + _width, _topMargin + _height);
    }
    
    /**
     * Create a deep copy of this displayComtext.
     * @return  a new instance w/0 of same params copied.
     */
    public DisplayContext deepCopy()
    {
        // The constructor resets both scales to 1 and leaves the path and name unset, so the four
        // setters below are needed to carry them over.
        DisplayContext context = new DisplayContext(_width, _height, _leftMargin, _topMargin, _rotation, _pageNumber, _isPDF);
        context.setPdfName(_pdfName);
        context.setPdfPath(_pdfPath);
        context.setScaleX(_scaleX);
        context.setScaleY(_scaleY);
        return context;
    }

    public String getURI()
    {
        // For example, path "/docs/a.pdf" on page 3 gives "/docs/a.pdf:3". With a null path,
        // string concatenation produces "null:3".
        return getPdfPath() + ":" + getPagetNumber();
    }
}
