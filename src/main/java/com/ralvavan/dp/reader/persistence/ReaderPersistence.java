/*
 * Keeps the drawings made over layout elements of the open document. saveOverlayImage writes a PNG
 * into the LEDraw folder under the user data folder. It then records the index and path in a JSON
 * object, stored as one string under DRAWS in the GROUP values, and getOverlays reads that record
 * back. The store map does not hold entries itself: its get and put go straight to StorageManager,
 * and each put writes the values file. Both public methods synchronize on the single instance, so
 * their reads and rewrites of the JSON do not interleave.
 */
package com.ralvavan.dp.reader.persistence;

import android.graphics.Bitmap;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralvavan.dp.reader.storage.StorageManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * The drawings saved for the open document: images in its user data folder, listed under "Draws"
 * (a JSON object of element id to [{index, path}]) in the document's values.
 */
public final class ReaderPersistence {

    private static final String GROUP = "com.ralvavan.dp.reader.persistance.ReaderPersistance";

    private static final String DRAWS = "Draws";

    private static final ReaderPersistence INSTANCE = new ReaderPersistence();

    /**
     * The document's values by group, read and written through the {@link StorageManager}.
     */
    @SuppressWarnings("serial")
    public final Map<String, Map<String, String>> store = new HashMap<String, Map<String, String>>() {
        // Returns StorageManager's map for the group, or null when it has none; the HashMap's own
        // table is never read, and a non-String key fails the cast.
        @Override
        public Map<String, String> get(Object group) {
            return StorageManager.getInstance().getValues((String) group);
        }

        @Override
        public Map<String, String> put(String group, Map<String, String> values) {
            // Fetches the old map before replacing it, so the result keeps the Map.put contract of
            // returning the previous value.
            Map<String, String> previous = this.get(group);
            StorageManager.getInstance().putValues(group, values);
            return previous;
        }
    };

    private ReaderPersistence() {
    }

    public static ReaderPersistence getInstance() {
        return INSTANCE;
    }

    /**
     * The saved drawing images of an element, by overlay index.
     */
    public synchronized Map<Integer, String> getOverlays(String layoutElementId) {
        Map<Integer, String> overlays = new HashMap<Integer, String>();
        // readDraws gives an empty object when nothing is stored, so an element without drawings
        // yields null here and an empty map is returned.
        JsonArray entries = this.readDraws().getAsJsonArray(layoutElementId);
        if (entries != null) {
            for (JsonElement entry : entries) {
                JsonObject object = entry.getAsJsonObject();
                overlays.put(object.get("index").getAsInt(), object.get("path").getAsString());
            }
        }
        return overlays;
    }

    /**
     * Writes a drawing image and lists it for the element, replacing the one at the same index.
     *
     * @return The image's path, or null when it could not be written.
     */
    public synchronized String saveOverlayImage(String layoutElementId, int index, Bitmap bitmap) {
        String root = StorageManager.getInstance().getRootDirectory();
        // Null while no document is open; nothing is written or listed.
        if (root == null) {
            return null;
        }
        File folder = new File(root, "LEDraw");
        folder.mkdirs();
        // One file per element and index, e.g. element "le1" at index 2 gives le1_2.png, so a new
        // drawing overwrites the old file.
        File file = new File(folder, layoutElementId + "_" + index + ".png");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            // The file could not be opened, so the listing is left unchanged.
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    // nothing to do
                }
            }
        }

        JsonObject draws = this.readDraws();
        JsonArray entries = draws.getAsJsonArray(layoutElementId);
        if (entries == null) {
            entries = new JsonArray();
            draws.add(layoutElementId, entries);
        }
        // Walks backwards so that removing an entry does not shift the next one to be checked.
        for (int i = entries.size() - 1; i >= 0; i--) {
            if (entries.get(i).getAsJsonObject().get("index").getAsInt() == index) {
                entries.remove(i);
            }
        }
        JsonObject entry = new JsonObject();
        entry.addProperty("index", index);
        entry.addProperty("path", file.getAbsolutePath());
        entries.add(entry);

        // The group may not exist yet on the first save, so a fresh map is made.
        Map<String, String> values = this.store.get(GROUP);
        if (values == null) {
            values = new HashMap<String, String>();
        }
        values.put(DRAWS, draws.toString());
        // Goes through StorageManager.putValues, which also writes the values file.
        this.store.put(GROUP, values);
        return file.getAbsolutePath();
    }

    private JsonObject readDraws() {
        Map<String, String> values = this.store.get(GROUP);
        String draws = values == null ? null : values.get(DRAWS);
        if (draws == null || draws.isEmpty()) {
            return new JsonObject();
        }
        try {
            return JsonParser.parseString(draws).getAsJsonObject();
        } catch (RuntimeException e) {
            return new JsonObject();
        }
    }
}
