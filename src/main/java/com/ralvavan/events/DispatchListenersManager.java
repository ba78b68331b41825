/*
 * A single shared registry, reached through getInstance, that maps each listener interface to its
 * listeners and runs events over them. Registration and lookup hold the instance lock. Each
 * perform overload first takes a snapshot array of the interface's listeners through getListeners,
 * then calls them with the lock released, so a listener that registers or unregisters during
 * dispatch affects only later events. The typed overloads hand each listener to the event's
 * dispatch method, while the varargs overload finds a fitting interface method by reflection and
 * invokes it on each listener.
 */
package com.ralvavan.events;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps listeners by the interface they registered for, and performs events on the listeners of
 * one interface only. Listeners are called in registration order, in the caller's thread; a
 * listener may add or remove listeners while an event is performed.
 */
public final class DispatchListenersManager
{
    /**
     * Created lazily by the first getInstance call and never replaced afterwards.
     */
    private static DispatchListenersManager sInstance;

    /**
     * A key keeps a list only while the list holds at least one listener, because removeListener
     * drops the key once its list is empty; the map is read and written only under the instance
     * lock.
     */
    private final Map<Class<?>, List<Object>> _listeners = new HashMap<Class<?>, List<Object>>();

    private DispatchListenersManager()
    {
    }

    /**
     * The lock is on the class, so two threads racing on the first call still get a single
     * instance.
     */
    public static synchronized DispatchListenersManager getInstance()
    {
        if (sInstance == null)
        {
            sInstance = new DispatchListenersManager();
        }
        return sInstance;
    }

    /**
     * Registers the listener for the interface; registering it twice for one interface keeps one
     * entry.
     */
    public synchronized void addListener(Class<?> listenerClass, Object listener)
    {
        List<Object> listeners = _listeners.get(listenerClass);
        if (listeners == null)
        {
            listeners = new CopyOnWriteArrayList<Object>();
            _listeners.put(listenerClass, listeners);
        }
        // contains compares by equals, so a different listener object that is equal to a
        // registered one is not added.
        if (!listeners.contains(listener))
        {
            listeners.add(listener);
        }
    }

    public synchronized void removeListener(Class<?> listenerClass, Object listener)
    {
        List<Object> listeners = _listeners.get(listenerClass);
        if (listeners != null)
        {
            // Removal also uses equals, and removing a listener that was never registered changes
            // nothing.
            listeners.remove(listener);
            if (listeners.isEmpty())
            {
                _listeners.remove(listenerClass);
            }
        }
    }

    /**
     * @return the listeners registered for the interface when called (never null)
     */
    private synchronized Object[] getListeners(Class<?> listenerClass)
    {
        List<Object> listeners = _listeners.get(listenerClass);
        // toArray copies the list, so callers iterate a snapshot; with no list an empty array is
        // returned and nothing is dispatched.
        return listeners == null ? new Object[0] : listeners.toArray();
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    public void perform(DispatchEvent event)
    {
        // An exception thrown by a listener leaves this loop, so the listeners after it are not
        // called for this event.
        for (Object listener : getListeners(event.getDispatchToClass()))
        {
            event.dispatch(listener);
        }
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    public void perform(DispatchEvent1 event, Object param1)
    {
        for (Object listener : getListeners(event.getDispatchToClass()))
        {
            event.dispatch(listener, param1);
        }
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    public void perform(DispatchEvent2 event, Object param1, Object param2)
    {
        for (Object listener : getListeners(event.getDispatchToClass()))
        {
            event.dispatch(listener, param1, param2);
        }
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    public void perform(DispatchEvent4 event, Object param1, Object param2, Object param3, Object param4)
    {
        for (Object listener : getListeners(event.getDispatchToClass()))
        {
            event.dispatch(listener, param1, param2, param3, param4);
        }
    }

    /**
     * Calls, on each listener of the interface, the interface method that takes these arguments.
     */
    public void perform(Class<?> listenerClass, Object... args)
    {
        // The method is resolved before any listener is called, so unmatched arguments throw even
        // when no listener is registered.
        Method method = findMethod(listenerClass, args);
        if (method == null)
        {
            throw new IllegalArgumentException("No method of " + listenerClass.getName() + " takes "
                    + args.length + " such arguments");
        }
        for (Object listener : getListeners(listenerClass))
        {
            try
            {
                // invoke unboxes wrapper arguments for primitive parameters, e.g. an Integer
                // passed to an int parameter.
                method.invoke(listener, args);
            }
            catch (IllegalAccessException e)
            {
                throw new IllegalStateException(e);
            }
            catch (InvocationTargetException e)
            {
                // Unwrapping lets callers see the listener's own unchecked exception or error; a
                // checked cause is wrapped in IllegalStateException.
                Throwable cause = e.getCause();
                if (cause instanceof RuntimeException)
                {
                    throw (RuntimeException) cause;
                }
                if (cause instanceof Error)
                {
                    throw (Error) cause;
                }
                throw new IllegalStateException(cause);
            }
        }
    }

    private static Method findMethod(Class<?> listenerClass, Object[] args)
    {
        // The first method whose parameter count and types fit is taken; getMethods gives no fixed
        // order, so when two overloads both fit, which one runs is not pinned down.
        for (Method method : listenerClass.getMethods())
        {
            Class<?>[] types = method.getParameterTypes();
            if (types.length != args.length)
            {
                continue;
            }
            boolean matches = true;
            for (int i = 0; i < types.length && matches; i++)
            {
                // A null argument fits any reference parameter but no primitive one; otherwise no
                // widening applies, so an Integer argument fits int but not long.
                matches = args[i] == null ? !types[i].isPrimitive() : wrap(types[i]).isInstance(args[i]);
            }
            if (matches)
            {
                return method;
            }
        }
        return null;
    }

    private static Class<?> wrap(Class<?> type)
    {
        if (!type.isPrimitive())
        {
            return type;
        }
        if (type == int.class) return Integer.class;
        if (type == boolean.class) return Boolean.class;
        if (type == float.class) return Float.class;
        if (type == long.class) return Long.class;
        if (type == double.class) return Double.class;
        if (type == short.class) return Short.class;
        if (type == byte.class) return Byte.class;
        // Parameter types are never void, so the only primitive left here is char.
        return Character.class;
    }
}
