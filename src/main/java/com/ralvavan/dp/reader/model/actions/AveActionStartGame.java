package com.ralvavan.dp.reader.model.actions;

/**
 * Starts the target: a media plays, a web view gets the action XML in its JavaScript.
 */
public class AveActionStartGame extends AveActionDescription implements IAveActionXML
{
	private static final long	serialVersionUID	= 1L;

	/**
	 * Null until set; getXML returns it as is for IAveActionXML.
	 */
	private String	_xml;

	public AveActionStartGame()
	{
		super(ACTION_TYPE_START);
	}

	public String getXML()
	{
		return _xml;
	}

	public void setXML(String xml)
	{
		_xml = xml;
	}
}
