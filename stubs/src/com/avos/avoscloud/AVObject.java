/*
 * Stand-in for the LeanCloud SDK (com.avos.avoscloud): one row of a table of the table server
 * (see TableServer).
 */
package com.avos.avoscloud;

import java.util.LinkedHashMap;
import java.util.Map;

public class AVObject {
    private final String className;
    final Map<String, Object> data;

    public AVObject(String className) {
        this(className, new LinkedHashMap<String, Object>());
    }

    AVObject(String className, Map<String, Object> data) {
        this.className = className;
        this.data = data;
    }

    public String getString(String key) {
        Object value = data.get(key);
        return value instanceof String ? (String) value : null;
    }

    public int getInt(String key) {
        Object value = data.get(key);
        return value instanceof Number ? ((Number) value).intValue() : 0;
    }

    public boolean getBoolean(String key) {
        Object value = data.get(key);
        return value instanceof Boolean && (Boolean) value;
    }

    public void put(String key, Object value) {
        data.put(key, value);
    }

    public void saveInBackground() {
        saveInBackground(null);
    }

    /**
     * Appends this object as a new row of its table; the callback runs on the main thread.
     */
    public void saveInBackground(final SaveCallback callback) {
        TableServer.WORKER.execute(new Runnable() {
            @Override
            public void run() {
                AVException error = null;
                try {
                    // A second save appends another row with a new objectId, unlike LeanCloud,
                    // which updates an object that already has an objectId.
                    data.putAll(TableServer.append(className, data));
                } catch (AVException e) {
                    error = e;
                }
                final AVException result = error;
                if (callback != null) {
                    TableServer.onMainThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.done(result);
                        }
                    });
                }
            }
        });
    }
}
