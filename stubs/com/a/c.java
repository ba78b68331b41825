/*
 * Stand-in for the parameters object of the tag-based stats SDK that the code calls under the
 * shortened name com.a.c (the SDK is not served here): the fields of one hit, by key. A setter
 * whose meaning the calls do not show keeps its value under its own letter.
 */
package com.a;

import java.util.LinkedHashMap;

public class c extends LinkedHashMap<String, String> {

    private static final long serialVersionUID = 1L;

    /** Keys of custom parameters. */
    public enum a_2 {
        K, Q
    }

    /** Types of a click. */
    public enum b {
        action, download
    }

    /** The page (screen) name. */
    public c e(String page) {
        put("p", page);
        return this;
    }

    /** A click on name, of the type. */
    public c a(String chapter, String name, b type) {
        put("clic", type.name());
        put("p", chapter == null || chapter.length() == 0 ? name : chapter + "::" + name);
        return this;
    }

    public c b(String value) {
        put("b", value);
        return this;
    }

    public c c(String value) {
        put("c", value);
        return this;
    }

    public c d(String value) {
        put("d", value);
        return this;
    }

    public c f(String value) {
        put("f", value);
        return this;
    }

    public String put(a_2 key, String value) {
        return put(key.name(), value);
    }
}
