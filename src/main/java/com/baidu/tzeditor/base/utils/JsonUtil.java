/*
 * Wraps one shared Gson instance for serialising objects and reading them back. Reads of null,
 * empty or malformed JSON return null and log a warning.
 */
package com.baidu.tzeditor.base.utils;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * Gson round trips for caches and prefs. Empty or unreadable JSON reads as null, never throws.
 */
public final class JsonUtil {

    private static final Gson GSON = new Gson();

    private JsonUtil() {
    }

    public static String toJson(Object obj) {
        return GSON.toJson(obj);
    }

    public static <T> T fromJson(String json, Class<T> clazz) {
        // Forwards to the Type overload, so both reads handle empty input and errors the same way.
        return fromJson(json, (Type) clazz);
    }

    public static <T> T fromJson(String json, Type type) {
        // null and "" return null without calling Gson.
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return GSON.fromJson(json, type);
        } catch (JsonParseException | IllegalStateException e) {
            AppLogger.w("JsonUtil", "fromJson failed: " + e.getMessage());
            return null;
        }
    }
}
