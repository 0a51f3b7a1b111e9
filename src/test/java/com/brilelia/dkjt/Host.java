package com.brilelia.dkjt;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.brilelia.dkjt.api.ApiService;
import com.brilelia.dkjt.utils.AppUtils;
import com.brilelia.dkjt.utils.BusProvider;
import com.brilelia.dkjt.utils.Utils;
import com.squareup.otto.Bus;

import org.apache.commons.io.FileUtils;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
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
public class Host implements Closeable {
    public final File tables;
    public final File appConfig;
    private final HostServer server;

    public Host() throws IOException {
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
    }

    public static Context context() {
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
     * Waits until the app's pool is idle and the main looper has had nothing to do for a while.
     */
    public static void settle() {
        long quietSince = System.currentTimeMillis();
        long deadline = quietSince + 20000;
        while (System.currentTimeMillis() - quietSince < 300 && System.currentTimeMillis() < deadline) {
            boolean busy = Utils.threadPoolExecutor.getActiveCount() > 0 || !Utils.threadPoolExecutor.getQueue().isEmpty()
                    || !shadowOf(Looper.getMainLooper()).isIdle();
            shadowOf(Looper.getMainLooper()).idle();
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
