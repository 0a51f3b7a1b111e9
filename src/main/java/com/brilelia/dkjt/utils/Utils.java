/*
 * Static helpers shared across the app: one Gson, a four-thread pool for background work, and
 * reads and writes of default SharedPreferences. It also covers toasts, the package's version, a
 * blocking HTTP download, network checks, unit conversion, screen size, fragment visibility and
 * image extensions. Only gson and the pool are state kept between calls; the other helpers take
 * what they need per call, mostly a Context.
 */
package com.brilelia.dkjt.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.google.gson.Gson;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class Utils {

    /**
     * Gson keeps no per-call state, so one instance serves every caller and thread.
     */
    public static final Gson gson = new Gson();

    /**
     * Shared pool for work kept off the main thread; results are posted back through UIHandler.
     */
    public static final ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(4, 4, 30, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
        // Core and maximum size are both 4 and the queue is unbounded, so a fifth concurrent task
        // waits in the queue; it neither starts a thread nor is rejected.
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "dkjt-pool");
            // Daemon threads do not hold a JVM open when only they remain, as in a JVM test run.
            thread.setDaemon(true);
            return thread;
        }
    });

    private static SharedPreferences defaultPref(Context context) {
        // The package's default preferences file, shared by every helper below.
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static String getStringFromSharedPref(Context context, String key, String defaultValue) {
        return defaultPref(context).getString(key, defaultValue);
    }

    /**
     * A null value removes the key.
     */
    public static void saveStringToDefaultPref(Context context, String key, String value) {
        if (value == null) {
            defaultPref(context).edit().remove(key).commit();
        } else {
            // commit writes synchronously on the calling thread, so the value is on disk when the
            // call returns.
            defaultPref(context).edit().putString(key, value).commit();
        }
    }

    public static boolean getBooleanFromDefaultPref(Context context, String key, boolean defaultValue) {
        return defaultPref(context).getBoolean(key, defaultValue);
    }

    public static void saveBooleanToDefaultPref(Context context, String key, boolean value) {
        defaultPref(context).edit().putBoolean(key, value).commit();
    }

    public static void showToast(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static boolean isIntentAvailable(Context context, Intent intent) {
        // MATCH_DEFAULT_ONLY counts only activities with the default category, the ones an
        // implicit startActivity can resolve to.
        return !context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
    }

    /**
     * For example 1500 ms gives "1.50s" and 80 ms gives "80ms".
     */
    public static String getReadableTimeDuration(long start, long end) {
        long duration = end - start;
        // Values under one second stay in milliseconds: 999 gives "999ms" and 1000 gives "1.00s";
        // an end before the start also lands here, for example -5 gives "-5ms".
        return duration < 1000 ? duration + "ms" : String.format("%.2fs", duration / 1000f);
    }

    /**
     * Decodes file, content and android.resource URIs through the ContentResolver. Returns null when
     * the data is not an image.
     */
    public static Bitmap decodeUri(Context context, Uri uri) throws IOException {
        InputStream input = context.getContentResolver().openInputStream(uri);
        try {
            return BitmapFactory.decodeStream(input);
        } finally {
            // Closed in finally, so the stream is released even when decoding throws.
            input.close();
        }
    }

    public static void checkFileUriExists(Context context, Uri uri) throws FileNotFoundException {
        // Only the open matters: it throws FileNotFoundException when the URI cannot be opened,
        // while a failure on close is just printed.
        InputStream input = context.getContentResolver().openInputStream(uri);
        try {
            input.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * HTTP GET of url into file. Any status other than 200 throws, and a partial file is removed.
     */
    public static void downloadUrl2(String url, File file) throws IOException {
        // Made before the try, so a malformed URL throws before file is touched.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Fails after 15 s without a connection and 30 s without data on a read.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            // getResponseCode sends the request; a redirect answered as 3xx counts as a failure
            // here.
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code + " for " + url);
            }
            // commons-io creates missing parent folders and closes the response stream when done.
            FileUtils.copyInputStreamToFile(connection.getInputStream(), file);
        } catch (IOException e) {
            // Covers the non-200 throw above as well as a broken transfer; the file is removed,
            // then the same exception is thrown on.
            FileUtils.deleteQuietly(file);
            throw e;
        } finally {
            connection.disconnect();
        }
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // Turns the checked exception for the app's own package into an unchecked one, so
            // callers need no try.
            throw new IllegalStateException(e);
        }
    }

    public static String getVersionName(Context context) {
        return getPackageInfo(context).versionName;
    }

    public static int getVersionCode(Context context) {
        return getPackageInfo(context).versionCode;
    }

    public static void openUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Needed when context is not an Activity, such as the application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static boolean isWifiConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo is null with no network, which counts as not connected.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isNetWorkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static int sp2px(Context context, float sp) {
        // Rounds to the nearest pixel: 14 sp at scaledDensity 2.625 is 36.75, plus 0.5 gives
        // 37.25, cut to 37.
        return (int) (sp * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }

    public static float dip2px(Context context, float dp) {
        // Not rounded: 8 dp at density 2.75 gives 22.0.
        return dp * context.getResources().getDisplayMetrics().density;
    }

    public static int getScreenWidth(Context context) {
        // Pixels of the current orientation, so width and height swap on rotation.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static void hideKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the token of the window the view is in, so the view must be attached.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Visible means added, not hidden and hinted visible, for the fragment and every parent.
     */
    public static boolean isFragmentVisible(Fragment fragment) {
        // Walks up through every parent; one hidden or detached ancestor makes the whole chain
        // invisible.
        for (Fragment f = fragment; f != null; f = f.getParentFragment()) {
            if (!f.isAdded() || f.isHidden() || !f.getUserVisibleHint()) {
                return false;
            }
        }
        return true;
    }

    public static boolean hasImageExtension(String path) {
        // Lower-cased first, so "SHOT.PNG" matches as well as "shot.png".
        String lower = path.toLowerCase();
        return lower.endsWith(".png") || lower.endsWith(".jpg") || lower.endsWith(".jpeg")
                || lower.endsWith(".webp") || lower.endsWith(".bmp") || lower.endsWith(".gif");
    }
}
