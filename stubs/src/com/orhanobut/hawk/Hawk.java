/*
 * Stand-in for the Hawk library (com.orhanobut.hawk): a key-value store that keeps each value with
 * its type, so get gives back the same kind of object that was put (lists keep their element type).
 */
package com.orhanobut.hawk;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public final class Hawk {
    private static final String TAG = "Hawk";
    private static final String LIST_PREFIX = "java.util.List<";
    private static final Gson GSON = new Gson();

    private static Storage storage;
    private static LogLevel logLevel = LogLevel.NONE;

    private Hawk() {
    }

    public static HawkBuilder init(Context context) {
        return new HawkBuilder(context);
    }

    static synchronized void ready(Storage newStorage, LogLevel newLogLevel) {
        storage = newStorage;
        logLevel = newLogLevel;
    }

    private static synchronized Storage storage() {
        if (storage == null) {
            throw new IllegalStateException("Hawk.init(context)...build() must run first");
        }
        return storage;
    }

    /**
     * A null value removes the key.
     */
    public static <T> boolean put(String key, T value) {
        if (value == null) {
            storage().delete(key);
            return true;
        }
        String type = value.getClass().getName();
        if (value instanceof List) {
            List<?> list = (List<?>) value;
            type = LIST_PREFIX + (list.isEmpty() ? Object.class.getName() : list.get(0).getClass().getName()) + ">";
        }
        log("put " + key + " as " + type);
        // The JSON is kept as plain text; the library's Hawk encrypts stored values unless it is
        // told to use no encryption.
        return storage().put(key, type, GSON.toJson(value));
    }

    @SuppressWarnings("unchecked")
    public static <T> T get(String key) {
        String[] stored = storage().get(key);
        if (stored == null) {
            return null;
        }
        try {
            String type = stored[0];
            Type javaType;
            if (type.startsWith(LIST_PREFIX)) {
                Class<?> element = Class.forName(type.substring(LIST_PREFIX.length(), type.length() - 1));
                javaType = TypeToken.getParameterized(List.class, element).getType();
            } else {
                javaType = Class.forName(type);
            }
            return (T) GSON.fromJson(stored[1], javaType);
        } catch (ClassNotFoundException e) {
            log("unknown type for " + key + ": " + e);
            return null;
        }
    }

    public static boolean contains(String key) {
        return storage().contains(key);
    }

    private static void log(String message) {
        if (logLevel == LogLevel.FULL) {
            Log.d(TAG, message);
        }
    }
}
