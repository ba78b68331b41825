package com.ralvavan.utils.observer;

/**
 * Told by an {@link AFIObservable} that it changed.
 */
public interface AFIObserver
{
    /**
     * The model comes as Object; the observer casts it to the type it expects.
     */
    void updateModel(Object model);
}
