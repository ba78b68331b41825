package com.ralvavan.dp.reader.model.actions;

/**
 * Shows the target content in a popup. A popup of type 0 is not opened again while one shows.
 */
public class AveActionShowPopup extends AveActionDescription
{
	private static final long	serialVersionUID	= 1L;

	/**
	 * Defaults to 0, the type that is not opened twice.
	 */
	private int	_popupType;

	public AveActionShowPopup()
	{
		super(ACTION_TYPE_SHOWPOPUP);
	}

	public int getPopupType()
	{
		return _popupType;
	}

	public void setPopupType(int popupType)
	{
		_popupType = popupType;
	}
}
