package com.ralvavan.dp.reader.model;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.Serializable;

/**
 * Load state of a layout element, with listeners told of each property change (property names are
 * the subclasses' Properties values).
 */
public class Status implements Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * Only stored here: setState fires no change of its own.
	 */
	public enum LoadState
	{
		None, Loading, Loaded
	}

	/**
	 * Built on first use by support(), because deserialization leaves transient fields null.
	 */
	private transient PropertyChangeSupport _changeSupport;

	private LoadState _state = LoadState.None;

	private long _memorySize;

	public LoadState getState()
	{
		return _state;
	}

	/**
	 * No listener is told. Subclasses that need notice call firePropertyChange themselves.
	 */
	public void setState(LoadState state)
	{
		_state = state;
	}

	public long getMemorySize()
	{
		return _memorySize;
	}

	public void setMemorySize(long memorySize)
	{
		_memorySize = memorySize;
	}

	public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener)
	{
		support().addPropertyChangeListener(propertyName, listener);
	}

	public void removePropertyChangeListener(String propertyName, PropertyChangeListener listener)
	{
		support().removePropertyChangeListener(propertyName, listener);
	}

	public void removePropertyChangeListener(PropertyChangeListener listener)
	{
		support().removePropertyChangeListener(listener);
	}

	/**
	 * PropertyChangeSupport does not fire when old and new values are equal and not null.
	 */
	protected void firePropertyChange(String propertyName, Object oldValue, Object newValue)
	{
		support().firePropertyChange(propertyName, oldValue, newValue);
	}

	/** The support is transient: a deserialized status starts with no listeners. */
	private PropertyChangeSupport support()
	{
		if (_changeSupport == null)
			_changeSupport = new PropertyChangeSupport(this);
		return _changeSupport;
	}
}
