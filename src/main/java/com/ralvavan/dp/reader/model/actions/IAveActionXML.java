package com.ralvavan.dp.reader.model.actions;

/**
 * An action that carries XML for its target to run.
 */
public interface IAveActionXML
{
	/**
	 * AveActionStartGame returns null here until its XML is set.
	 */
	public String getXML();
}
