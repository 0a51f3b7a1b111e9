package com.brilelia.dkjt;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.FindCallback;
import com.brilelia.dkjt.api.ApiService;
import com.brilelia.dkjt.ui.activity.MainActivity;
import com.brilelia.dkjt.ui.activity.SplashActivity;
import com.brilelia.dkjt.utils.AppUtils;
import com.brilelia.dkjt.utils.BusProvider;
import com.brilelia.dkjt.utils.Utils;
import com.squareup.otto.Bus;

import org.apache.commons.io.FileUtils;
import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import standin.HostServer;
import standin.MediaProvider;

import static org.robolectric.Shadows.shadowOf;

/**
 * Does the host's part for the start and the tests: a fresh copy of the LeanCloud tables, the HTTP
 * stand-in as the JVM's proxy, the media provider stand-in, a Wi-Fi network, and the app's static
 * state reset from the previous test.
 */
public class Host extends ExternalResource implements Closeable {
    public File tables;
    public File appConfig;
    private HostServer server;

    @Override
    protected void before() throws IOException {
        start();
    }

    @Override
    protected void after() {
        close();
    }

    public Host start() throws IOException {
        File dir = Files.createTempDirectory("dkjt-host").toFile();
        tables = new File(dir, "leancloud");
        FileUtils.copyDirectory(new File("stubs/leancloud"), tables);
        appConfig = new File(dir, "appconfig.json");
        FileUtils.copyFile(new File("stubs/appconfig.json"), appConfig);
        System.setProperty("avoscloud.tables.dir", tables.getAbsolutePath());
        server = new HostServer(new File("stubs/images"), appConfig);
        server.useAsProxy();
        Robolectric.setupContentProvider(MediaProvider.class, MediaProvider.AUTHORITY);
        setNetwork(true);
        try {
            Field dirs = AppUtils.class.getDeclaredField("screenShotDirs");
            dirs.setAccessible(true);
            dirs.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        ApiService.get().forceUpdateInstance();
        return this;
    }

    public static Application context() {
        return RuntimeEnvironment.getApplication();
    }

    public static void setNetwork(boolean wifiConnected) {
        ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(wifiConnected
                ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)
                : null);
    }

    /**
     * Runs main-looper work and waits for background work until condition holds.
     */
    public static void waitFor(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting");
            }
            sleep(10);
        }
    }

    /**
     * Waits until the table server has answered every query asked before, and their callbacks have
     * run: its worker answers in order.
     */
    public static void awaitTableServer() {
        final boolean[] answered = {false};
        new AVQuery<AVObject>("NewVersion").findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> objects, AVException e) {
                answered[0] = true;
            }
        });
        waitFor(() -> answered[0]);
    }

    /**
     * Waits until the app's pool is idle and the main looper has had nothing to do for a while.
     */
    public static void settle() {
        long quietSince = System.currentTimeMillis();
        long deadline = quietSince + 20000;
        while (System.currentTimeMillis() - quietSince < 400 && System.currentTimeMillis() < deadline) {
            boolean busy = Utils.threadPoolExecutor.getActiveCount() > 0 || !Utils.threadPoolExecutor.getQueue().isEmpty()
                    || !shadowOf(Looper.getMainLooper()).isIdle();
            // time moves on, so delayed work (such as image loads' batches) comes due
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (busy) {
                quietSince = System.currentTimeMillis();
            }
            sleep(10);
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Starts the activity that the last startActivity call asked for, as the system would.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T startNext(Class<T> expected) {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (next == null || !expected.getName().equals(next.getComponent().getClassName())) {
            throw new AssertionError("expected " + expected.getName() + " to be started, got " + next);
        }
        ActivityController<T> controller = Robolectric.buildActivity(expected, next).setup();
        return controller.get();
    }

    /**
     * The next activity that activity started for a result, skipping others.
     */
    public static ShadowActivity.IntentForResult nextForResult(Activity activity, Class<?> expected) {
        while (true) {
            ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
            if (next == null) {
                throw new AssertionError(expected.getName() + " was not started for a result");
            }
            if (next.intent.getComponent() != null && expected.getName().equals(next.intent.getComponent().getClassName())) {
                return next;
            }
        }
    }

    /**
     * Launches the app from its launcher activity and follows it to MainActivity.
     */
    public static MainActivity launch() {
        Intent launch = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
        Robolectric.buildActivity(SplashActivity.class, launch).setup();
        settle();
        MainActivity main = startNext(MainActivity.class);
        settle();
        return main;
    }

    /**
     * The texts of each dialog now showing, one string a dialog.
     */
    public static List<String> dialogs() {
        List<String> dialogs = new ArrayList<String>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                dialogs.add(StartExample.texts(dialog.getWindow().getDecorView()).toString());
            }
        }
        return dialogs;
    }

    public static void dismissDialogs() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
        settle();
    }

    /**
     * The showing dialog whose texts include text.
     */
    public static Dialog dialogWith(String text) {
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog.isShowing() && StartExample.texts(dialog.getWindow().getDecorView()).toString().contains(text)) {
                    return dialog;
                }
            }
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("no dialog with " + text + " in " + dialogs());
            }
            shadowOf(Looper.getMainLooper()).idle();
            sleep(10);
        }
    }

    /**
     * Taps the view among root's descendants that shows text.
     */
    public static void click(View root, String text) {
        View view = find(root, text);
        if (view == null) {
            throw new AssertionError("nothing shows " + text + " in " + StartExample.texts(root));
        }
        view.performClick();
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Taps a list row as a user would: the row's view, as the adapter makes it, goes to the listener.
     */
    public static View clickItem(AdapterView<?> list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        list.performItemClick(row, position, list.getAdapter().getItemId(position));
        return row;
    }

    /**
     * Writes a one-colour PNG and indexes it in the media store, as the system's scanner would.
     */
    public static File addImage(File dir, String name, int width, int height, int color, long dateTaken) throws IOException {
        dir.mkdirs();
        File file = new File(dir, name);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
        values.put(MediaStore.Images.Media.DATE_TAKEN, dateTaken);
        context().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        return file;
    }

    /**
     * The tag of a list row as the adapter makes it.
     */
    public static Object clickItemTag(AdapterView<?> list, int position) {
        return list.getAdapter().getView(position, null, list).getTag();
    }

    /**
     * Replaces a table of the LeanCloud stand-in.
     */
    public void writeTable(String table, String json) throws IOException {
        FileUtils.writeStringToFile(new File(tables, table + ".json"), json, "UTF-8");
    }

    public String readTable(String table) throws IOException {
        return FileUtils.readFileToString(new File(tables, table + ".json"), "UTF-8");
    }

    @Override
    public void close() {
        settle();
        server.close();
        try {
            Field handlers = Bus.class.getDeclaredField("handlersByType");
            handlers.setAccessible(true);
            ((Map<?, ?>) handlers.get(BusProvider.get())).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
