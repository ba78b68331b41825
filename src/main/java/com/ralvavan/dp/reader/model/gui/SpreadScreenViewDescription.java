package com.ralvavan.dp.reader.model.gui;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

/**
 * The SpreadScreenViewDescription class contains all information about the
 * SpreadScreen View. <br />
 * This contains  :
 * <ul>
 * <li> menu bar description</li>
 * <li> background </li>
 * <li> colors for sprites</li>
 * <li> ...</li>
 * </ul>
 *
 */
public class SpreadScreenViewDescription
{
	/**
	 * Null until one of the background setters is called. Each setter replaces whatever was set
	 * before.
	 */
	private Drawable _background;

	/**
	 * Couleur des contours des sprites.
	 */
	private int _itemStrokeColor;

	/**
	 * Couleur du texte des sprites.
	 */
	private int _itemTextColor;

	/**
	 * Couleur du contour du texte des sprites.
	 */
	private int _itemTextStrokeColor;

	/**
	 * Effet d'ombre portée sous les sprites.
	 */
	private boolean _itemShadow;

    /**
     * menu bar description
     */
	private MenuBarDescription _menuBar;

	/**
	 * constructeur SpreadScreenViewDescription
	 */
	public SpreadScreenViewDescription()
	{
		// Sprites default to a white stroke and white text with a light grey text outline, and a
		// shadow is enabled.
		super();
		_itemStrokeColor = Color.WHITE;
		_itemTextColor = Color.WHITE;
		_itemTextStrokeColor = Color.LTGRAY;
		_itemShadow = true;
	}
	
	public Drawable getBackground()
	{
		return _background;
	}
	
	/**
	 * The drawable is built from the file path, using the given resources for density.
	 */
	public void setBackgroundImage(final Resources parameterResources, final String parameterImageFilePath)
	{
		this._background = new BitmapDrawable(parameterResources, parameterImageFilePath);
	}
	
	public void setBackgroundColor(final int parameterColor)
	{
		this._background = new ColorDrawable(parameterColor);
	}
	
	public void setBackground(final Drawable parameterBackground)
	{
		this._background = parameterBackground;
	}
	
	public int getItemStrokeColor()
	{
		return _itemStrokeColor;
	}
	
	public void setItemStrokeColor(final int parameterItemStrokeColor)
	{
		this._itemStrokeColor = parameterItemStrokeColor;
	}
	
	public int getItemTextColor()
	{
		return _itemTextColor;
	}
	
	public void setItemTextColor(final int parameterItemTextColor)
	{
		this._itemTextColor = parameterItemTextColor;
	}
	
	public int getItemTextStrokeColor()
	{
		return _itemTextStrokeColor;
	}

	public void setItemTextStrokeColor(final int parameterItemTextStrokeColor)
	{
		this._itemTextStrokeColor = parameterItemTextStrokeColor;
	}

	public boolean isItemShadow()
	{
		return _itemShadow;
	}
	
	public void setItemShadow(final boolean parameterItemShadow)
	{
		this._itemShadow = parameterItemShadow;
	}
	
	/**
	 * Null until setMenuBar is called. The constructor sets no menu bar.
	 */
	public MenuBarDescription getMenuBar() {
		return _menuBar;
	}

	public void setMenuBar(MenuBarDescription menuBar) {
		_menuBar = menuBar;
	}

}
