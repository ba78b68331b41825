package com.ralvavan.dp.reader.model.gui;

import android.graphics.Color;

/**
 * The spread bar: a seek bar over the articles with a thumbnail popup, optional arrows and a
 * full-screen (overview) button.
 */
public class SpreadBarDescription extends BrowseBarDescription
{
	/** Paint modes: 0 shows the thumbnail while seeking, 1 the page number only. */
	public static final int PAINT_MODE_THUMBNAIL = 0;
	/**
	 * Compare getPaintMode against these two constants.
	 */
	public static final int PAINT_MODE_NUMBER = 1;

	/**
	 * Dark grey, rgb(50, 50, 50), unless the document sets a colour.
	 */
	private int _color = Color.rgb(50, 50, 50);
	/**
	 * Every option below starts on: translucent, default background, arrows, popup and full-screen
	 * button.
	 */
	private boolean _translucent = true;
	private boolean _defaultBackground = true;
	private boolean _arrows = true;
	private boolean _popup = true;
	private boolean _fullScreen = true;
	/**
	 * The thumbnail is shown while seeking unless the mode is set to number only.
	 */
	private int _paintMode = PAINT_MODE_THUMBNAIL;
	/**
	 * 150 pixels unless set.
	 */
	private int _popUpSize = 150;

	public int getColor()
	{
		return _color;
	}

	public void setColor(int color)
	{
		_color = color;
	}

	public boolean isTranslucent()
	{
		return _translucent;
	}

	public void setTranslucent(boolean translucent)
	{
		_translucent = translucent;
	}

	public boolean useDefaultBackground()
	{
		return _defaultBackground;
	}

	public void setDefaultBackground(boolean defaultBackground)
	{
		_defaultBackground = defaultBackground;
	}

	public boolean useArrows()
	{
		return _arrows;
	}

	public void setArrows(boolean arrows)
	{
		_arrows = arrows;
	}

	public boolean usePopup()
	{
		return _popup;
	}

	public void setPopup(boolean popup)
	{
		_popup = popup;
	}

	public boolean canUseFullScreen()
	{
		return _fullScreen;
	}

	public void setFullScreen(boolean fullScreen)
	{
		_fullScreen = fullScreen;
	}

	public int getPaintMode()
	{
		return _paintMode;
	}

	public void setPaintMode(int paintMode)
	{
		_paintMode = paintMode;
	}

	/** Height of the thumbnail popup, in pixels. */
	public int getPopUpSize()
	{
		return _popUpSize;
	}

	public void setPopUpSize(int popUpSize)
	{
		_popUpSize = popUpSize;
	}
}
