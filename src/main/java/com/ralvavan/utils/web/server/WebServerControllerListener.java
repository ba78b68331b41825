package com.ralvavan.utils.web.server;

/**
 * Given by the calling app (ReaderSettings) to hear what the reader's local web servers receive;
 * each kind of server has its own sub-interface.
 */
public interface WebServerControllerListener {
}
