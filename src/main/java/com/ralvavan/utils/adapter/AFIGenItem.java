package com.ralvavan.utils.adapter;

/**
 * A view that an {@link AFGenAdapter} creates and fills with the model of its row.
 */
public interface AFIGenItem
{
    /**
     * This is called for each row shown, including on recycled views, with that row's model.
     */
    void updateModel(Object model);
}
