/*
 * Describes one reader action as a serializable record holding a numeric type, plus optional
 * content id, group id, channel, trigger, statistics tag, action key and type id. The static
 * createActionDescription is the entry point for parsed actions. It turns an action string, either
 * a number or a known name, into a type number through Integer.parseInt and then nameToType. It
 * then builds the matching subclass, or a plain description for types without one. Subclasses pass
 * their type to the int constructor, which sets the defaults that the getters return until setters
 * change them.
 */
package com.ralvavan.dp.reader.model.actions;

import com.ralvavan.dp.reader.model.actions.draw.AveActionSimpleDraw;

import java.io.Serializable;

/**
 * Class which describes an action
 */
public class AveActionDescription implements Serializable
{
	/**
	 * Fixed serialization version; changing it makes previously serialized descriptions fail to
	 * deserialize.
	 */
	private static final long	serialVersionUID				= 1L;

	private String				_typeId;
	/**
	 * Set only by the constructors, since this class has no setter for it; negative values are the
	 * non-spec types and the 800 range holds the spec types.
	 */
	private int					_type;
	/**
	 * The int constructor sets -1 here; setChannel accepts any int.
	 */
	private int					_channel;
	private String				_contentID;
	private String				_groupID;
	/**
	 * Starts as TriggerType.Default from the int constructor and is replaced through
	 * setTriggerType.
	 */
	private TriggerType			_triggerType;
	private String				_statInfo;
	private String				_actionKey;

	/**
	 * Non spec actions
	 */
	public static final int		ACTION_TYPE_GENERIC				= -1;
	/**
	 * Negative codes cannot clash with the 800-range spec codes, and a numeric string such as
	 * "-23" parses straight to SPECIAL_ACTION_TYPE_GOTOSCENE in the factory.
	 */
	public static final int     SPECIAL_ACTION_TYPE_MEDIA_GOTO = -20;
	public static final int     SPECIAL_ACTION_TYPE_GOTO_MARKER = -21;
	public static final int     SPECIAL_ACTION_TYPE_MAP_GOTO_LOCATION = -22;
	public static final int     SPECIAL_ACTION_TYPE_GOTOSCENE = -23;
	public static final int     SPECIAL_ACTION_TYPE_GOTO_ROOT_SUMMARY = -24;
	public static final int     SPECIAL_ACTION_TYPE_GOTO_KIOSK = -25;
	public static final int     SPECIAL_ACTION_SET_TAP_ACTIONS = -26;
	public static final int     SPECIAL_ACTION_SET_IMAGE_FILESOURCE = -27;
	public static final int     SPECIAL_ACTION_BIND_SUBLAYOUT = -28;
	/**
	 * Of these two, only 832 has its own case in createActionDescription; 831 falls to the default
	 * branch and becomes a plain description.
	 */
	public static final int		ACTION_TYPE_SCREENSHOT			= 831;
	public static final int      ACTION_TYPE_CAPTURE = 832;

	/**
	 * spec actions
	 */
	public static final int		ACTION_TYPE_GOTOWEB				= 800;
	public static final int		ACTION_TYPE_GOTOARTICLE			= 801;
	/**
	 * A string, not a number, so parseInt rejects "801Bis" and nameToType maps it to
	 * ACTION_TYPE_GOTOARTICLE.
	 */
	public static final String	ACTION_TYPE_GOTOARTICLEBIS		= "801Bis";
	public static final int		ACTION_TYPE_CHANGECONTENTINDEX	= 802;
	public static final int		ACTION_TYPE_COLLECTIONSHOWFULLSCREEN = 803;
	public static final int		ACTION_TYPE_HIDEELEMENT			= 804;
	public static final int		ACTION_TYPE_SHOWPOPUP			= 805;
	public static final int		ACTION_TYPE_SHOWOVERLAYFULLSCREEN = 806;
	public static final int		ACTION_TYPE_GOTOREFLOW			= 807;
	public static final int		ACTION_TYPE_SIMPLEDRAW			= 809;
    public static final int ACTION_TYPE_READMODALAVE = 810;
	public static final int		ACTION_TYPE_START = 812;
	public static final int		ACTION_TYPE_RESET = 813;
	public static final int		ACTION_TYPE_PAUSE = 814;
	public static final int		ACTION_TYPE_TOGGLE = 815;
	public static final int		ACTION_TYPE_QUIT = 816;
	public static final int     ACTION_TYPE_SENDMAIL = 817;
	public static final int		ACTION_TYPE_STARTANIMATION = 818;
	public static final int		ACTION_TYPE_STOPANIMATION = 819;
	public static final int		ACTION_TYPE_GOTOANCHOR = 820;
	public static final int     ACTION_TYPE_BROADCAST_NOTIFICATION = 821;
	public static final int     ACTION_TYPE_STARTRECORD = 822;
	public static final int     ACTION_TYPE_STOPRECORD = 823;
	public static final int     ACTION_TYPE_DELETERECORD = 824;
	public static final int     ACTION_TYPE_SHOWGALLERY = 825;
	public static final int		ACTION_TYPE_ZOOMINTEXT			= 829;
	public static final int		ACTION_TYPE_ZOOMOUTTEXT			= 830;
	public static final int		ACTION_TYPE_TOGGLE_READER_UI	= 833;
	public static final int		ACTION_TYPE_GOTO_LOCATION = 834;

