package com.ralvavan.dp.reader.config;

/**
 * The reader's configuration as an object, for callers that ask an instance; the flags are those
 * of {@link com.ralvavan.dp.reader.engine.ReaderConfig}.
 */
public final class ReaderConfig {

    /**
     * This is created eagerly when the class loads, so getInstance needs no locking.
     */
    private static final ReaderConfig INSTANCE = new ReaderConfig();

    private ReaderConfig() {
    }

    public static ReaderConfig getInstance() {
        return INSTANCE;
    }

    /**
     * The static engine flag is read on every call, so later changes to it show up here.
     */
    public boolean isAnnotationsEnabled() {
        return com.ralvavan.dp.reader.engine.ReaderConfig.annotationsEnabled;
    }
}
