package com.ralvavan.dp.reader.model.actions;

/**
 * Opens a web page (or a mail link): in the device browser when extern, else also in the reader.
 */
public class AveActionGoToWeb extends AveActionDescription
{
	private static final long	serialVersionUID	= 1L;

	private String	_url;
	/**
	 * False by default, so links open in the reader unless marked extern.
	 */
	private boolean	_externMode;

	public AveActionGoToWeb()
	{
		super(ACTION_TYPE_GOTOWEB);
	}

	public String getUrl()
	{
		return _url;
	}

	public void setUrl(String url)
	{
		_url = url;
	}

	public boolean isExternMode()
	{
		return _externMode;
	}

	public void setExternMode(boolean externMode)
	{
		_externMode = externMode;
	}
}
