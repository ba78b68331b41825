package com.ralvavan.dp.reader.layoutelements;

/**
 * Element side of a generic action: the element runs it (often through a task), then gets the
 * task's results.
 *
 * @param <T> the type of one result of the task
 */
public interface ActionListener<T> extends GenActionHandler, ActionResultListener<T> {
}
