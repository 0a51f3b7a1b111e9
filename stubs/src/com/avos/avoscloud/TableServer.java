/*
 * Stand-in for LeanCloud's table server: a folder of JSON tables, one file a table
 * (<table>.json holding an array of rows), named by the JVM system property "avoscloud.tables.dir".
 * The SDK stand-in's background calls run on one worker thread and answer on the main thread.
 */
package com.avos.avoscloud;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

final class TableServer {
    static final String DIR_PROPERTY = "avoscloud.tables.dir";

    static final ExecutorService WORKER = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "avoscloud-worker");
        thread.setDaemon(true);
        return thread;
    });

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final Type ROWS = new TypeToken<List<LinkedHashMap<String, Object>>>() {
    }.getType();

    private TableServer() {
    }

    static void onMainThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private static File tableFile(String table) throws AVException {
        String dir = System.getProperty(DIR_PROPERTY);
        if (dir == null) {
            throw new AVException(AVException.OBJECT_NOT_FOUND, "no table server: " + DIR_PROPERTY + " is not set");
        }
        return new File(dir, table + ".json");
    }

    static synchronized List<Map<String, Object>> rows(String table) throws AVException {
        File file = tableFile(table);
        if (!file.isFile()) {
            throw new AVException(AVException.OBJECT_NOT_FOUND, "Class or object doesn't exists: " + table);
        }
        try {
            List<Map<String, Object>> rows = GSON.fromJson(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8), ROWS);
            return rows == null ? new ArrayList<Map<String, Object>>() : rows;
        } catch (IOException e) {
            throw new AVException(AVException.OBJECT_NOT_FOUND, e.toString());
        }
    }

    /**
     * Appends one row, giving it an objectId and createdAt as the server does. A table that does
     * not exist yet is created.
     */
    static synchronized Map<String, Object> append(String table, Map<String, Object> values) throws AVException {
        File file = tableFile(table);
        List<Map<String, Object>> rows = file.isFile() ? rows(table) : new ArrayList<Map<String, Object>>();
        Map<String, Object> row = new LinkedHashMap<String, Object>(values);
        row.put("objectId", UUID.randomUUID().toString().replace("-", "").substring(0, 24));
        row.put("createdAt", (double) System.currentTimeMillis());
        rows.add(row);
        try {
            Files.write(file.toPath(), GSON.toJson(rows).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new AVException(AVException.OBJECT_NOT_FOUND, e.toString());
        }
        return row;
    }
}
