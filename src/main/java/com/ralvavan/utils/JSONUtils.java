package com.ralvavan.utils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Reads JSON text into plain collections.
 */
public final class JSONUtils
{
    private JSONUtils()
    {
    }

    /**
     * @return the JSON object as a map (numbers as Doubles), empty when the text is no JSON object
     */
    public static HashMap<String, Object> dictionaryWithJSONString(String json)
    {
        try
        {
            // Numbers come back as Doubles, so 5 reads as 5.0. The CollectionsUtils readers accept
            // that form.
            HashMap<String, Object> map = new Gson().fromJson(json, new TypeToken<HashMap<String, Object>>()
            {
            }.getType());
            // Gson gives null for null or empty text, so the empty map covers that case too.
            return map != null ? map : new HashMap<String, Object>();
        }
        catch (JsonSyntaxException e)
        {
            return new HashMap<String, Object>();
        }
    }

    /**
     * @return the elements of the JSON array as text, empty when the text is no JSON array
     */
    public static List<String> createListFromJsonArray(String json)
    {
        try
        {
            // A nested object in the array fails to parse, which gives an empty list.
            List<String> list = new Gson().fromJson(json, new TypeToken<ArrayList<String>>()
            {
            }.getType());
            return list != null ? list : new ArrayList<String>();
        }
        catch (JsonSyntaxException e)
        {
            return new ArrayList<String>();
        }
    }
}
