package com.ralvavan.dp.reader.model.actions;

/**
 * Brings a sublayout to the page holding the named marker.
 */
public class AveActionGoToMarker extends AveActionDescription
{
	private static final long	serialVersionUID	= 1L;

	/**
	 * Id of the marker; the sublayout moved is the action's target.
	 */
	private String	_markerId;

	public AveActionGoToMarker()
	{
		super(SPECIAL_ACTION_TYPE_GOTO_MARKER);
	}

	public String getMarkerId()
	{
		return _markerId;
	}

	public void setMarkerId(String markerId)
	{
		_markerId = markerId;
	}
}