	/**
	 * Event kinds an action can be tied to; the int constructor picks Default.
	 */
	public enum TriggerType
	{
		Default,
		FinishedMedia,
		Click,
		Scroll,
		FinishedGoToArticlePage
	}

	/**
	 * Default constructor
	 *
	 * @param actionType int type of the action
	 */
	public AveActionDescription(int actionType)
	{
		super();
		// The type is fixed here for the life of the object; subclasses call this with their own
		// constant.
		_type = actionType;
		_triggerType = TriggerType.Default;
		_contentID = null;
		_groupID = null;
		// Channel starts at -1 until setChannel is called.
		_channel = -1;
	}

	/**
	 * Constructor of copy
	 *
	 * @param toCopy AveActionDescription action description to copy
	 */
	public AveActionDescription(AveActionDescription toCopy)
	{
		// Copies the fields one by one; the String fields end up shared between both objects,
		// which is harmless because strings are immutable.
		_type = toCopy._type;
		_triggerType = toCopy._triggerType;
		_contentID = toCopy._contentID;
		_groupID = toCopy._groupID;
		_channel = toCopy._channel;
		_statInfo = toCopy._statInfo;
		_actionKey = toCopy._actionKey;
	}

	/**
	 * Getter
	 *
	 * @return action type
	 */
	public int getType()
	{
		return _type;
	}

	/**
	 * Set ContentID
	 *
	 * @param contentId new content id to set
	 */
	public void setContentId(final String contentId)
	{
		_contentID = contentId;
	}

	/**
	 * Getter
	 *
	 * @return the contentID
	 */
	public String getContentID()
	{
		return _contentID;
	}

	/**
	 * Set GroupID
	 *
	 * @param groupId new group id to set
	 */
	public void setGroupID(String groupId)
	{
		_groupID = groupId;
	}

	/**
	 * Getter
	 *
	 * @return the groupdID
	 */
	public String getGroupID()
	{
		return _groupID;
	}

	/**
	 * Getter
	 *
	 * @return the TriggerType
	 */
	public TriggerType getTriggerType()
	{
		return _triggerType;
	}

	/**
	 * Set TriggerType
	 *
	 * @param triggerType new trigger type to set
	 */
	public void setTriggerType(TriggerType triggerType)
	{
		_triggerType = triggerType;
	}

	/**
	 * Method which creates an action description
	 *
	 * @param actionName the name or type number of the action
	 */
	public static AveActionDescription createActionDescription(String actionName)
	{
		// find type number
		int type = ACTION_TYPE_GENERIC;

		// For example, "801" gives 801, while "goToWeb" throws NumberFormatException and leaves
		// type at ACTION_TYPE_GENERIC.
		try
		{
			type = Integer.parseInt(actionName);
		}
		catch (NumberFormatException e)
		{
			// error => not an int
		}

		// Reached for any non-numeric string and also for "-1". A null name also gets here after
		// parseInt throws, and the string switch in nameToType then throws NullPointerException.
		if (type == ACTION_TYPE_GENERIC)
		{
			type = nameToType(actionName);
		}

		// create obj
		AveActionDescription action = null;

		// Any numeric string is accepted even without a case below. For example, "813" or "999"
		// reaches the default branch and yields a plain AveActionDescription carrying that number.
		switch (type)
		{
		// non spec actions
			case SPECIAL_ACTION_TYPE_GOTOSCENE:
				action = new AveActionGoToScene();
				break;
			case SPECIAL_ACTION_SET_TAP_ACTIONS:
				action = new AveActionSetTapActions();
				break;
			case SPECIAL_ACTION_SET_IMAGE_FILESOURCE:
				action = new AveActionSetImageFileSource();
				break;
			case ACTION_TYPE_GOTO_LOCATION:
				action = new AveActionGoToLocation();
				break;
			// Unrecognised names such as "foo" become an AveGenAction that keeps the original
			// string.
			case ACTION_TYPE_GENERIC:
				action = new AveGenAction(actionName);
				break;
			case ACTION_TYPE_ZOOMINTEXT:
				action = new AveGenAction(actionName);
				break;
			case ACTION_TYPE_ZOOMOUTTEXT:
				action = new AveGenAction(actionName);
				break;
			// "812" also yields an AveGenAction, and its name is the numeric string itself.
			case ACTION_TYPE_START:
				action = new AveGenAction(actionName);
				break;
			// spec actions
			case ACTION_TYPE_GOTOWEB:
				action = new AveActionGoToWeb();
				break;
			case ACTION_TYPE_GOTOARTICLE:
				action = new AveActionGoToArticle();
				break;
			case ACTION_TYPE_CHANGECONTENTINDEX:
				action = new AveActionChangeContentIndex();
				break;
			case ACTION_TYPE_HIDEELEMENT:
				action = new AveActionHideElement();
				break;
			case ACTION_TYPE_SHOWPOPUP:
				action = new AveActionShowPopup();
				break;
			case ACTION_TYPE_SHOWOVERLAYFULLSCREEN:
				action = new AveActionShowOverlayFullScreen();
				break;
			case ACTION_TYPE_SIMPLEDRAW:
				action = new AveActionSimpleDraw();
				break;
			case ACTION_TYPE_GOTOREFLOW:
				action = new AveActionGoToReflow();
				break;
            case ACTION_TYPE_READMODALAVE:
				action = new AveActionReadModalAVE();
                break;
            case ACTION_TYPE_QUIT:
                action = new AveActionQuit();
				break;
			case ACTION_TYPE_SHOWGALLERY:
				action = new AveActionStartGallery();
				break;
			case ACTION_TYPE_CAPTURE:
				action = new AveActionPhotoCapture();
				break;
			case ACTION_TYPE_STARTANIMATION:
				action = new AveActionStartAnimation();
				break;
			case ACTION_TYPE_STOPANIMATION:
				action = new AveActionStopAnimation();
				break;
			case ACTION_TYPE_BROADCAST_NOTIFICATION:
				action = new AveActionBroadcastNotification();
				break;
			case ACTION_TYPE_GOTOANCHOR:
				action = new AveActionGoToAnchor();
				break;
			case ACTION_TYPE_SENDMAIL:
				action = new AveActionSendMail();
				break;
			// Covers every type without a dedicated subclass, for example ACTION_TYPE_PAUSE or
			// ACTION_TYPE_SCREENSHOT.
			default:
				action = new AveActionDescription(type);
				break;
		}

		return action;
	}

