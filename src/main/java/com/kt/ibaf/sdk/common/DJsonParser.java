/*
 * Wraps one shared Gson instance for reading and writing; parse failures are logged and turned
 * into null rather than thrown.
 */
package com.kt.ibaf.sdk.common;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

/**
 * JSON reading and writing for the SDK's messages and stored values (Gson).
 */
public final class DJsonParser {
    /**
     * Shared by every caller; a Gson instance keeps no per-call state and can be used from several
     * threads.
     */
    private static final Gson GSON = new Gson();

    private DJsonParser() {
    }

    /** Returns null for null, "null" or text that is not the JSON of type. */
    public static <T> T fromJson(String json, Class<T> type) {
        if (json == null) {
            return null;
        }
        try {
            return GSON.fromJson(json, type);
        } catch (JsonParseException e) {
            Logger.error(e);
            return null;
        }
    }

    public static String toJson(Object value) {
        return GSON.toJson(value);
    }

    public static String toPrettyJson(Object value) {
        // Builds a pretty-printing Gson on each call, so the shared instance keeps its compact
        // output.
        return new GsonBuilder().setPrettyPrinting().create().toJson(value);
    }
}
