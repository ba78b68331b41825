package com.ralvavan.dp.reader.engine;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The reader's background executors: one for short work (thumbnails, search, tiles), one for
 * loading document data, so that a long load does not hold up the rest.
 */
public final class EngineExecutors {

    private static ExecutorService executor;

    private static ExecutorService loaderExecutor;

    private EngineExecutors() {
    }

    /**
     * Synchronized lazy creation guarantees a single pool even when the first calls come from
     * several threads.
     */
    public static synchronized Executor getExecutor() {
        if (executor == null) {
            // At most two short tasks run at once; the others queue.
            executor = Executors.newFixedThreadPool(2);
        }
        return executor;
    }

    public static synchronized Executor getLoaderExecutor() {
        if (loaderExecutor == null) {
            // One thread means loads run one at a time, in the order they are submitted.
            loaderExecutor = Executors.newSingleThreadExecutor();
        }
        return loaderExecutor;
    }
}
