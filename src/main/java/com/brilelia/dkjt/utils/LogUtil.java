/*
 * Static logging and assertion helpers, all gated by DEBUG. LOGI and LOGE pass a tag and a level
 * to LOG. When SHOW_LINE_NUMBER_IN_LOG is set, LOG prefixes the caller's file, method and line
 * before writing to Log. The asserts throw AssertionError only while DEBUG is true and do nothing
 * otherwise.
 */
package com.brilelia.dkjt.utils;

import android.util.Log;

/**
 * @ClassName: LogUtil
 */
public class LogUtil {
    static boolean DEBUG        = true;
    static boolean SHOW_LINE_NUMBER_IN_LOG = true;
    static String TAG          = "Utils";

    public static void LOGI(String content) {
        LOG(TAG, content, Log.INFO);
    }

    public static void LOGI(String tag, String content) {
        LOG(tag, content, Log.INFO);
    }

    public static void LOGE(String content) {
        LOG(TAG, content, Log.ERROR);
    }

    public static void LOGE(String tag, String content) {
        LOG(tag, content, Log.ERROR);
    }

    /**
     * if a != true will crash
     */
    public static void assertTrue(boolean a) {
        if (DEBUG && !a) {
            throw new AssertionError();
        }
    }

    public static void assertEquals(int a, int b) {
        if (DEBUG && a != b) {
            throw new AssertionError("a=" + a + ",b=" + b);
        }
    }

    public static void assertEquals(long a, long b) {
        if (DEBUG && a != b) {
            throw new AssertionError("a=" + a + ",b=" + b);
        }
    }

    public static void assertEquals(String a, String b) {
        // Fails when either side is null, including when both are null.
        if (DEBUG && (a == null || b == null || !(a.equals(b)))) {
            throw new AssertionError("a=" + a + ",b=" + b);
        }
    }

    private static void LOG(String tag, String content, int logType) {
        if (DEBUG) {
            if (SHOW_LINE_NUMBER_IN_LOG) {
                Throwable stack = new Throwable();
                // Index 0 is LOG, index 1 is the LOGI or LOGE wrapper, and index 2 is their
                // caller, so the prefix names the code that logged; this holds because every
                // caller of LOG is one of those wrappers.
                StackTraceElement e = stack.getStackTrace()[2];
                int linenumber = e.getLineNumber();
                String functionName = e.getMethodName();
                String classname = e.getFileName();
                String loginfo = "[" + classname + ":" + functionName + "():"
                                 + linenumber + "] " + content;
                content = loginfo;
            }

            // Levels other than DEBUG, INFO and ERROR match no case and are dropped.
            switch (logType) {
                case Log.DEBUG:
                    Log.d(tag, content);
                    break;
                case Log.INFO:
                    Log.i(tag, content);
                    break;
                case Log.ERROR:
                    Log.e(tag, content);
                    break;
            }

        }
    }
}
