package com.ralvavan.dp.kioskkit;

/**
 * After an update of a Source row that keeps the same "zave_version" and leaves the url empty,
 * this Trigger restores the previous hash, hash_ubih, url, file_size and zave_parts_json values.
 */
class KeepSourceOldValuesTrigger extends Trigger {

    private String triggerName = "keepSourceHashValuesTrigger";

    @Override
    public String getTriggerCreate() {
        String query = "CREATE TRIGGER " + triggerName + " ";
        query += "    AFTER UPDATE ";
        query += "    ON Source ";
        query += "    FOR EACH ROW ";
        query += "    WHEN ((OLD.zave_version = NEW.zave_version) AND (NEW.url IS NULL OR NEW.url = ''))";
        query += "    BEGIN ";
        query += "        UPDATE Source ";
        query += "        SET hash = OLD.hash,";
        query += "            hash_ubih = OLD.hash_ubih,";
        query += "            url = OLD.url,";
        query += "            file_size = OLD.file_size,";
        query += "            zave_parts_json = OLD.zave_parts_json";
        // The nested UPDATE sets a non-empty or unchanged url, so re-triggering meets the url
        // condition only if OLD.url was itself empty.
        query += "        WHERE id = OLD.id; ";
        query += "    END;";

        // Collapses runs of spaces so the stored trigger SQL is compact; it does not alter quoted
        // literals, as none contain spaces.
        return query.trim().replaceAll(" +", " ");
    }

    @Override
    public String getTriggerDrop() {
        // IF EXISTS lets the drop run before the trigger was ever created.
        return "DROP TRIGGER IF EXISTS " + triggerName + ";";
    }
}
