package com.ralvavan.dp.reader.engine;

/**
 * Listener for requests to quit readers.
 */
public interface QuitRequestListener {

	/**
	 * Callback when all the readers are requested to quit.
	 */
	public void onQuitAllReadersRequest();
	
	/**
	 * Callback when the current reader requested to quit.
	 */
	public void onQuitCurrentReaderRequest();
	
	/**
	 * Callback when the nested reader requested to quit.
	 */
	public void onQuitNestedReadersRequest();
}
