package com.ralvavan.dp.reader.model.gui;

import android.content.Context;
import android.graphics.Color;

import com.ralvavan.dp.reader.model.R;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;

/**
 * Describes one menu bar item. Types are plain ints: positive TYPE_ codes and negative
 * SPECIAL_TYPE_ codes share one field.
 */
public class MenuBarItemDescription
{

	/**
	 * Button Flexible space
	 */
	public static final int TYPE_FLEXIBLE_SPACE = 0;
	/**
	 * Button Close
	 */
	public static final int TYPE_CLOSE = 1;
	/**
	 * Button Settings
	 */
	public static final int TYPE_SETTINGS = 2;
	/**
	 * Button Help
	 */
	public static final int TYPE_HELP = 3;
	/**
	 * Button Browser for the SpreadView
	 */
	public static final int TYPE_BROWSER = 4;
	/**
	 * Button A-big
	 */
	public static final int TYPE_ABIG = 5;
	/**
	 * Button A-small
	 */
	public static final int TYPE_ASMALL = 6;
	/**
	 * Button summary
	 */
	public static final int TYPE_SUMMARY = 7;
	/**
	 * Button Label
	 */
	public static final int TYPE_LABEL = 8;
	/**
	 * Button Page Label
	 */
	public static final int TYPE_PAGE_LABEL = 9;
	/**
	 * Button Action
	 */
	public static final int TYPE_ACTION = 10;
	/**
	 * Button Bookmark
	 */
	public static final int TYPE_BOOKMARK = 11;
	/**
	 * Button Note
	 */
	public static final int TYPE_NOTE = 12;
	/**
	 * Show bookmarks and notes menu item
	 */
	public static final int TYPE_SHOW_BOOKMARKS_NOTES = 13;
	/**
	 * Show all pages menu item
	 */
	public static final int TYPE_SHOW_ALL_PAGES = 14;
	/**
	 * Button Search
	 */
	public static final int TYPE_SEARCH = 16;
	
	/**
	 * Button Gallery
	 */
	public static final int TYPE_GALLERY = 19;
	
	/**
	 * Button Table Of Content
	 */
	public static final int TYPE_TOC = 20;

	/**
	 * Zoom out text button in the tool bar.
	 */
	public static final int TYPE_ZOOM_OUT_TEXT = 22;


	/**
	 * Zoom in text button in the tool bar.
	 */
	public static final int TYPE_ZOOM_IN_TEXT = 23;

	/**
	 * Button Screenshot
	 */
	public static final int TYPE_SCREENSHOT = 24;

	/**
	 * Debug mode type
	 */
	public static final int SPECIAL_TYPE_DEBUG = -1337;

	/**
	 * Current value of the menu baritem type
	 */
	private int _type = TYPE_FLEXIBLE_SPACE;

    private String _imageFilePath;

	/**
	 * Title of the menu bar item
	 */
    private String _title;

	/**
	 * Title color of the menu bar item
	 */
	private int _textColor;

	private String _backgroundFilePath;

	/**
	 * Action of the menu bar item
	 */
	private AveActionDescription _aveAction;

	private SpreadScreenViewDescription _spreadScreenViewDescription = null;

	/**
	 * constructeur MenuBarItemDescription
	 */
	public MenuBarItemDescription()
	{
		super();
		// A new item is a flexible space with light grey text until setType is called.
		this._type = TYPE_FLEXIBLE_SPACE;
		_textColor = Color.LTGRAY;
	}

	/**
	 * Defines the type of the menu bar item.
	 * @param type The value of the type
	 */
	public void setType(int type)
	{
		this._type = type;
	}
	
	/**
	 * Retourne le type de l'item
	 * @return
	 */
	public int getType()
	{
		return _type;
	}
	
	public void setImageFilePath(String imageFilePath)
	{
		_imageFilePath = imageFilePath;
	}
	
	public String getImageFilePath()
	{
		return _imageFilePath;
	}
	
	/**
	 * Définit le titre de la barre de menu
	 * @param title
	 */
	public void setTitle(String title)
	{
		_title = title;
	}
	
	/**
	 * Retourne le titre de la barre de menu
	 * @return
	 */
	public String getTitle()
	{
		return _title;
	}

	public void setTextColor(int textColor)
	{
		_textColor = textColor;
	}
	
	public int getTextColor()
	{
		return _textColor;
	}
	
	public void setBackgroundFilePath(String backgroundFilePath)
	{
		_backgroundFilePath = backgroundFilePath;
	}
	
	public String getBackgroundFilePath()
	{
		return _backgroundFilePath;
	}

	public void setSpreadScreenViewDescription(SpreadScreenViewDescription spreadScreenViewDescription) {
		_spreadScreenViewDescription = spreadScreenViewDescription;
	}

