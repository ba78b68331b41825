package com.ralvavan.dp.reader.model;

/**
 * Status of a PDF page background, with the load state of its preview image.
 */
public class LEBackgroundPDFStatus extends Status
{
	private static final long serialVersionUID = 1L;

	public enum Properties
	{
		PREVIEW_STATE
	}

	private LoadState _previewState = LoadState.None;

	public LoadState getPreviewState()
	{
		return _previewState;
	}

	public void setPreviewState(LoadState previewState)
	{
		LoadState old = _previewState;
		_previewState = previewState;
		// Listeners receive the constant's name, "PREVIEW_STATE", so renaming the constant changes
		// the property they hear.
		firePropertyChange(Properties.PREVIEW_STATE.toString(), old, previewState);
	}
}
