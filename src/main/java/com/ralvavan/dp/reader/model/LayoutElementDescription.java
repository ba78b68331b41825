package com.ralvavan.dp.reader.model;

import android.graphics.Color;

import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.model.layoutelements.states.LayoutElementState;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * What every layout element of a page is built from: its id, its frame relative to the page (0 to
 * 1 on both axes) with the size of the page it was laid out on, its groups, flags, animation and
 * status, and its actions by trigger. LayoutElementRegistry creates the element from the concrete
 * description class.
 */
public class LayoutElementDescription implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String _id;
	private String _typeID;
	private int _backgroundColor = Color.TRANSPARENT;
	/**
	 * An EnumMap does not allow null trigger keys and iterates triggers in declaration order.
	 */
	private Map<AveActionDescription.TriggerType, List<AveActionDescription>> _aveActions = new EnumMap<AveActionDescription.TriggerType, List<AveActionDescription>>(
			AveActionDescription.TriggerType.class);
	private Constants.Rect _relativeFrame = new Constants.Rect();
	private Constants.Size _originalPageSize = new Constants.Size();
	private List<String> _groupsIDs = new ArrayList<String>();
	private boolean _hidden;
	private boolean _persistent;
	private boolean _userInteractionEnable = true;
	private boolean _versionManaged = true;
	private AnimationDescription _animationDescription;
	/**
	 * This is serialized with the description, but the copy constructor does not take it over.
	 */
	private LayoutElementState _injectedState;

	/** Subclasses with a status of their own (LEBackgroundPDFDescription) replace it. */
	protected Status _status = new Status();

	/**
	 * Not serialized: both fields are null after deserialization until they are set again.
	 */
	private transient Page _parentPage;
	private transient ReaderSettings _readerSettings;

	public LayoutElementDescription()
	{
		super();
	}

	/**
	 * Copy constructor: the frame, size, groups, animation and page are shared, the status is new.
	 */
	public LayoutElementDescription(LayoutElementDescription description)
	{
		// Neither the status nor the injected state is copied.
		this();
		_id = description._id;
		_typeID = description._typeID;
		_backgroundColor = description._backgroundColor;
		// The map is copied but its lists are shared, so adding actions to a trigger the original
		// already has changes both descriptions.
		_aveActions.putAll(description._aveActions);
		// These are the same Rect, Size and list objects, so changing one description's frame or
		// groups changes the other's.
		_relativeFrame = description._relativeFrame;
		_originalPageSize = description._originalPageSize;
		_groupsIDs = description._groupsIDs;
		_hidden = description._hidden;
		_persistent = description._persistent;
		_userInteractionEnable = description._userInteractionEnable;
		_versionManaged = description._versionManaged;
		_animationDescription = description._animationDescription;
		_parentPage = description._parentPage;
		_readerSettings = description._readerSettings;
	}

	public String getID()
	{
		return _id;
	}

	public void setID(String id)
	{
		_id = id;
	}

	/** The kind of content, for elements that several kinds share (a web view's quiz). */
	public String getTypeID()
	{
		return _typeID;
	}

	public void setTypeID(String typeID)
	{
		_typeID = typeID;
	}

	public int getBackgroundColor()
	{
		return _backgroundColor;
	}

	public void setBackgroundColor(int backgroundColor)
	{
		_backgroundColor = backgroundColor;
	}

	/**
	 * The actions run on the given trigger; an empty list when there are none.
	 */
	public List<AveActionDescription> getAveActions(AveActionDescription.TriggerType triggerType)
	{
		List<AveActionDescription> actions = _aveActions.get(triggerType);
		// A missing trigger gives a fresh list on every call, and adding to that list stores
		// nothing.
		return (actions != null) ? actions : new ArrayList<AveActionDescription>();
	}

	/**
	 * Adds actions run on the trigger of the given name (an AveActionDescription.TriggerType, any
	 * case); a name that is no trigger is ignored (subclasses with lists of their own handle
	 * theirs first).
	 */
	public void addAveActionsList(String trigger, List<AveActionDescription> actions)
	{
		for (AveActionDescription.TriggerType triggerType : AveActionDescription.TriggerType.values())
		{
			// Each trigger whose name matches gets the actions. When no name matches, nothing
			// happens.
			if (triggerType.name().equalsIgnoreCase(trigger))
			{
				List<AveActionDescription> list = _aveActions.get(triggerType);
				if (list == null)
					_aveActions.put(triggerType, new ArrayList<AveActionDescription>(actions));
				else
					list.addAll(actions);
			}
		}
	}

	public Constants.Rect getRelativeFrame()
	{
		return _relativeFrame;
	}

	public Constants.Size getOriginalPageSize()
	{
		return _originalPageSize;
	}

	/**
	 * Sets the frame relative to the page and the size of the page it is relative to.
	 */
	public void setRelativeFrame(Constants.Rect relativeFrame, Constants.Size originalPageSize)
	{
		// Both are kept by reference, not copied.
		_relativeFrame = relativeFrame;
		_originalPageSize = originalPageSize;
	}

	public List<String> getGroupsIDs()
	{
		// This is the live list, so changes to it change the description.
		return _groupsIDs;
	}

	public boolean isHidden()
	{
		return _hidden;
	}

	public void setHidden(boolean hidden)
	{
		_hidden = hidden;
	}

	public boolean isPersistent()
	{
		return _persistent;
	}

	public void setPersistent(boolean persistent)
	{
		_persistent = persistent;
	}

	public boolean isUserInteractionEnable()
	{
		return _userInteractionEnable;
	}

	public void setUserInteractionEnable(boolean userInteractionEnable)
	{
		_userInteractionEnable = userInteractionEnable;
	}

	/**
	 * False for an element of a newer document version than this reader knows: it is then shown
	 * as a default element.
	 */
	public boolean isVersionManaged()
	{
		return _versionManaged;
	}

	public void setVersionManaged(boolean versionManaged)
	{
		_versionManaged = versionManaged;
	}

	public int getChannel()
	{
		// This level has no channel: it returns -1, and setChannel discards its argument.
		return -1;
	}

	public void setChannel(int channel)
	{
	}

	public AnimationDescription getAnimationDescription()
	{
		return _animationDescription;
	}

	public void setAnimationDescription(AnimationDescription animationDescription)
	{
		_animationDescription = animationDescription;
	}

	public Status getStatus()
	{
		return _status;
	}

	/**
	 * A state that the next element built from this description restores once loaded.
	 */
	public void injectState(LayoutElementState state)
	{
		// The last injected state wins, and nothing here clears it.
		_injectedState = state;
	}

	public LayoutElementState getInjectedState()
	{
		return _injectedState;
	}

	public Page getParentPage()
	{
		return _parentPage;
	}

	public void setParentPage(Page parentPage)
	{
		_parentPage = parentPage;
	}

	public ReaderSettings getReaderSettings()
	{
		return _readerSettings;
	}

	public void setReaderSettings(ReaderSettings readerSettings)
	{
		_readerSettings = readerSettings;
	}
}
