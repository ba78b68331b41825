package com.ralvavan.dp.reader.model.actions;

/**
 * Shows an overlay full screen; not implemented by the engine.
 */
public class AveActionShowOverlayFullScreen extends AveActionDescription
{
	private static final long	serialVersionUID	= 1L;

	public AveActionShowOverlayFullScreen()
	{
		super(ACTION_TYPE_SHOWOVERLAYFULLSCREEN);
	}
}
