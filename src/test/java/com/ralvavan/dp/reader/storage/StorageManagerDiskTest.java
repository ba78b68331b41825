package com.ralvavan.dp.reader.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.util.HashMap;
import java.util.Map;

public class StorageManagerDiskTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void valuesComeBackTypedForTheSameDocumentOnly() throws Exception {
        String first = this.folder.newFolder("first").getPath();
        String second = this.folder.newFolder("second").getPath();

        StorageManager storage = StorageManager.getInstance();
        storage.setDocumentPath(first);
        Map<String, String> group = new HashMap<String, String>();
        storage.putValues("AFGroupID_g", group);
        // changed after it was handed over: written when the document is released
        group.put("hidden", "true");
        group.put("index", "3");
        StorageManager.releaseInstance();

        storage = StorageManager.getInstance();
        storage.setDocumentPath(second);
        assertNull(storage.getValues("AFGroupID_g"));
        storage.setDocumentPath(first);
        assertEquals(Boolean.TRUE, storage.getValue("AFGroupID_g", "hidden", Boolean.FALSE));
        assertEquals(Integer.valueOf(3), storage.getValue("AFGroupID_g", "index", Integer.valueOf(0)));
        assertEquals("x", storage.getValue("AFGroupID_g", "missing", "x"));
        StorageManager.releaseInstance();
    }
}
