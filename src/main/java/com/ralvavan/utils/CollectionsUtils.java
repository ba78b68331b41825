package com.ralvavan.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Collection helpers, and typed reads from the maps that parsed JSON gives (where numbers may be
 * Doubles or text).
 */
public final class CollectionsUtils
{
    /**
     * A test on one element.
     */
    public interface Predicate<T>
    {
        boolean apply(T element);
    }

    private CollectionsUtils()
    {
    }

    /**
     * @return a list of the collection's elements, empty for null
     */
    public static <T> List<T> collectionToList(Collection<T> collection)
    {
        // The result is always a new list, so changing it leaves the collection as it was.
        return collection != null ? new ArrayList<T>(collection) : new ArrayList<T>();
    }

    /**
     * @return the elements of source that excluded does not contain (by equals)
     */
    public static <T> Collection<T> exclude(Collection<T> source, Collection<T> excluded)
    {
        List<T> result = new ArrayList<T>();
        for (T element : source)
        {
            // Order and duplicates of source are kept. Each lookup costs whatever contains costs
            // for the excluded collection's type.
            if (!excluded.contains(element))
            {
                result.add(element);
            }
        }
        return result;
    }

    /**
     * @return the first element that the predicate accepts, or null
     */
    public static <T> T find(Collection<T> collection, Predicate<T> predicate)
    {
        // A null collection gives null, the same as no match, so callers cannot tell the two
        // apart.
        if (collection != null)
        {
            for (T element : collection)
            {
                if (predicate.apply(element))
                {
                    return element;
                }
            }
        }
        return null;
    }

    /**
     * Any non-null value is turned into text. A number parsed from JSON is a Double, so 3 becomes
     * "3.0".
     */
    public static String optStringFromMap(Map<String, ?> map, String key, String defaultValue)
    {
        Object value = map != null ? map.get(key) : null;
        return value != null ? value.toString() : defaultValue;
    }

    /**
     * Only a Boolean or text counts. Text other than "true", in any case, gives false rather than
     * the default.
     */
    public static boolean optBooleanFromMap(Map<String, ?> map, String key, boolean defaultValue)
    {
        Object value = map != null ? map.get(key) : null;
        if (value instanceof Boolean)
        {
            return (Boolean) value;
        }
        if (value instanceof String)
        {
            return Boolean.parseBoolean((String) value);
        }
        return defaultValue;
    }

    public static int optIntFromMap(Map<String, ?> map, String key, int defaultValue)
    {
        Object value = map != null ? map.get(key) : null;
        if (value instanceof Number)
        {
            // A Double is cut toward zero, so 2.9 gives 2. Beyond the int range it is clamped to
            // the int limits.
            return ((Number) value).intValue();
        }
        if (value instanceof String)
        {
            try
            {
                // Text goes through double, so "4.0" and "4e2" parse too, and "4.7" gives 4.
                return (int) Double.parseDouble((String) value);
            }
            catch (NumberFormatException e)
            {
                return defaultValue;
            }
        }
        return defaultValue;
    }

    public static long optLongFromMap(Map<String, ?> map, String key, long defaultValue)
    {
        Object value = map != null ? map.get(key) : null;
        if (value instanceof Number)
        {
            return ((Number) value).longValue();
        }
        if (value instanceof String)
        {
            try
            {
                // This reads text the same way as optIntFromMap and cuts the value toward zero.
                return (long) Double.parseDouble((String) value);
            }
            catch (NumberFormatException e)
            {
                return defaultValue;
            }
        }
        return defaultValue;
    }

    /**
     * @return the list under the key with each element as text, or defaultValue when it is no list
     */
    public static List<String> optStringListFromMap(Map<String, ?> map, String key, List<String> defaultValue)
    {
        Object value = map != null ? map.get(key) : null;
        // A null or non-collection value gives defaultValue itself. A collection always gives a
        // new list, with null elements left out.
        if (!(value instanceof Collection))
        {
            return defaultValue;
        }
        List<String> result = new ArrayList<String>();
        for (Object element : (Collection<?>) value)
        {
            if (element != null)
            {
                result.add(element.toString());
            }
        }
        return result;
    }

    /**
     * @return the maps of the list under the key, or defaultValue when it is no list
     */
    @SuppressWarnings("unchecked")
    public static List<HashMap<String, Object>> optHashMapListFromMap(Map<String, ?> map, String key,
            List<HashMap<String, Object>> defaultValue)
    {
        Object value = map != null ? map.get(key) : null;
        if (!(value instanceof Collection))
        {
            return defaultValue;
        }
        List<HashMap<String, Object>> result = new ArrayList<HashMap<String, Object>>();
        for (Object element : (Collection<?>) value)
        {
            if (element instanceof Map)
            {
                // Each map is copied, so changing the result leaves the parsed data as it is.
                // Elements that are not maps are skipped.
                result.add(new HashMap<String, Object>((Map<String, Object>) element));
            }
        }
        return result;
    }
}
