/*
 * Stand-in for Google Analytics' HitBuilders, under the shortened names the code calls: each
 * builder collects hit fields and builds them into the map a tracker sends.
 */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public final class b {

    private b() {
    }

    /** Collects the fields of a hit of one type. */
    static class Builder {
        final Map<String, String> fields = new HashMap<String, String>();

        Builder(String hitType) {
            fields.put("&t", hitType);
        }
    }

    /** Event hit: category, action, label. */
    public static class a_2 extends Builder {
        public a_2() {
            super("event");
        }

        public a_2 a(String category) {
            fields.put("&ec", category);
            return this;
        }

        public a_2 b(String action) {
            fields.put("&ea", action);
            return this;
        }

        public a_2 c(String label) {
            fields.put("&el", label);
            return this;
        }

        public a_2 a(String key, String value) {
            fields.put(key, value);
            return this;
        }

        public Map<String, String> a() {
            return new HashMap<String, String>(fields);
        }
    }

    /** Item hit of a transaction. */
    public static class c extends Builder {
        public c() {
            super("item");
        }

        public c a(String key, String value) {
            fields.put(key, value);
            return this;
        }

        public Map<String, String> a() {
            return new HashMap<String, String>(fields);
        }
    }

    /** Screen view hit. */
    public static class d extends Builder {
        public d() {
            super("screenview");
        }

        public Map<String, String> a() {
            return new HashMap<String, String>(fields);
        }
    }

    /** Transaction hit. */
    public static class e extends Builder {
        public e() {
            super("transaction");
        }

        public e a(String key, String value) {
            fields.put(key, value);
            return this;
        }

        public Map<String, String> a() {
            return new HashMap<String, String>(fields);
        }
    }
}
