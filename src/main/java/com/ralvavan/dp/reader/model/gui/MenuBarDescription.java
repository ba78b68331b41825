/*
 * Describes a reader menu bar: its type, its position at the top or bottom, its color, height and
 * translucency, a background image, and an ordered list of item descriptions. Callers either build
 * one with the setters and addItem, or take a preset from getDefaultPDFMenubar or
 * getDefaultMAGMenubar, which choose items based on what the document offers. The last height set
 * on any instance is also kept in the static sMenuBarHeight, which all instances share.
 * getBackgroundColor combines the stored color with an alpha chosen by the translucent flag.
 */
package com.ralvavan.dp.reader.model.gui;

import android.content.Context;
import android.graphics.Color;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.R;

import java.util.ArrayList;
import java.util.List;

public class MenuBarDescription
{
	/**
	 * Shared by all instances and overwritten by each setHeight call. The constructor does not
	 * update it, so it starts at 44.
	 */
	public static int sMenuBarHeight = 44;
	
	/**
	 * Bar type values for setBarType; the field is a plain int, and nothing limits it to these
	 * values.
	 */
	public static final int BAR_TYPE_STANDAR = 0;
	public static final int BAR_TYPE_APPLE = 1;
	public static final int BAR_TYPE_NONE = 2;//empty
	
	public static final int POSITION_BOTTOM = 0;
	public static final int POSITION_TOP = 1;
	
	private int _barType;

	private int _position;
	
	private int _color;
	
	private int _height;
	
	private boolean _translucent;
	
	private String _backgroundImageFilePath;
	
	private List<MenuBarItemDescription> _items;

	private boolean _alwaysVisible;

	private boolean _enable;

	/**
	 * constructeur MenuBarDescription
	 */
	public MenuBarDescription()
	{
		super();
		
		// Defaults: standard type, top position, not always visible, enabled, dark gray, 44 high,
		// translucent, no background image, and an empty mutable item list.
		this._barType = BAR_TYPE_STANDAR;
		_position = POSITION_TOP;
		_alwaysVisible = false;
		_enable = true;
		
		this._color = Color.rgb(50, 50, 50);
		_height = 44;
		_translucent = true;
		
		_backgroundImageFilePath = null;
		_items = new ArrayList<MenuBarItemDescription>();
	}
	
	public int getColor()
	{
		return _color;
	}

	public void setColor(int color)
	{
		_color = color;
	}

	public int getHeight()
	{
		return _height;
	}

	public void setHeight(int height)
	{
		_height = height;
		// Also writes the static sMenuBarHeight, so the most recent call on any instance sets the
		// shared value.
		sMenuBarHeight = height;
	}

	public boolean isTranslucent()
	{
		return _translucent;
	}

	public void setTranslucent(boolean translucent)
	{
		_translucent = translucent;
	}

	/**
	 * Définit le type de barre de menu.
	 * @param barType
	 */
	public void setBarType(int barType)
	{
		_barType = barType;
	}
	
	/**
	 * Retourne le type de barre de menu
	 * @return
	 */
	public int getBarType()
	{
		return _barType;
	}
	
	public void setBackgroundImageFilePath(String backgroundImageFilePath)
	{
		_backgroundImageFilePath = backgroundImageFilePath;
	}
	
	public String getBackgroundImageFilePath()
	{
		return _backgroundImageFilePath;
	}
	
	public void setItems(ArrayList<MenuBarItemDescription> items)
	{
		// Replaces the list with the caller's list, not a copy, so addItem then appends to that
		// same list.
		_items = items;
	}
	
	public List<MenuBarItemDescription> getItems()
	{
		return _items;
	}
	
	/**
	 * Ajoute un item à la barre de menu.
	 * @param item
	 */
	public void addItem(MenuBarItemDescription item)
	{
		_items.add(item);
	}

	/**
	 * Test si un type de boutton est utilisé par un item.
	 * @param buttonType
	 * @return
	 */
	public boolean containsItem(int buttonType){
		boolean containsItem = false;

		// Linear scan that stops at the first item whose type equals buttonType; an empty list
		// gives false.
		for (int i = 0; i < _items.size() && !containsItem; i++) {
			if (buttonType == _items.get(i).getType()) {
				containsItem = true;
			}
		}

		return containsItem;
	}

	/**
	 * Définit la position de la barre de menu. Peut être en haut ou en bas.
	 * @param position
	 */
	public void setPosition(int position)
	{
		_position = position;
	}
	
	/**
	 * Retourne la position de la barre de menu
	 * @return
	 */
	public int getPosition()
	{
		return _position;
	}

	public void setAlwaysVisible(boolean alwaysVisible) {
		_alwaysVisible = alwaysVisible;
	}