	public SpreadScreenViewDescription getSpreadScreenViewDescription() {
		return _spreadScreenViewDescription;
	}

	/**
	 * Set the action for this menu bar item.
	 * @param aveAction
	 */
	public void setAveAction(AveActionDescription aveAction)
	{
		_aveAction = aveAction;
	}
	
	/**
	 * Retourne l'action associé à la barre de menu
	 * @return
	 */
	public AveActionDescription getAveAction()
	{
		return _aveAction;
	}

	/**
	 * Retourne le titre de la barre de menu si le type de la barre est utilisé et que celle-ci n'est pas défini
	 * @param parameterContext
	 * @return
	 */
	public String getDefaultTitle(Context parameterContext)
	{
		String result = "";
		
		// Types with no case here, such as flexible space, labels, action or show-all-pages, get
		// an empty string.
		switch (_type)
		{
			case TYPE_ABIG:
				result = parameterContext.getString(R.string.afdpreadermodel_menubar_item_abig);
				break;
			case TYPE_ASMALL:
				result = parameterContext.getString(R.string.afdpreadermodel_menubar_item_asmall);
				break;
			case TYPE_BOOKMARK:
				result = parameterContext.getString(R.string.afdpreadermodel_menubar_item_addbookmark);
				break;
			case TYPE_BROWSER:
				result = parameterContext.getString(R.string.afdpreadermodel_menubar_item_browser);
				break;
			case TYPE_CLOSE:
				result = parameterContext.getString(R.string.afdpreadermodel_menubar_item_close);
				break;
			case TYPE_HELP:
				result = parameterContext.getString(R.string.afdpreadermodel_menubar_item_help);
				break;
			case TYPE_NOTE:
				result = parameterContext.getString(R.string.afdpreadermodel_menubar_item_addnote);
				break;
			case TYPE_SETTINGS:
				result = parameterContext.getString(R.string.afdpreadermodel_menubar_item_settings);
				break;
			case TYPE_SHOW_BOOKMARKS_NOTES:
				result = parameterContext.getString(R.string.afdpreadermodel_menubar_item_showbookmarks);
				break;
			case TYPE_SUMMARY:
				result = parameterContext.getString(R.string.afdpreadermodel_menubar_item_summary);
				break;
			case TYPE_GALLERY:
				result = parameterContext.getString(R.string.afdpreadermodel_menubar_item_gallery);
				break;
			case TYPE_TOC:
				result = parameterContext.getString(R.string.afdpreadermodel_menubar_item_show_toc);
				break;
			case TYPE_SEARCH:
				result = parameterContext.getString(R.string.afdpreadermodel_menubar_item_search);
				break;
			case TYPE_ZOOM_IN_TEXT:
				result = parameterContext.getString(R.string.afdpreadermodel_menubar_item_zoom_in_text);
				break;
			case TYPE_ZOOM_OUT_TEXT:
				result = parameterContext.getString(R.string.afdpreadermodel_menubar_item_zoom_out_text);
				break;
			case TYPE_SCREENSHOT:
				result = parameterContext.getString(R.string.afdpreadermodel_menubar_item_screenshot);
				break;
			case SPECIAL_TYPE_ANNOTATION:
				result = parameterContext.getString(R.string.afdpreadermodel_menubar_item_annotations);
				break;
			// The debug type gets a fixed title that is not read from resources.
			case SPECIAL_TYPE_DEBUG:
				result = "Debug";
			default:
				break;
		}
		
		return result;
	}


	/**
	 * Special types are negative so they can never collide with the positive TYPE_ codes.
	 */
	public static final int SPECIAL_TYPE_GOTO_PREVIOUS_PAGE = -1;
	public static final int SPECIAL_TYPE_GOTO_NEXT_PAGE = -2;

	public static final int SPECIAL_TYPE_MATRICE_VIEW = -10;

	public static final int SPECIAL_TYPE_ANNOTATION = -1338;
	/**
	 * Retourne l'ID de la ressource par défaut de la barre de menu.
	 * @return
	 */
	public int getDefautImageResourceId()
	{
		// Returns -1 when the type has no default image.
		switch (_type)
		{
			case TYPE_CLOSE:
				return R.drawable.afdpreadermodel_button_close;
			case TYPE_SETTINGS:
				return R.drawable.afdpreadermodel_button_settings;
			case TYPE_HELP:
				return R.drawable.afdpreadermodel_button_help;
			case TYPE_SEARCH:
				return R.drawable.afdpreadermodel_button_search;
            case SPECIAL_TYPE_ANNOTATION:
                return R.drawable.afdpreadermodel_button_search;
		}

		return -1;
	}

}
