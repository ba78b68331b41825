package com.ralvavan.utils;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonParseException;

/**
 * Walks down a JSON tree without checks at each step: a step that finds nothing leads to an
 * explorer on nothing, whose reads give their defaults.
 */
public class JsonExplorer
{
    /**
     * Null stands for nothing. Every step and read below checks it first, so chains never throw.
     */
    private final JsonElement _current;

    public JsonExplorer(JsonElement element)
    {
        this._current = element;
    }

    /**
     * @param json JSON text; null or text that does not parse gives an explorer on nothing
     */
    public JsonExplorer(String json)
    {
        this(parse(json));
    }

    private static JsonElement parse(String json)
    {
        if (json == null)
        {
            return null;
        }
        try
        {
            // Malformed text throws and is caught below. A JSON null literal gives JsonNull, which
            // is not null but fails every type test below.
            return JsonParser.parseString(json);
        }
        catch (JsonParseException e)
        {
            return null;
        }
    }

    /**
     * @return an explorer on the element at the index of the current array
     */
    public JsonExplorer find(int index)
    {
        // Indexes out of range, negative ones included, lead to an explorer on nothing instead of
        // throwing.
        if (this._current != null && this._current.isJsonArray() && index >= 0
                && index < this._current.getAsJsonArray().size())
        {
            return new JsonExplorer(this._current.getAsJsonArray().get(index));
        }
        return new JsonExplorer((JsonElement) null);
    }

    /**
     * @return an explorer on the member of the current object, when it is an array
     */
    public JsonExplorer findArray(String key)
    {
        if (this._current != null && this._current.isJsonObject())
        {
            JsonElement member = this._current.getAsJsonObject().get(key);
            // A member that exists but is not an array is treated as missing.
            if (member != null && member.isJsonArray())
            {
                return new JsonExplorer(member);
            }
        }
        return new JsonExplorer((JsonElement) null);
    }

    /**
     * @return the member of the current object as text, or the default when it is missing or not
     *         a primitive
     */
    public String optString(String key, String defaultValue)
    {
        if (this._current != null && this._current.isJsonObject())
        {
            JsonElement member = this._current.getAsJsonObject().get(key);
            if (member != null && member.isJsonPrimitive())
            {
                // Numbers and booleans come back as their text, such as "12" or "true". A JSON
                // null member is not a primitive, so it gives the default.
                return member.getAsString();
            }
        }
        return defaultValue;
    }

    /**
     * This is null when the path led nowhere.
     */
    public JsonElement getCurrentJsonElement()
    {
        return this._current;
    }
}