	public boolean isAlwaysVisible() {
		return _alwaysVisible;
	}

	public void setEnable(boolean enable) {
		_enable = enable;
	}

	public boolean isEnable() {
		return _enable;
	}

	/**
	 * Retourne la description par défaut de la barre de menu d'un PDF.
	 * @param document
	 * @return
	 */
	public static MenuBarDescription getDefaultPDFMenubar(AVEDocument document)
	{
		// document must not be null; its table of contents and its search index decide which
		// optional buttons appear.
		MenuBarDescription result = new MenuBarDescription();

		MenuBarItemDescription closeButton = new MenuBarItemDescription();
		closeButton.setType(MenuBarItemDescription.TYPE_CLOSE);

		MenuBarItemDescription pageLabel = new MenuBarItemDescription();
		pageLabel.setType(MenuBarItemDescription.TYPE_PAGE_LABEL);

		MenuBarItemDescription flexibleSpace = new MenuBarItemDescription();
		flexibleSpace.setType(MenuBarItemDescription.TYPE_FLEXIBLE_SPACE);

		MenuBarItemDescription settingsButton = new MenuBarItemDescription();
		settingsButton.setType(MenuBarItemDescription.TYPE_SETTINGS);

		MenuBarItemDescription helpButton = new MenuBarItemDescription();
		helpButton.setType(MenuBarItemDescription.TYPE_HELP);

		// Resulting order: close, space, page label, space, then table of contents and search when
		// available, then settings and help. The same flexibleSpace object is added twice, so one
		// instance sits at two positions in the list.
		result.addItem(closeButton);
		result.addItem(flexibleSpace);
		result.addItem(pageLabel);
		result.addItem(flexibleSpace);

        // A table of contents counts only if it exists and has at least one child.
        boolean hasToc = (document.getTocContent() != null)
                && (document.getTocContent().getChildren().size() > 0);
        if (hasToc) {
			MenuBarItemDescription tocButton = new MenuBarItemDescription();
			tocButton.setType(MenuBarItemDescription.TYPE_TOC);

			result.addItem(tocButton);
		}

		// The search button appears only when the document reports a search index database.
		if(document.hasSearchIndexDB()){
			MenuBarItemDescription searchButton = new MenuBarItemDescription();
			searchButton.setType(MenuBarItemDescription.TYPE_SEARCH);

			result.addItem(searchButton);
		}

		result.addItem(settingsButton);
		result.addItem(helpButton);

		return result;
	}
	
	/**
	 * Retourne la description par défaut de la barre de menu d'un MAG.
	 * @param context
	 * @param document
	 * @return
	 */
	public static MenuBarDescription getDefaultMAGMenubar(Context context, AVEDocument document)
	{
		// Unlike the PDF preset, this one gives items localized titles from context and has no
		// settings, help or search button.
		MenuBarDescription result = new MenuBarDescription();

		MenuBarItemDescription closeButton = new MenuBarItemDescription();
		closeButton.setType(MenuBarItemDescription.TYPE_CLOSE);
		closeButton.setTitle(context.getString(R.string.afdpreadermodel_menubar_item_close));


		MenuBarItemDescription summaryButton = new MenuBarItemDescription();
		summaryButton.setType(MenuBarItemDescription.TYPE_SUMMARY);
		summaryButton.setTitle(context.getString(R.string.afdpreadermodel_menubar_item_summary));


		MenuBarItemDescription flexibleSpace = new MenuBarItemDescription();
		flexibleSpace.setType(MenuBarItemDescription.TYPE_FLEXIBLE_SPACE);

		MenuBarItemDescription browserButton = new MenuBarItemDescription();
		browserButton.setType(MenuBarItemDescription.TYPE_BROWSER);
		browserButton.setTitle(context.getString(R.string.afdpreadermodel_menubar_item_browser));

		// Resulting order: close, summary, space, browser, then the table-of-contents button when
		// the document has a non-empty one.
		result.addItem(closeButton);
		result.addItem(summaryButton);
		result.addItem(flexibleSpace);
		result.addItem(browserButton);

        boolean hasToc = (document.getTocContent() != null)
                && (document.getTocContent().getChildren().size() > 0);
        if (hasToc) {
            MenuBarItemDescription tocButton = new MenuBarItemDescription();
            tocButton.setType(MenuBarItemDescription.TYPE_TOC);

            result.addItem(tocButton);
        }

		return result;
	}

	/**
	 * @return the background color (with alpha if the menu bar is translucent, else alpha = 100%)
	 */
	public int getBackgroundColor()
	{
		int color = _color;
		// When translucent, alpha 0x90 is 144 of 255, about 56% opacity; 0xFF is fully opaque.
		int alpha = _translucent ? 0x90000000 : 0xFF000000;

		return alpha + color;
	}
}
