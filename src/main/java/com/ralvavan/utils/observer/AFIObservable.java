package com.ralvavan.utils.observer;

/**
 * A model that tells its observers when it changes.
 */
public interface AFIObservable
{
    /**
     * Observers added here are the ones notifyObservers tells.
     */
    void addObserver(AFIObserver observer);

    void removeObserver(AFIObserver observer);

    void notifyObservers();
}
