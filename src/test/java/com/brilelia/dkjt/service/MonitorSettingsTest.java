/*
 * Tests the screenshot monitor service, its notification actions, the boot broadcast, the settings
 * screen and the device-info submission. setDefaultFrame launches the app and stores a downloaded
 * default device and screen resolution. startMonitor builds the service from the intent the app
 * itself asks for, and takeScreenshot writes a real image and hands its file event straight to the
 * service's first observer. made then lists what the service wrote to the output folder.
 * Preferences go through the same default-preference helper the app uses, and the Host rule gives
 * each test fresh tables and state.
 */
package com.brilelia.dkjt.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.os.FileObserver;
import android.os.Process;
import android.os.SystemClock;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.EditText;

import com.brilelia.dkjt.Host;
import com.brilelia.dkjt.R;
import com.brilelia.dkjt.api.ApiService;
import com.brilelia.dkjt.model.VirtualDevice;
import com.brilelia.dkjt.ui.activity.SettingActivity;
import com.brilelia.dkjt.ui.activity.SplashActivity;
import com.brilelia.dkjt.ui.activity.SubmitMobileInfoActivity;
import com.brilelia.dkjt.utils.AppUtils;
import com.brilelia.dkjt.utils.Utils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Native graphics mode makes bitmaps hold real pixels; the framing test reads a pixel back from
 * the written output.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MonitorSettingsTest {
    @Rule
    public final Host host = new Host();
    /**
     * The same application object that Host.context returns and that the helpers below pass to the
     * app.
     */
    final Context context = Host.context();

    void setPref(int key, boolean value) {
        // The key is a string resource id, turned into its preference key before it is written.
        Utils.saveBooleanToDefaultPref(context, context.getString(key), value);
    }

    void setDefaultFrame() {
        Host.launch();
        // Dismissing the launch's dialogs keeps them from covering later steps.
        Host.dismissDialogs();
        VirtualDevice pixel = ApiService.get().getVirtualDeviceByPrimaryId("vd_pixel");
        // The pixel frame's resources are downloaded before it becomes the default, so framing has
        // its images on hand.
        pixel.downloadAllScreenResDirectly(context, true, null);
        AppUtils.saveDefaultVirtualDevice(context, pixel);
        AppUtils.saveDefaultScreenRes(context, ApiService.get().getScreenResByPrimaryId("sr_pixel_p"));
    }

    /**
     * Starts the service the way startServiceForReInit asks for it.
     */
    ServiceController<ObserveScreenshotService> startMonitor() {
        // This only records a start request in the shadow application; nothing is created until
        // buildService runs the service with that recorded intent.
        ObserveScreenshotService.startServiceForReInit(context);
        Intent intent = shadowOf(Host.context()).getNextStartedService();
        // Start id 1; the notification test sends later commands with ids 2, 3 and 4.
        return Robolectric.buildService(ObserveScreenshotService.class, intent).create().startCommand(0, 1);
    }

    Notification monitorNotification() {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Returns null once the service has cancelled this notification, which the exit and
        // monitor-off tests rely on.
        return shadowOf(nm).getNotification(2);
    }

    static String text(Notification notification) {
        // Throws a NullPointerException if the notification has no text extra.
        return notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    /**
     * Writes a screenshot into the first watched folder and delivers CLOSE_WRITE as the kernel would.
     */
    File takeScreenshot() throws Exception {
        // The first screenshot folder; Host.start clears AppUtils' cached folder list, so the list
        // is worked out again in each test.
        File folder = new File(AppUtils.getScreenShotDirs().get(0));
        File shot = Host.addImage(folder, "Screenshot_1.png", 90, 160, Color.RED, 1000);
        // FileObserver events carry the name relative to the watched folder, so only the file name
        // is passed.
        ObserveScreenshotService.observers.get(0).onEvent(FileObserver.CLOSE_WRITE, shot.getName());
        // Settling waits for the framing work on the app's pool and its main-looper callbacks.
        Host.settle();
        return shot;
    }

    static File[] made() {
        // listFiles returns null while the Enframe folder doesn't exist yet; that case becomes an
        // empty array, so counting works before anything has been made.
        File[] files = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Enframe").listFiles();
        return files == null ? new File[0] : files;
    }

    @Test
    public void newScreenshotIsFramedWithTheDefaultStyleAndDeletedWhenAsked() throws Exception {
        setDefaultFrame();
        setPref(R.string.preference_key_screenshot_monitor, true);
        setPref(R.string.preference_key_auto_delete_source_img, true);
        startMonitor();
        // One observer for each screenshot folder.
        assertEquals(AppUtils.getScreenShotDirs().size(), ObserveScreenshotService.observers.size());

        File shot = takeScreenshot();
        assertEquals(1, made().length);
        // The source is a solid red 90x160 image; the test expects output point (150, 300) to fall
        // on the framed screenshot, so it reads red.
        assertEquals(Color.RED, BitmapFactory.decodeFile(made()[0].getAbsolutePath()).getPixel(150, 300));
        assertFalse("source deleted after framing", shot.exists());
        // The first broadcast asks the media scanner to index the new image.
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, shadowOf(Host.context()).getBroadcastIntents().get(0).getAction());
    }

    @Test
    public void withoutDefaultFrameNothingIsMade() throws Exception {
        // Launched without a default device, so the service runs but has no frame to apply.
        Host.launch();
        setPref(R.string.preference_key_screenshot_monitor, true);
        startMonitor();
        assertEquals("未设置默认机型，截屏不会自动带壳", text(monitorNotification()));
        File shot = takeScreenshot();
        assertEquals(0, made().length);
        // With no frame made, the source file is left in place.
        assertTrue(shot.exists());
    }

    @Test
    public void notificationPausesResumesAndExits() throws Exception {
        setDefaultFrame();
        setPref(R.string.preference_key_screenshot_monitor, true);
        ServiceController<ObserveScreenshotService> service = startMonitor();
        Notification working = monitorNotification();
        assertEquals("截屏自动带壳工作中", text(working));
        assertTrue((working.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals("暂停", working.actions[0].title.toString());

        // Each action's pending intent is replayed by hand through startCommand, with a rising
        // start id; the service answers by posting a new notification.
        service.withIntent(shadowOf(working.actions[0].actionIntent).getSavedIntent()).startCommand(0, 2);
        Notification paused = monitorNotification();
        assertEquals("截屏自动带壳已暂停", text(paused));
        assertEquals("继续", paused.actions[0].title.toString());
        service.withIntent(shadowOf(paused.actions[0].actionIntent).getSavedIntent()).startCommand(0, 3);
        assertEquals("截屏自动带壳工作中", text(monitorNotification()));

        // The exit action is the second action, taken from the paused notification.
        assertEquals("退出", paused.actions[1].title.toString());
        service.withIntent(shadowOf(paused.actions[1].actionIntent).getSavedIntent()).startCommand(0, 4);
        assertNull(monitorNotification());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void monitorOffStopsTheService() {
        // The monitor preference is never turned on here, so the service stops itself on start and
        // posts no notification.
        ServiceController<ObserveScreenshotService> service = startMonitor();
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertNull(monitorNotification());
    }

    @Test
    public void bootStartsTheServiceOnlyWhenBothSettingsAreOn() {
        setPref(R.string.preference_key_start_monitor_service_on_boot, true);
        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Host.settle();
        // getNextStartedService removes the request it returns, so each check below sees only the
        // start caused by its own broadcast.
        assertNull("monitor off", shadowOf(Host.context()).getNextStartedService());

        setPref(R.string.preference_key_screenshot_monitor, true);
        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Host.settle();
        assertEquals(ObserveScreenshotService.class.getName(), shadowOf(Host.context()).getNextStartedService().getComponent().getClassName());

        setPref(R.string.preference_key_start_monitor_service_on_boot, false);
        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Host.settle();
        assertNull("boot start off", shadowOf(Host.context()).getNextStartedService());
    }

    static PreferenceFragment settings(SettingActivity activity) {
        // A platform PreferenceFragment, so it comes from getFragmentManager and not from the
        // support manager.
        return (PreferenceFragment) activity.getFragmentManager().findFragmentById(R.id.settings_container);
    }

    @Test
    public void monitorSwitchEnablesItsPreferencesAndRestartsTheService() {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        PreferenceFragment fragment = settings(activity);
        Preference autoDelete = fragment.findPreference(context.getString(R.string.preference_key_auto_delete_source_img));
        // Auto-delete stays disabled while the monitor is off.
        assertFalse(autoDelete.isEnabled());
        assertEquals(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Enframe").getAbsolutePath(),
                fragment.findPreference(context.getString(R.string.preference_key_output_folder)).getSummary().toString());
        // The testing-mode preference is absent while testing mode is off.
        assertNull("testing mode hidden", fragment.findPreference(context.getString(R.string.preference_key_dkjt_testing_mode)));

        ((CheckBoxPreference) fragment.findPreference(context.getString(R.string.preference_key_screenshot_monitor))).setChecked(true);
        // Checking the monitor box enables its three dependent preferences and asks for the
        // service to start, which is recorded as a start request.
        assertTrue(autoDelete.isEnabled());
        assertTrue(fragment.findPreference(context.getString(R.string.preference_key_stay_in_notification_bar)).isEnabled());
        assertTrue(fragment.findPreference(context.getString(R.string.preference_key_start_monitor_service_on_boot)).isEnabled());
        assertNotNull(shadowOf(Host.context()).getNextStartedService());

        Preference submit = fragment.findPreference(context.getString(R.string.preference_key_submit_device_info));
        // The click listener is called directly instead of through the preference's view.
        submit.getOnPreferenceClickListener().onPreferenceClick(submit);
        assertEquals(SubmitMobileInfoActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void threeTapsTurnOnTestingModeAndRestartKeepsItOff() {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        for (int i = 0; i < 3; i++) {
            long now = SystemClock.uptimeMillis();
            // Three ACTION_DOWN events at the toolbar's centre, 10 px from its top, with no
            // ACTION_UP; the toolbar's touch handling counts these as the three taps.
            activity.getToolbar().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, activity.getToolbar().getWidth() / 2f, 10, 0));
        }
        Host.settle();
        assertEquals("测试模式已开启", ShadowToast.getTextOfLatestToast());
        assertTrue(AppUtils.isDkjtTestingModeEnabled());
        CheckBoxPreference testing = (CheckBoxPreference) settings(activity).findPreference(context.getString(R.string.preference_key_dkjt_testing_mode));
        assertTrue(testing.isChecked());

        // Glare is turned off first, so that reading it open again afterwards shows the
        // preferences were cleared.
        AppUtils.saveGlareSetting(context, false);
        testing.setChecked(false);
        AlertDialog closed = (AlertDialog) Host.dialogWith("测试模式已关闭");
        // The positive button clears preferences, starts SplashActivity and kills the process;
        // ShadowProcess only records the kill, so the test goes on.
        closed.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.settle();
        assertFalse(AppUtils.isDkjtTestingModeEnabled());
        assertTrue("preferences cleared", AppUtils.isGlareOpen(context));
        assertEquals(SplashActivity.class.getName(), shadowOf(Host.context()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void submitDeviceInfoSavesOnceThenSaysItExists() throws Exception {
        SubmitMobileInfoActivity activity = Robolectric.buildActivity(SubmitMobileInfoActivity.class).setup().get();
        // Robolectric's Build values are "robolectric", and both the text field and the JSON field
        // show them.
        assertTrue(((EditText) activity.findViewById(R.id.content_editxt1)).getText().toString().startsWith("Product: robolectric"));
        String json = ((EditText) activity.findViewById(R.id.content_editxt2)).getText().toString();
        assertTrue(json, json.contains("\"model\":\"robolectric\""));

        Button submit = activity.findViewById(R.id.submit_btn);
        submit.performClick();
        // The button stays disabled while the request runs and is enabled again once the answer
        // arrives.
        assertFalse("disabled until the answer comes", submit.isEnabled());
        Host.waitFor(() -> submit.isEnabled());
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        // The table stores device_data as a JSON string, so Gson's quoted form of the JSON text is
        // what appears in the file.
        assertTrue(host.readTable("CollectedDeviceInfo").contains("\"device_data\": " + Utils.gson.toJson(json)));

        submit.performClick();
        Host.waitFor(() -> submit.isEnabled());
        assertEquals("该设备信息已经存在", ShadowToast.getTextOfLatestToast());
        // Splitting on "device_data" gives one more part than the number of occurrences when it
        // isn't at the end, so subtracting 1 counts the stored entries: exactly one after two
        // submits.
        assertEquals(1, host.readTable("CollectedDeviceInfo").split("device_data").length - 1);
    }
}
