package com.ralvavan.dp.reader.engine;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ralvavan.dp.reader.storage.StorageManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Saves the score of a game element in the document's values (group "Scores", key the element's
 * id), keeping the best one, then tells its listener on the main thread.
 */
public final class SaveScoreTask implements Runnable {

    /**
     * Told once the score is saved.
     */
    public interface SaveScoreListener {
        void onScoreSaved();
    }

    /**
     * All game elements share this one group, each score stored under the element's id.
     */
    private static final String GROUP = "Scores";

    private final String layoutElementId;

    private final SaveScoreListener listener;

    private final long score;

    public SaveScoreTask(Context context, String layoutElementId, SaveScoreListener listener, long score) {
        this.layoutElementId = layoutElementId;
        this.listener = listener;
        this.score = score;
    }

    /**
     * Saves off the main thread.
     */
    public void save() {
        EngineExecutors.getExecutor().execute(this);
    }

    /**
     * Saves now.
     */
    @Override
    public void run() {
        StorageManager storage = StorageManager.getInstance();
        // A missing score reads as Long.MIN_VALUE, so any first score above it is kept.
        long best = storage.getValue(GROUP, this.layoutElementId, Long.valueOf(Long.MIN_VALUE)).longValue();
        if (this.score > best) {
            // The whole group is read and written back so the other elements' scores stay in it.
            Map<String, String> values = storage.getValues(GROUP);
            if (values == null) {
                values = new HashMap<String, String>();
            }
            values.put(this.layoutElementId, String.valueOf(this.score));
            storage.putValues(GROUP, values);
        }
        // The listener is told even when the score was not better than the stored one.
        if (this.listener != null) {
            // Posted to the main looper, since save() runs this on an executor thread.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    SaveScoreTask.this.listener.onScoreSaved();
                }
            });
        }
    }
}
