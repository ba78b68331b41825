package com.ralvavan.dp.reader.storage;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Values kept for the open document, by group and key, as strings; they are read from and written
 * to the document's user data folder (&lt;document&gt;/.userdata/values.json).
 */
public final class StorageManager {

    private static final String FOLDER = ".userdata";

    private static final String FILE = "values.json";

    /**
     * The TypeToken keeps the nested type, so Gson reads maps of strings rather than untyped
     * objects.
     */
    private static final Type VALUES_TYPE = new TypeToken<HashMap<String, HashMap<String, String>>>() {
    }.getType();

    private static StorageManager instance;

    private String documentPath;

    private final Map<String, Map<String, String>> values = new HashMap<String, Map<String, String>>();

    private StorageManager() {
    }

    public static synchronized StorageManager getInstance() {
        if (instance == null) {
            instance = new StorageManager();
        }
        return instance;
    }

    /**
     * Writes the values of the open document and forgets them.
     */
    public static synchronized void releaseInstance() {
        if (instance != null) {
            // Saved before the instance is dropped, so changes made to maps from getValues reach
            // the file.
            instance.save();
            instance = null;
        }
    }

    /**
     * Opens the values of a document; the values of the previous one are written first.
     */
    public synchronized void setDocumentPath(String documentPath) {
        // Null is ignored. The same path does not reload, so values in memory are kept.
        if (documentPath == null || documentPath.equals(this.documentPath)) {
            return;
        }
        // Saved while documentPath still names the previous document, so its values go to its own
        // folder.
        this.save();
        this.values.clear();
        this.documentPath = documentPath;
        this.load();
    }

    /**
     * The document's user data folder, made when missing; null while no document is open.
     */
    public synchronized String getRootDirectory() {
        if (this.documentPath == null) {
            return null;
        }
        File folder = new File(this.documentPath, FOLDER);
        // The path is returned whether or not the folder could be made. Every save calls this and
        // so creates the folder.
        folder.mkdirs();
        return folder.getAbsolutePath();
    }

    /**
     * Where elements write their files (recordings, drawings).
     */
    public String getStoragePath() {
        // Not synchronized itself, but it only calls the synchronized getRootDirectory.
        return this.getRootDirectory();
    }

    /**
     * The values of a group, or null; changes made to the map are written with the next write.
     */
    public synchronized Map<String, String> getValues(String group) {
        // Returns the map held here, so a caller's changes take effect in memory at once.
        return this.values.get(group);
    }

    /**
     * Keeps the values of a group and writes them.
     */
    public synchronized void putValues(String group, Map<String, String> groupValues) {
        this.values.put(group, groupValues);
        // Every put writes all groups of the document.
        this.save();
    }

    /**
     * A value read as the type of the default (Boolean, Integer, Long, Float, Double or String);
     * the default when missing or unreadable.
     */
    @SuppressWarnings("unchecked")
    public synchronized <T> T getValue(String group, String key, T defaultValue) {
        Map<String, String> groupValues = this.values.get(group);
        String value = groupValues == null ? null : groupValues.get(key);
        if (value == null) {
            return defaultValue;
        }
        try {
            // Boolean.valueOf never throws: anything but "true", in any case, reads as false. For
            // example, "yes" gives false.
            if (defaultValue instanceof Boolean) {
                return (T) Boolean.valueOf(value);
            } else if (defaultValue instanceof Integer) {
                // A value such as "3.5" read as an Integer throws and gives the default.
                return (T) Integer.valueOf(value);
            } else if (defaultValue instanceof Long) {
                return (T) Long.valueOf(value);
            } else if (defaultValue instanceof Float) {
                return (T) Float.valueOf(value);
            } else if (defaultValue instanceof Double) {
                return (T) Double.valueOf(value);
            }
            // With any other default, including null, the stored string is returned as it is.
            return (T) value;
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * Writes all values of the open document.
     */
    public synchronized void save() {
        String root = this.getRootDirectory();
        if (root == null) {
            return;
        }
        Writer writer = null;
        try {
            // Each save replaces the whole file with all groups.
            writer = new OutputStreamWriter(new FileOutputStream(new File(root, FILE)), StandardCharsets.UTF_8);
            new Gson().toJson(this.values, writer);
        } catch (IOException e) {
            // The values stay in memory for the next write.
        } finally {
            closeQuietly(writer);
        }
    }

    private void load() {
        File file = new File(new File(this.documentPath, FOLDER), FILE);
        // Without a file, the document starts with no saved values.
        if (!file.isFile()) {
            return;
        }
        Reader reader = null;
        try {
            reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8);
            Map<String, Map<String, String>> read = new Gson().fromJson(reader, VALUES_TYPE);
            if (read != null) {
                // Added to a map cleared just before, so nothing from the previous document mixes
                // in.
                this.values.putAll(read);
            }
        } catch (IOException | RuntimeException e) {
            // An unreadable file leaves the document without saved values.
        } finally {
            closeQuietly(reader);
        }
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // nothing to do
            }
        }
    }
}