	/**
	 * Exact, case-sensitive match of the name to a type code. Types with no name here, such as 812
	 * or 829, can be reached only by their number.
	 */
	private static int nameToType(String actionName)
	{
		switch (actionName)
		{
			case "goToWeb":
				return ACTION_TYPE_GOTOWEB;
			// Three aliases lead to the same article action type.
			case "goToArticle":
			case "goToPage":
			case ACTION_TYPE_GOTOARTICLEBIS:
				return ACTION_TYPE_GOTOARTICLE;
			case "changeContentIndex":
				return ACTION_TYPE_CHANGECONTENTINDEX;
			case "collectionShowFullScreen":
				return ACTION_TYPE_COLLECTIONSHOWFULLSCREEN;
			case "hideElement":
				return ACTION_TYPE_HIDEELEMENT;
			case "showPopup":
				return ACTION_TYPE_SHOWPOPUP;
			case "goToReflow":
				return ACTION_TYPE_GOTOREFLOW;
			case "showOverlayFullScreen":
				return ACTION_TYPE_SHOWOVERLAYFULLSCREEN;
			case "809":
			case "readModalAVE":
				return ACTION_TYPE_READMODALAVE;
			case "quit":
				return ACTION_TYPE_QUIT;
			case "showGallery":
				return ACTION_TYPE_SHOWGALLERY;
			case "setTapActions":
				return SPECIAL_ACTION_SET_TAP_ACTIONS;
			case "setImageFileSource":
				return SPECIAL_ACTION_SET_IMAGE_FILESOURCE;
			case "goToScene":
				return SPECIAL_ACTION_TYPE_GOTOSCENE;
			case "goToLocation":
				return ACTION_TYPE_GOTO_LOCATION;
			default:
				return ACTION_TYPE_GENERIC;
		}
	}

	/**
	 * To string method
	 */
	@Override
	public String toString()
	{
		// Shows only the content id and numeric type, so two descriptions with the same pair print
		// identically.
		return "(AveActionDescription contentID:" + getContentID() + " type:" + _type + ")";
	}

	/**
	 * Stored in _statInfo, which the copy constructor carries over.
	 */
	public void setStatTag(String statInfo)
	{
		_statInfo = statInfo;
	}

	public String getStatTag()
	{
		return _statInfo;
	}

	public String getTypeId()
	{
		return _typeId;
	}

	public void setTypeId(final String typeId)
	{
		this._typeId = typeId;
	}

	public int getChannel()
	{
		return _channel;
	}

	/**
	 * Overrides the -1 set by the int constructor.
	 */
	public void setChannel(int channel)
	{
		_channel = channel;
	}

	public String getActionKey()
	{
		return _actionKey;
	}

	public void setActionKey(String actionKey)
	{
		// Carried over by the copy constructor along with the other identifiers.
		this._actionKey = actionKey;
	}
}
