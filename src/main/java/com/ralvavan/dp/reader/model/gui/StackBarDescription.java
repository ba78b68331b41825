package com.ralvavan.dp.reader.model.gui;

/**
 * A browse bar shown as a stack of pages; the reader's bars controller shows no spread bar for it.
 */
public class StackBarDescription extends BrowseBarDescription
{
}
