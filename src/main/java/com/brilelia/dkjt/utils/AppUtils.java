/*
 * Static helpers for a screenshot-framing app that keep user choices and records as strings and
 * booleans in the default shared preferences: the default device and resolution, background color,
 * setting switches, downloaded devices and last output paths. The main path runs from
 * makeScreenShotFromFile to generateFrame, which decodes the shell, glare and screenshot images,
 * center-crops the screenshot and layers them on a canvas. It then goes to
 * makeScreenShotFromCombinedBitmap, which inserts a MediaStore row, writes a PNG, shows the result
 * in a notification and records the output path. Two static fields cache the default device and
 * resolution looked up through ApiService, and they are refreshed whenever the stored id changes.
 * Other helpers run an update check through a cloud query, launch activities, and download a
 * brand's devices on a thread pool.
 */
package com.brilelia.dkjt.utils;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.app.NotificationCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;

import butterknife.ButterKnife;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.FindCallback;
import com.google.gson.reflect.TypeToken;
import com.brilelia.dkjt.App;
import com.brilelia.dkjt.R;
import com.brilelia.dkjt.api.ApiService;
import com.brilelia.dkjt.model.BackgroundColor;
import com.brilelia.dkjt.model.BusEvents;
import com.brilelia.dkjt.model.DeviceBrand;
import com.brilelia.dkjt.model.ScreenRes;
import com.brilelia.dkjt.model.ScreenType;
import com.brilelia.dkjt.model.VirtualDevice;
import com.brilelia.dkjt.ui.activity.BrandDetailActivity;
import com.brilelia.dkjt.ui.activity.LandscapeDevicesViewpagerActivity;
import com.brilelia.dkjt.ui.activity.MainActivity;
import com.brilelia.dkjt.ui.activity.ShareDialogActivity;
import com.brilelia.dkjt.ui.activity.VirtualDeviceDetailActivity;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

/**
 * Every member is static, so the only state lives in the cached static fields below and in shared
 * preferences.
 */
public class AppUtils {

    /**
     * The start, saved and failed notifications all post under this id, so each one replaces the
     * previous one instead of stacking.
     */
    public static final int NOTIFICATION_ID_MAKING_SCREENSHOT = 1;
    public static final int NOTIFICATION_ID_OBSERVER_SERVICE = 2;

    public static final int NOTIFICATION_ID_SHARE_TO_SINA_WEIBO = 3;

    /**
     * Cache for getDefaultScreenRes, valid only while its primary_id matches the id stored under
     * PREFE_KEY_DEFAULT_SCREEN_RES_ID.
     */
    private static ScreenRes defaultScreenRes;

    /**
     * Cache for getDefaultDevice, valid only while its primary_id matches the id stored under
     * PREFE_KEY_DEFAULT_VIRTUAL_DEVICE_ID.
     */
    private static VirtualDevice defaultDevice;

    /**
     * Holds the primary_id written by saveGuessDevice; hasGuessedDevice only checks whether this
     * key is set and does no lookup.
     */
    public static final String PREFE_KEY_GUESSED_VIRTUAL_DEVICE_ID = "PREFE_KEY_GUESSED_VIRTUAL_DEVICE_ID";

    public static final String PREFE_KEY_DEFAULT_VIRTUAL_DEVICE_ID = "PREFE_KEY_DEFAULT_VIRTUAL_DEVICE_ID";

    public static final String PREFE_KEY_DEFAULT_SCREEN_RES_ID = "PREFE_KEY_DEFAULT_SCREEN_RES_ID";
    private static final String PREFE_KEY_virtual_deivce_guide_has_shown = "PREFE_KEY_virtual_deivce_guide_has_shown";
    /**
     * Stores Uri.toString() of the current screenshot; getSavedScreenshotImgUri parses it back
     * with Uri.parse.
     */
    public static final String PREFE_KEY_screenshot_uri = "PREFE_KEY_screenshot_uri";
    /**
     * Stores a Gson JSON form of a BackgroundColor object.
     */
    public static final String PREFE_KEY_background_color = "PREFE_KEY_background_color";
    /**
     * Holds a JSON array of whole serialized VirtualDevice objects, not bare ids; each read parses
     * the full list and each write rewrites it.
     */
    public static final String PREFE_KEY_downloaded_virtual_devices_ids = "PREFE_KEY_downloaded_virtual_devices_ids";
    public static final String PREFE_KEY_last_version_code = "PREFE_KEY_last_version_code";
    public static final String PREFE_KEY_new_guide_version_code = "PREFE_KEY_new_guide_version_code";
    /**
     * Value has the form "<versionCode>=true", so only the single most recently ignored version is
     * remembered.
     */
    public static final String PREFE_KEY_ingore_version_auto_check_update = "PREFE_KEY_ingore_version_auto_check_update";

    private static final String PREFRE_KEY_SHOW_ONLY_ANDROID_BRAND = "PREFRE_KEY_SHOW_ONLY_ANDROID_BRAND";

    /**
     * Until onEasterEggFound writes false under PREFRE_KEY_SHOW_ONLY_ANDROID_BRAND,
     * showOnlyAndroidBrand returns this default.
     */
    private static final boolean DEFAULT_VALUE_SHOW_ONLY_ANDROID_BRAND = true;

    /**
     * Single-value callback: checkUpdate passes whether a newer version was found, and
     * tryGetOrDownloadAllDeviceOfBrand passes the brand's device list.
     */
    public static interface TInterface<T> {
        public void onGetData(T data);
    }

    public static interface ResultInterface {
        public void onFail();

        public void onSuccess();
    }

    public static interface TResultInterface<T> {
        public void onFail();

        public void onGetResult(T t);
    }

    /**
     * Looks up the device only when the stored id differs from the cached one, so repeated calls
     * with an unchanged setting reuse the same object without another ApiService lookup.
     */
    public static VirtualDevice getDefaultDevice(Context context) {
        String deviceId = Utils.getStringFromSharedPref(context, PREFE_KEY_DEFAULT_VIRTUAL_DEVICE_ID, null);
        if (deviceId != null) {
            // For example, with stored id "b" and a cached device whose id is "a", the device for
            // "b" is fetched and replaces the cache.
            if (defaultDevice == null || !defaultDevice.primary_id.equals(deviceId)) {
                // Whatever the lookup returns, null included, becomes the cache; a null cache
                // forces another lookup on the next call.
                defaultDevice = ApiService.get().getVirtualDeviceByPrimaryId(deviceId);
            }
        } else {
            // With no stored id the cache is dropped, so a default cleared elsewhere is never
            // served from memory.
            defaultDevice = null;
        }

        return defaultDevice;
    }

    /**
     * A null device passes a null id to the store; getDefaultDevice then takes its no-id branch
     * only if the store reads it back as null.
     */
    public static void saveDefaultVirtualDevice(Context context, VirtualDevice virtualDevice) {
        String deviceid = null;
        if (virtualDevice != null) {
            deviceid = virtualDevice.primary_id;
        }

        Utils.saveStringToDefaultPref(context, PREFE_KEY_DEFAULT_VIRTUAL_DEVICE_ID, deviceid);
    }

    /**
     * Same caching rule as getDefaultDevice, applied to the stored resolution id and the
     * defaultScreenRes field.
     */
    public static ScreenRes getDefaultScreenRes(Context context) {
        String resid = Utils.getStringFromSharedPref(context, PREFE_KEY_DEFAULT_SCREEN_RES_ID, null);
        if (resid != null) {
            if (defaultScreenRes == null || !defaultScreenRes.primary_id.equals(resid)) {
                defaultScreenRes = ApiService.get().getScreenResByPrimaryId(resid);
            }
        } else {
            defaultScreenRes = null;
        }

        return defaultScreenRes;
    }

    public static void saveDefaultScreenRes(Context context, ScreenRes screenRes) {
        String resid = null;
        if (screenRes != null) {
            resid = screenRes.primary_id;
        }
        Utils.saveStringToDefaultPref(context, PREFE_KEY_DEFAULT_SCREEN_RES_ID, resid);
    }

    public static void saveGuessDevice(Context context, VirtualDevice virtualDevice) {
        String deviceid = null;
        if (virtualDevice != null) {
            deviceid = virtualDevice.primary_id;
        }
        Utils.saveStringToDefaultPref(context, PREFE_KEY_GUESSED_VIRTUAL_DEVICE_ID, deviceid);
    }

    /**
     * Unlike the default device, the guessed device is not cached, so every call with a stored id
     * does a fresh ApiService lookup.
     */
    public static VirtualDevice getGuessedDevice(Context context) {
        String deviceid = Utils.getStringFromSharedPref(context, PREFE_KEY_GUESSED_VIRTUAL_DEVICE_ID, null);
        if (deviceid != null) {
            return ApiService.get().getVirtualDeviceByPrimaryId(deviceid);
        } else {
            return null;
        }
    }

    public static boolean hasGuessedDevice(Context context) {
        String deviceid = Utils.getStringFromSharedPref(context, PREFE_KEY_GUESSED_VIRTUAL_DEVICE_ID, null);
        return deviceid != null;
    }

    /**
     * Compares ids ignoring case, while getDefaultDevice matches its cache case-sensitively;
     * virtualDeivce must be non-null whenever an id is stored.
     */
    public static boolean isDefaultDevice(Context context, VirtualDevice virtualDeivce) {
        String deviceid = Utils.getStringFromSharedPref(context, PREFE_KEY_DEFAULT_VIRTUAL_DEVICE_ID, null);
        if (deviceid != null) {
            return virtualDeivce.primary_id.equalsIgnoreCase(deviceid);
        }
        return false;
    }

    /**
     * Each setting getter reads a boolean under a key taken from string resources and falls back
     * to a bool resource default while the key is unset; the getters below use the same pattern.
     */
    public static boolean isGlareOpen(Context context) {
        return Utils.getBooleanFromDefaultPref(context, context.getString(R.string.preference_key_screen_glare), context.getResources().getBoolean(R.bool.default_setting_screen_glare));
    }

    /**
     * Falls back to BackgroundColor.getDefaultBackgroundColor both when nothing is stored and when
     * parsing yields null.
     */
    public static BackgroundColor getSavedBackgroundColor(Context context) {
        String saveColorJson = Utils.getStringFromSharedPref(context, PREFE_KEY_background_color, null);
        BackgroundColor selectedColor = null;
        if (saveColorJson != null) {
            selectedColor = Utils.gson.fromJson(saveColorJson, BackgroundColor.class);
        }

        if (selectedColor == null) {
            selectedColor = BackgroundColor.getDefaultBackgroundColor();
        }

        return selectedColor;
    }

    public static void saveBackgroundColor(Context context, BackgroundColor bc) {
        // Gson turns a null argument into the text "null", which getSavedBackgroundColor parses
        // back to null and then replaces with the default color.
        String saveColorJson = Utils.gson.toJson(bc);
        Utils.saveStringToDefaultPref(context, PREFE_KEY_background_color, saveColorJson);
    }

    public static void saveGlareSetting(Context context, boolean enable) {
        Utils.saveBooleanToDefaultPref(context, context.getString(R.string.preference_key_screen_glare), enable);
    }

    public static boolean isMonitorOpen(Context context) {
        return Utils.getBooleanFromDefaultPref(context, context.getString(R.string.preference_key_screenshot_monitor), context.getResources().getBoolean(R.bool.default_setting_screenshot_monitor));
    }

    public static boolean isStayInNotifyBarOpen(Context context) {
        return Utils.getBooleanFromDefaultPref(context, context.getString(R.string.preference_key_stay_in_notification_bar), context.getResources().getBoolean(R.bool.default_setting_stay_in_notification_bar));
    }

    public static boolean isAutoDeleteOpen(Context context) {
        return Utils.getBooleanFromDefaultPref(context, context.getString(R.string.preference_key_auto_delete_source_img), context.getResources().getBoolean(R.bool.default_setting_auto_delete_source_img));
    }


    public static boolean showNotificationIcon(Context context) {
        return Utils.getBooleanFromDefaultPref(context, context.getString(R.string.preference_key_show_notification_icon), context.getResources().getBoolean(R.bool.default_setting_show_notification_icon));
    }

    public static boolean startMonitorServiceOnBoot(Context context) {
        return Utils.getBooleanFromDefaultPref(context, context.getString(R.string.preference_key_start_monitor_service_on_boot), context.getResources().getBoolean(R.bool.default_setting_start_monitor_service_on_boot));
    }

    /**
     * The flag only ever goes from false to true here; clearAllDownloadData removes it together
     * with every other preference.
     */
    public static boolean isVirtualDeivceGuideShown(Context context) {
        return Utils.getBooleanFromDefaultPref(context, PREFE_KEY_virtual_deivce_guide_has_shown, false);
    }

    public static void setVirtualDeviceGuideHasShown(Context context) {
        Utils.saveBooleanToDefaultPref(context, PREFE_KEY_virtual_deivce_guide_has_shown, true);
    }

    /**
     * A null uri stores null under the key.
     */
    public static void saveCurrentShowingScreenshotImgUri(Context context, Uri uri) {
        if (uri != null) {
            Utils.saveStringToDefaultPref(context, PREFE_KEY_screenshot_uri, uri.toString());
        } else {
            Utils.saveStringToDefaultPref(context, PREFE_KEY_screenshot_uri, null);
        }
    }

    public static Uri getSavedScreenshotImgUri(Context context) {
        Uri defaultshotImgUri = null;
        String uriString = Utils.getStringFromSharedPref(context, PREFE_KEY_screenshot_uri, null);
        if (uriString != null) {
            defaultshotImgUri = Uri.parse(uriString);
        } else {
            defaultshotImgUri = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.drawable.default_screenshot);
        }
        return defaultshotImgUri;
    }

    public static void gotoVirtualDeviceActivity(Context context, VirtualDevice data) {
        Intent intent = new Intent(context, VirtualDeviceDetailActivity.class);
        intent.putExtra(VirtualDeviceDetailActivity.BUNDLE_KEY_VIRTUAL_DEVICE, data);
        context.startActivity(intent);
    }


    /**
     * context is used for the availability check, the toasts and the chooser title, and activity
     * only to start the picker for a result; with a null activity the hint toast is shown but no
     * picker opens.
     */
    public static void chooseScreenShot(Context context, Activity activity, int requestCode) {
        Intent chooseImageIntent = new Intent();
        chooseImageIntent.setType("image/*");
        chooseImageIntent.setAction(Intent.ACTION_GET_CONTENT);

        // Asks first whether any app can handle ACTION_GET_CONTENT for images, and shows the
        // no_apps_available toast instead of starting an activity when none can.
        if (Utils.isIntentAvailable(context, chooseImageIntent)) {
            Utils.showToast(context, R.string.please_choose_one_image);
            if (activity != null) {
                activity.startActivityForResult(Intent.createChooser(chooseImageIntent, context.getString(R.string.select_picture)), requestCode);
            }
        } else {
            Utils.showToast(context, R.string.no_apps_available);
        }
    }

    /**
     * Parses the stored device list and compares deviceId with each primary_id, stopping at the
     * first match; deviceId must be non-null, and with no stored list the answer is false.
     */
    public static boolean isInDownloadedList(Context context, String deviceId) {
        boolean result = false;
        String downloadedListJson = Utils.getStringFromSharedPref(context, PREFE_KEY_downloaded_virtual_devices_ids, null);
        if (downloadedListJson != null) {
            List<VirtualDevice> downloaded_ids = Utils.gson.fromJson(downloadedListJson, new TypeToken<List<VirtualDevice>>() {
            }.getType());
            for (VirtualDevice storedId : downloaded_ids) {
                if (deviceId.equals(storedId.primary_id)) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Reads, modifies and rewrites the whole JSON list each time; a device already present by
     * List.contains, which uses VirtualDevice equality, is not added twice.
     */
    public static void saveDownloadedVirtualDeviceId(Context context, VirtualDevice device) {
        List<VirtualDevice> downloaded_devices = null;
        String downloadedListJson = Utils.getStringFromSharedPref(context, PREFE_KEY_downloaded_virtual_devices_ids, null);
        if (downloadedListJson != null) {
            downloaded_devices = Utils.gson.fromJson(downloadedListJson, new TypeToken<List<VirtualDevice>>() {
            }.getType());
            // Devices are appended, so the list keeps the order of their first save.
            if (!downloaded_devices.contains(device)) {
                downloaded_devices.add(device);
            }
        } else {
            downloaded_devices = new ArrayList<VirtualDevice>();
            downloaded_devices.add(device);
        }
        String devicesJson = Utils.gson.toJson(downloaded_devices);
        Utils.saveStringToDefaultPref(context, PREFE_KEY_downloaded_virtual_devices_ids, devicesJson);
    }

    /**
     * Clears every entry in the default preferences, including settings, defaults, flags and
     * records, then deletes the resolution cache folder.
     */
    public static void clearAllDownloadData(Context context) {
        // commit() writes synchronously, so the preferences are already empty when the folder
        // deletion starts.
        PreferenceManager.getDefaultSharedPreferences(context).edit().clear().commit();
        File cacheFolder = new File(ScreenRes.getCacheFolderPath(context));

        try {
            // A failed deletion is only printed; the preferences stay cleared even if some cached
            // files remain.
            FileUtils.deleteDirectory(cacheFolder);
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Removes the first stored entry equal to virtualDevice and rewrites the preference only when
     * something was actually removed.
     */
    public static void deleteDownloadedVirtualDeviceFromRecords(Context context, VirtualDevice virtualDevice) {
        if (virtualDevice == null) {
            return;
        }

        String downloadedListJson = Utils.getStringFromSharedPref(context, PREFE_KEY_downloaded_virtual_devices_ids, null);
        if (downloadedListJson != null) {
            List<VirtualDevice> downloaded_devices = Utils.gson.fromJson(downloadedListJson, new TypeToken<List<VirtualDevice>>() {
            }.getType());
            boolean isRemoved = downloaded_devices.remove(virtualDevice);
            if (isRemoved) {
                String devicesJson = Utils.gson.toJson(downloaded_devices);
                Utils.saveStringToDefaultPref(context, PREFE_KEY_downloaded_virtual_devices_ids, devicesJson);
            }
        }
    }

    /**
     * Returns null when nothing was ever recorded; otherwise returns the recorded devices minus
     * those whose resolutions are not all on disk. The filtered list is not written back, so the
     * stored records still contain the dropped devices.
     */
    public static List<VirtualDevice> getAllDownloadedVirtualDevice(Context context) {
        // 下载过的设备，但是可能下载的全部或部分设备分辨率被删除了，故需要动态检测是否都存在
        List<VirtualDevice> device_in_records = null;
        String downloadedListJson = Utils.getStringFromSharedPref(context, PREFE_KEY_downloaded_virtual_devices_ids, null);
        if (downloadedListJson != null) {
            device_in_records = Utils.gson.fromJson(downloadedListJson, new TypeToken<List<VirtualDevice>>() {
            }.getType());
            Iterator<VirtualDevice> ite = device_in_records.iterator();
            while (ite.hasNext()) {
                VirtualDevice vd = ite.next();
                if (!vd.isAllScreenResDownload(context)) {
                    ite.remove();
                }
            }
        }

        return device_in_records;
    }


    /**
     * With isFromAutoCheck the dialog also shows an ignore-this-version checkbox; a manual check
     * shows only the message and the two buttons.
     */
    public static void showUpdateDialog(Context context, boolean isFromAutoCheck, int versionCode, String downloadPageUrl) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage("检测到了新版本的「" + context.getString(R.string.app_name) + "」");
        // Declared final and assigned only inside the auto-check branch, because the dismiss
        // listener closes over it.
        final CheckBox ignore_this_version_checkbox;
        if (isFromAutoCheck) {
            View dialogView = LayoutInflater.from(context).inflate(R.layout.layout_dialog_check_update, null);
            ignore_this_version_checkbox = ButterKnife.findById(dialogView, R.id.ignore_this_version_checkbox);
            builder.setView(dialogView);

            // Runs on every dismissal, whether from either button or a touch outside, so a checked
            // box is saved however the dialog is closed.
            builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (ignore_this_version_checkbox.isChecked()) {
                        // For example, versionCode 42 is stored as "42=true", which
                        // isThisVersionAutoUpdateIgnored matches exactly.
                        Utils.saveStringToDefaultPref(context, PREFE_KEY_ingore_version_auto_check_update, versionCode + "=true");
                    }

                }
            });
        }
        builder.setPositiveButton("去看看", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Dismisses before opening the URL, so the dismiss listener has already saved the
                // checkbox state by the time the browser starts.
                dialog.dismiss();
                Utils.openUrl(context, downloadPageUrl);
            }
        });

        builder.setNegativeButton("稍后提醒", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // Back and outside touches both cancel the dialog, which also leads to the dismiss
        // listener.
        builder.setCancelable(true);
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    public static boolean isThisVersionAutoUpdateIgnored(Context context, int versionCode) {
        String ignore_version = Utils.getStringFromSharedPref(context, PREFE_KEY_ingore_version_auto_check_update, null);

        // Exact string match: after "42=true" is saved, a check for 43 returns false, so a newer
        // version is offered again.
        return ignore_version != null && ignore_version.equals(versionCode + "=true");
    }

    /**
     * Queries the NewVersion class in the background and reads checkUpdate, versionCode,
     * versionName and downloadPageUrl from its single row. finishRunnable always gets a result,
     * which is false on error or when the row count is not exactly one.
     */
    public static void checkUpdate(final Context context, final boolean isFromAutoCheck, final TInterface<Boolean> finishRunnable) {
        AVQuery<AVObject> query = new AVQuery<AVObject>("NewVersion");
        query.findInBackground(new FindCallback<AVObject>() {
            public void done(List<AVObject> avObjects, AVException e) {
                boolean hasUpdate = false;
                // Zero rows or several rows are treated like an error: no dialog, no toast, and
                // hasUpdate stays false.
                if (e == null && avObjects != null && avObjects.size() == 1) {
                    AVObject avObject = avObjects.get(0);
                    boolean checkUpate = avObject.getBoolean("checkUpdate");
                    int versionCode = avObject.getInt("versionCode");
                    String versionName = avObject.getString("versionName");
                    final String downloadPageUrl = avObject.getString("downloadPageUrl");
                    LogUtil.LOGI("downloadPageUrl=" + downloadPageUrl + ",checkUpate=" + checkUpate + ",versioncode=" + versionCode);
                    // An update exists only when the remote versionCode is strictly greater, so an
                    // equal code, for example 42 against installed 42, counts as current.
                    if (versionCode > Utils.getVersionCode(context)) {
                        hasUpdate = true;
                    } else {
                        hasUpdate = false;
                    }

                    // hasUpdate itself reflects only the version comparison, so a newer version
                    // with checkUpdate off still reports true to finishRunnable while showing the
                    // up-to-date toast on a manual check.
                    if (checkUpate && hasUpdate) {
                        // A manual check always shows the dialog; an automatic check shows it
                        // unless this exact version was marked ignored.
                        if (!isFromAutoCheck || !isThisVersionAutoUpdateIgnored(context, versionCode)) {
                            showUpdateDialog(context, isFromAutoCheck, versionCode, downloadPageUrl);
                        }
                    } else {
                        // Silence on automatic checks keeps background checks from toasting when
                        // nothing is new.
                        if (!isFromAutoCheck) {
                            Utils.showToast(context, R.string.alread_newest_version);
                        }
                    }
                }

                if (finishRunnable != null) {
                    finishRunnable.onGetData(hasUpdate);
                }
            }
        });
    }


    public static boolean showOnlyAndroidBrand(Context context) {
        return Utils.getBooleanFromDefaultPref(context, PREFRE_KEY_SHOW_ONLY_ANDROID_BRAND, DEFAULT_VALUE_SHOW_ONLY_ANDROID_BRAND);
    }

    /**
     * Persists the switch first so that screens refreshed by the bus event already read false from
     * showOnlyAndroidBrand, then opens the first non-Android brand if any exists.
     */
    public static void onEasterEggFound(final Context context) {
        Utils.saveBooleanToDefaultPref(context, PREFRE_KEY_SHOW_ONLY_ANDROID_BRAND, false);

        // post a event to update UI
        BusProvider.get().post(new BusEvents.OnEasterEggFoundEvent());

        // Open the first non-Android brand
        List<DeviceBrand> non_android_brand_list = ApiService.get().getAllNonAndroidBrand();
        if (non_android_brand_list != null && non_android_brand_list.size() > 0) {
            AppUtils.gotoBrandDetailActivity(context, non_android_brand_list.get(0));
        }

    }

    public static void gotoBrandDetailActivity(Context context, DeviceBrand brand) {
        Intent intent = new Intent(context, BrandDetailActivity.class);
        intent.putExtra(BrandDetailActivity.BUNDLE_KEY_BRAND, brand);
        context.startActivity(intent);
    }


    public static void gotoLandscapeDeviceViewpagerActivity(Context context, DeviceBrand brand, boolean isInDefaultFragment) {
        Intent intent = new Intent(context, LandscapeDevicesViewpagerActivity.class);
        intent.putExtra(LandscapeDevicesViewpagerActivity.BUNDLE_KEY_BRAND, brand);
        intent.putExtra(LandscapeDevicesViewpagerActivity.BUNDLE_KEY_IS_IN_DEFAULT_FRAGMENT, isInDefaultFragment);
        context.startActivity(intent);
    }

    /**
     * Lazily built cache of candidate screenshot folders, rebuilt only when null or empty.
     */
    static List<String> screenShotDirs = null;

    public static List<String> getScreenShotDirs() {
        if (screenShotDirs == null || screenShotDirs.size() == 0) {
            String sSuspectedScreenshotPath1 = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/Screenshots/";
            String sSuspectedScreenshotPath2 = Environment.getExternalStorageDirectory() + "/Screenshots/";
            // Unlike the other three, this path has no storage prefix, so it points to
            // /DCIM/Screenshots/ at the filesystem root.
            String sSuspectedScreenshotPath3 = "/" + Environment.DIRECTORY_DCIM + "/Screenshots/";
            String sSuspectedScreenshotPath4 = Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_DCIM + "/Screenshots/";
            screenShotDirs = new ArrayList<String>();
            screenShotDirs.add(sSuspectedScreenshotPath1);
            screenShotDirs.add(sSuspectedScreenshotPath2);
            screenShotDirs.add(sSuspectedScreenshotPath3);
            screenShotDirs.add(sSuspectedScreenshotPath4);
        }
        return screenShotDirs;
    }

    /*
    遍历所有可能的系统截图文件夹，取文件数量最多的那个作为默认打开的位置
     */
    public static String getAvailableScreenShotDir() {
        // Counts the entries of each candidate folder; a null list from File.list counts as 0.
        List<String> screenShotDirs = getScreenShotDirs();
        int fileCount = 0;
        String resultPath = null;
        for (String path : screenShotDirs) {
            File dirFile = new File(path);
            if (dirFile.isDirectory() && dirFile.exists()) {
                String[] children = dirFile.list();
                int childCount = children == null ? 0 : children.length;
                LogUtil.LOGI("   path=" + path + ",count=" + childCount);
                // The strict comparison keeps the earlier folder on a tie, and because fileCount
                // starts at 0, the method returns null when every candidate is missing or empty.
                if (childCount > fileCount) {
                    fileCount = childCount;
                    resultPath = path;
                }
            }
        }

        return resultPath;
    }

    /**
     * Output size is the shell image size; layers are drawn bottom to top as background color,
     * shell, screenshot at the edge_size offset, and then glare, so each later layer covers the
     * earlier ones where they overlap.
     */
    public static Bitmap generateFrame(Context context, ScreenRes screenRes, Uri selectedScreenshotUri, BackgroundColor bkcolor, boolean addGlare) {
        Bitmap result = null;
        try {
            // Shell and glare files come from the resolution's local download, so both must be on
            // disk before this runs.
            Uri shellimgUri = Uri.fromFile(screenRes.getScreenImgFile(context));
            Uri glareimgUri = Uri.fromFile(screenRes.getGlareImgFile(context));
            Bitmap shellSrcBitmap = Utils.decodeUri(context, shellimgUri);
            Bitmap glareSrcBitmap = Utils.decodeUri(context, glareimgUri);
            if (shellSrcBitmap != null) {
                LogUtil.LOGI("shellSrcBitmap  width=" + shellSrcBitmap.getWidth() + ",height=" + shellSrcBitmap.getHeight());
            }
            Bitmap scaledScreenshot = null;
            if (selectedScreenshotUri != null) {
                Bitmap screenshotSrcBitmap = Utils.decodeUri(context, selectedScreenshotUri);
                // An undecodable screenshot aborts the whole frame and returns null rather than
                // drawing the shell alone.
                if (screenshotSrcBitmap == null) {
                    return null;
                }
                LogUtil.LOGI("screenshotSrcBitmap  width=" + screenshotSrcBitmap.getWidth() + ",height=" + screenshotSrcBitmap.getHeight());

                int targetwidth = screenRes.expected_screen_size.width;
                int targetheight = screenRes.expected_screen_size.height;
                LogUtil.LOGI("target width=" + targetwidth + ",targetheight=" + targetheight + ",screenres type=" + screenRes.orientation_and_type);

                // Only portrait_2d and landscape_2d produce a screenshot layer; for any other type
                // scaledScreenshot stays null and the frame holds just the background, shell and
                // optional glare.
                if (screenRes.orientation_and_type == ScreenType.portrait_2d) {
                    scaledScreenshot = cropBitmap(screenshotSrcBitmap, targetwidth, targetheight);
                } else if (screenRes.orientation_and_type == ScreenType.landscape_2d) {
                    LogUtil.LOGI("landscape");
                    // A taller-than-wide image in a landscape frame is rotated by -90 degrees
                    // first, so for example a 1080x1920 capture becomes 1920x1080 before cropping.
                    if (screenshotSrcBitmap.getHeight() > screenshotSrcBitmap.getWidth()) {
                        LogUtil.LOGI("rotate");
                        Matrix matrix = new Matrix();
                        matrix.postRotate(-90); /*翻转270度*/
                        Bitmap rotatedbitmap = Bitmap.createBitmap(screenshotSrcBitmap, 0, 0, screenshotSrcBitmap.getWidth(), screenshotSrcBitmap.getHeight(), matrix, true);
                        // For landscape the target width and height are passed swapped: with
                        // expected_screen_size 720x1280, the crop comes out 1280 wide and 720
                        // tall.
                        scaledScreenshot = cropBitmap(rotatedbitmap, targetheight, targetwidth);
                    } else {
                        scaledScreenshot = cropBitmap(screenshotSrcBitmap, targetheight, targetwidth);

                    }
                }
            }

            LogUtil.LOGI("screenres.edgesize=" + screenRes.edge_size);

            // The ARGB_8888 config keeps an alpha channel, so a transparent background color
            // survives into the saved PNG.
            result = Bitmap.createBitmap(shellSrcBitmap.getWidth(), shellSrcBitmap.getHeight(), Bitmap.Config.ARGB_8888);

            Canvas canvas = new Canvas(result);
            // With a null bkcolor no fill is drawn at all.
            if (bkcolor != null) {
                if (bkcolor.isTransparent) {
                    canvas.drawColor(Color.parseColor("#00000000"));
                } else {
                    canvas.drawColor(Color.parseColor(bkcolor.colorString));
                }
            }
            canvas.drawBitmap(shellSrcBitmap, 0, 0, null);
            if (scaledScreenshot != null) {
                // edge_size gives the top-left corner of the screen area inside the shell, so the
                // cropped screenshot's size and this offset together must fit within the shell
                // bitmap.
                canvas.drawBitmap(scaledScreenshot, screenRes.edge_size.width, screenRes.edge_size.height, null);
            }

            // The glare bitmap is drawn from 0,0 at its own size, so it lines up only when it has
            // the same dimensions as the shell.
            if (addGlare) {
                canvas.drawBitmap(glareSrcBitmap, 0, 0, null);
            }

        } catch (IOException e) {
            // An IOException from decoding leaves result null, because the output bitmap is
            // created only after all decodes succeed.
            e.printStackTrace();
        }

        return result;
    }


    private static Bitmap cropBitmap(Bitmap screenshotSrcBitmap, int targetwidth, int targetheight) {
        return scaleCenterCrop(screenshotSrcBitmap, targetwidth, targetheight);
    }


    /**
     * Scales uniformly until the source covers the target, then centers it so the overflow is cut
     * equally from both sides.
     */
    private static Bitmap scaleCenterCrop(Bitmap source, int newWidth, int newHeight) {
        int sourceWidth = source.getWidth();
        int sourceHeight = source.getHeight();

        // Compute the scaling factors to fit the new height and width, respectively.
        // To cover the final image, the final scaling will be the bigger
        // of these two.
        float xScale = (float) newWidth / sourceWidth;
        float yScale = (float) newHeight / sourceHeight;
        // Taking the larger factor guarantees coverage: for a 1080x1920 source into 720x1200,
        // xScale is 0.667 and yScale is 0.625, so 0.667 is used and the scaled size is 720x1280.
        float scale = Math.max(xScale, yScale);

        // Now get the size of the source bitmap when scaled
        float scaledWidth = scale * sourceWidth;
        float scaledHeight = scale * sourceHeight;

        // Let's find out the upper left coordinates if the scaled bitmap
        // should be centered in the new size give by the parameters
        float left = (newWidth - scaledWidth) / 2;
        // Continuing that example, top is (1200 - 1280) / 2 = -40, so 40 pixels are cut from the
        // top and 40 from the bottom, while left is 0.
        float top = (newHeight - scaledHeight) / 2;

        // The target rectangle for the new, scaled version of the source bitmap
        RectF targetRect = new RectF(left, top, left + scaledWidth, top + scaledHeight);

        // Finally, we create a new bitmap of the specified size and draw our new,
        // scaled bitmap onto it.
        Bitmap dest = Bitmap.createBitmap(newWidth, newHeight, source.getConfig());
        Canvas canvas = new Canvas(dest);
        // A null source rectangle draws the whole source scaled into targetRect, and any parts
        // outside dest are clipped.
        canvas.drawBitmap(source, null, targetRect, null);

        return dest;
    }


    /**
     * A null device list gives false; otherwise the result is true only if every device of the
     * brand reports all its resolutions downloaded.
     */
    public static boolean isBrandDownloaded(Context context, String brandId) {
        boolean result = false;
        List<VirtualDevice> virtual_devices = ApiService.get().getAllVirtualDeviceOfBrand(brandId);
        if (virtual_devices != null) {
            result = true;
            for (VirtualDevice vd : virtual_devices) {
                if (!vd.isAllScreenResDownload(App.getContext())) {
                    result = false;
                }
            }
        } else {
            result = false;
        }
        return result;
    }

    /**
     * Runs on Utils.threadPoolExecutor, downloads each device not yet fully downloaded one after
     * another, and only after the loop finishes hands the full list, not just the newly downloaded
     * devices, to tInterface through UIHandler.
     */
    public static void tryGetOrDownloadAllDeviceOfBrand(final Context context, final boolean saveDownloadRecord, final String landscapeAreaBrandId, final TInterface<List<VirtualDevice>> tInterface) {
        Utils.threadPoolExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final List<VirtualDevice> virtual_devices = ApiService.get().getAllVirtualDeviceOfBrand(landscapeAreaBrandId);
                for (VirtualDevice vd : virtual_devices) {
                    if (!vd.isAllScreenResDownload(App.getContext())) {
                        vd.downloadAllScreenResDirectly(context, saveDownloadRecord, null);
                    }
                }
                // Posting through UIHandler moves the callback off the pool thread onto that
                // handler's thread.
                UIHandler.get().post(new Runnable() {
                    @Override
                    public void run() {
                        if (tInterface != null) {
                            tInterface.onGetData(virtual_devices);
                        }
                    }
                });
            }
        });
    }

    /**
     * Same background download loop as tryGetOrDownloadAllDeviceOfBrand, but with no completion
     * callback.
     */
    public static void tryDownloadAllDeviceOfBrand(final Context context, final boolean saveDownloadRecord, final String landscapeAreaBrandId) {
        Utils.threadPoolExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final List<VirtualDevice> virtual_devices = ApiService.get().getAllVirtualDeviceOfBrand(landscapeAreaBrandId);
                for (VirtualDevice vd : virtual_devices) {
                    if (!vd.isAllScreenResDownload(App.getContext())) {
                        vd.downloadAllScreenResDirectly(context, saveDownloadRecord, null);
                    }
                }
            }
        });
    }

    /**
     * Fixes one timestamp and derives both the file name and the MediaStore times from it, so the
     * name and the recorded dates agree.
     */
    private static ImageMetadata prepareMetadata() {
        ImageMetadata meta = new ImageMetadata();
        meta.imageTime = System.currentTimeMillis();

        // Date string used in the file name
        String imageDate = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss").format(new Date(meta.imageTime));

        // Create output directory if necessary
        File outputDir = new File(ConfigString.getOutputFolderPath());
        // The mkdirs result is not checked, so a folder that cannot be created only shows up later
        // when the image is written.
        outputDir.mkdirs();

        // Build the output file name
        meta.imageFileName = String.format(ConfigString.DFG_FILE_NAME_TEMPLATE, imageDate);
        meta.imageFilePath = new File(outputDir, meta.imageFileName).getAbsolutePath();

        return meta;
    }

    /**
     * Fields are package-private and filled only by prepareMetadata.
     */
    public static class ImageMetadata {
        String imageFileName;
        String imageFilePath;
        long imageTime;

        @Override
        public String toString() {
            return "ImageMetadata{" +
                    "imageFileName='" + imageFileName + '\'' +
                    ", imageFilePath='" + imageFilePath + '\'' +
                    ", imageTime=" + imageTime +
                    '}';
        }
    }

    /**
     * Returns the content Uri of the saved image, or null after posting a failure notification
     * when the file is missing, is not a regular file, or the frame cannot be built.
     */
    public static Uri makeScreenShotFromFile(Context context, ScreenRes screenRes, String deviceName, File file) {
        Uri result = null;
        if (file != null && file.exists() && file.isFile()) {
            Uri screenshotUri = Uri.fromFile(file);
            LogUtil.LOGI("screenshotUri==null?" + (screenshotUri == null));
            // Background color and glare come from the saved preferences at call time, not from
            // parameters.
            Bitmap combinedBitmap = AppUtils.generateFrame(context, screenRes, screenshotUri, AppUtils.getSavedBackgroundColor(context), AppUtils.isGlareOpen(context));
            if (combinedBitmap != null) {
                UriFileObject uriFileObject = makeScreenShotFromCombinedBitmap(context, screenRes.primary_id, screenshotUri, deviceName, combinedBitmap);
                if (uriFileObject != null) {
                    result = uriFileObject.uri;
                }
            } else {
                showFailedImageNotification(context, context.getString(R.string.unknown_error_title), context.getString(R.string.unknown_error_text), null);
            }
        } else {
            showFailedImageNotification(context, context.getString(R.string.failed_open_screenshot_title), context.getString(R.string.no_image_received), null);
        }

        return result;
    }


    /**
     * Posts the in-progress notification first, then inserts a MediaStore row, streams the PNG
     * into it, updates the size, and swaps in the saved notification. On any write failure the row
     * is deleted and the failure notification replaces the progress one.
     */
    public static UriFileObject makeScreenShotFromCombinedBitmap(Context context, String screenResPrimaryId, Uri srcImageUri, String deviceName, Bitmap combinedBitmap) {
        LogUtil.LOGI("screenResPrimaryId=" + screenResPrimaryId + ",srcImageFile=" + srcImageUri.toString());
        NotificationCompat.Builder notifyBuilder = showStartMakingNotification(context, combinedBitmap);

        ImageMetadata metaData = prepareMetadata();

        // Push image into the system's media library
        ContentValues values = new ContentValues();
        ContentResolver resolver = context.getContentResolver();
        values.put(MediaStore.Images.Media.DATA, metaData.imageFilePath);
        values.put(MediaStore.Images.Media.TITLE, metaData.imageFileName);
        values.put(MediaStore.Images.Media.DISPLAY_NAME, metaData.imageFileName);
        // DATE_TAKEN gets milliseconds while DATE_ADDED and DATE_MODIFIED get seconds, so 12,345
        // ms becomes 12 for the last two.
        long imageTimeSec = metaData.imageTime / 1000;
        values.put(MediaStore.Images.Media.DATE_TAKEN, metaData.imageTime);
        values.put(MediaStore.Images.Media.DATE_ADDED, imageTimeSec);
        values.put(MediaStore.Images.Media.DATE_MODIFIED, imageTimeSec);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        // Width and height columns are filled only from Jelly Bean upward.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            values.put(MediaStore.Images.Media.WIDTH, combinedBitmap.getWidth());
            values.put(MediaStore.Images.Media.HEIGHT, combinedBitmap.getHeight());
        }
        // The row is created before any bytes exist, and the DATA column set above tells the
        // provider which file path to use.
        Uri savedImageUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

        OutputStream resultOutputStream = null;
        try {
            // Publish the bitmap
            if (savedImageUri == null || TextUtils.getTrimmedLength(combinedBitmap.toString()) == 0) {
                throw new IOException("Content Resolved could not save image");
            }
            // Writing through the resolver's stream puts the PNG where the provider maps the new
            // row.
            resultOutputStream = resolver.openOutputStream(savedImageUri);
            // compress reports a failed write by returning false, not by throwing.
            if (!combinedBitmap.compress(Bitmap.CompressFormat.PNG, 100, resultOutputStream)) {
                throw new IOException("could not write image");
            }
            resultOutputStream.flush();
            resultOutputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
            // The row of an image that was not written is dropped, so the gallery shows no empty entry.
            if (savedImageUri != null) {
                resolver.delete(savedImageUri, null, null);
            }
            // Setting the Uri to null sends the code past the try to the failure notification
            // branch instead of the success branch.
            savedImageUri = null;
        } finally {
            // The bitmap is recycled in both the success and failure cases, so callers must not
            // use combinedBitmap after this method returns.
            IOUtils.closeQuietly(resultOutputStream);
            // Dispose of the bitmap to free up the memory
            combinedBitmap.recycle();
        }
        UriFileObject result = null;
        if (savedImageUri != null) {
            // Once we reach here, the image has been saved
            // Update image meta data to reflect size
            values.clear();
            File resultImgFile = new File(metaData.imageFilePath);
            values.put(MediaStore.Images.Media.SIZE, resultImgFile.length());
            resolver.update(savedImageUri, values, null, null);
            showEndMakingNotification(context, notifyBuilder, savedImageUri, metaData.imageFilePath, deviceName);

            result = new UriFileObject();
            result.uri = savedImageUri;
            result.file = resultImgFile;

            // Records the output against the resolution and source image so that
            // getLastMakeResultFile can find it later.
            saveLastMakeResultFile(screenResPrimaryId, srcImageUri, metaData.imageFilePath);

        } else {
            showFailedImageNotification(context, context.getString(R.string.unknown_error_title), context.getString(R.string.unknown_error_text), null);
        }
        return result;
    }

    public static class UriFileObject {
        public Uri uri;
        public File file;

        /**
         * Builds a file-scheme Uri from the path rather than a MediaStore content Uri.
         */
        public UriFileObject(String filePath) {
            file = new File(filePath);
            uri = Uri.fromFile(file);
        }

        public UriFileObject() {

        }
    }

    /**
     * Builds a square preview from the shorter side of the bitmap, desaturated and lightened,
     * shows it with an indeterminate progress bar, and returns the builder so that
     * showEndMakingNotification can update the same notification.
     */
    public static NotificationCompat.Builder showStartMakingNotification(Context context, Bitmap combinedBitmap) {
        final int w = combinedBitmap.getWidth();
        final int h = combinedBitmap.getHeight();
        final int nw, nh;
        final int NOTIFY_ICON_FIXED_SIZE = context.getResources().getDimensionPixelSize(
                android.R.dimen.notification_large_icon_height);
        // For example, a 1200x2000 bitmap gives a 1200x1200 preview.
        if (w < h) {
            nw = nh = w;
        } else {
            nw = nh = h;
        }
        // Falls back to ARGB_8888 when the source reports no config, since createBitmap needs one.
        Bitmap preview = Bitmap.createBitmap(nw, nh,
                combinedBitmap.getConfig() == null
                        ? Bitmap.Config.ARGB_8888
                        : combinedBitmap.getConfig());
        Canvas c = new Canvas(preview);

        // paint image in dim grayscale behind the notification background
        ColorMatrix grayscale = new ColorMatrix();
        // A saturation of 0.25 keeps a quarter of the color, which is what gives the dim grayscale
        // look.
        grayscale.setSaturation(0.25f);
        Paint faded = new Paint();
        faded.setColorFilter(new ColorMatrixColorFilter(grayscale));
        Matrix matrix = new Matrix();
        // The negative offsets center the bitmap: 1200x2000 is translated by (0, -400), so the
        // middle 1200 rows land in the square.
        matrix.postTranslate((nw - w) / 2, (nh - h) / 2);
        c.drawBitmap(combinedBitmap, matrix, faded);

        // lighten the preview with a translucent white overlay
        c.drawColor(0x40FFFFFF);

        // scale it to fit in the big picture of the notification
        Bitmap largeIcon = Bitmap.createScaledBitmap(preview,
                NOTIFY_ICON_FIXED_SIZE, NOTIFY_ICON_FIXED_SIZE,
                true);

        // Intent when user tab on the notificaiont
        Intent nullIntent = new Intent(context, MainActivity.class);
        nullIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // FLAG_NO_CLEAR is added to the built Notification, not to the builder, so the later
        // notification built from the same builder does not carry it and can be swiped away.
        int notificationFlags = Notification.FLAG_NO_CLEAR;
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context)
                .setTicker(context.getString(R.string.screenshot_saving_ticker))
                .setContentTitle(context.getString(R.string.screenshot_saving_title))
                .setSmallIcon(R.drawable.ic_actionbar_logo)
                .setStyle(new NotificationCompat.BigPictureStyle().bigPicture(preview))
                .setContentIntent(PendingIntent.getActivity(context, 0, nullIntent, 0))
                .setWhen(System.currentTimeMillis())
                .setProgress(0, 0, true)
                .setLargeIcon(largeIcon);

        // When the user hides the notification icon, both the progress and result notifications
        // use minimum priority instead of default.
        if (AppUtils.showNotificationIcon(context)) {
            notificationBuilder.setPriority(Notification.PRIORITY_DEFAULT);
        } else {
            notificationBuilder.setPriority(Notification.PRIORITY_MIN);
        }

        Notification n = notificationBuilder.build();
        n.flags |= notificationFlags;
        notificationManager.notify(NOTIFICATION_ID_MAKING_SCREENSHOT, n);

        return notificationBuilder;
    }

    /**
     * Reuses the builder and id of the progress notification, so this replaces it with share and
     * rate actions plus a tap that opens the saved PNG.
     */
    public static void showEndMakingNotification(Context context, NotificationCompat.Builder notificationBuilder, Uri resultImgUri, String resultImgPath, String deviceName) {
        // Show the intent chooser dialog
        Intent chooserIntent = new Intent(context, ShareDialogActivity.class);

        // The share action carries the file path, not the content Uri, so ShareDialogActivity
        // works from the path.
        ShareDialogActivity.setIntentParams(chooserIntent, resultImgPath);
        notificationBuilder.addAction(R.drawable.ic_action_share,
                context.getString(R.string.share),
                PendingIntent.getActivity(context, 0, chooserIntent, Intent.FLAG_ACTIVITY_NEW_TASK));

        Uri marketUri = Uri.parse(ConfigString.MARKET_URL);
        Intent rateIntent = new Intent(Intent.ACTION_VIEW, marketUri);
        notificationBuilder.addAction(R.drawable.ic_action_star,
                context.getString(R.string.rate),
                PendingIntent.getActivity(context, 0, rateIntent, Intent.FLAG_ACTIVITY_NEW_TASK));

        Intent launchIntent = new Intent(Intent.ACTION_VIEW);
        launchIntent.setDataAndType(resultImgUri, "image/png");
        launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // setProgress(0, 0, false) removes the indeterminate bar inherited from the builder, and
        // setAutoCancel closes the notification once it is tapped.
        notificationBuilder.setContentTitle(context.getString(R.string.screenshot_saved_title))
                .setContentText(context.getString(R.string.single_screenshot_saved, deviceName))
                .setContentIntent(PendingIntent.getActivity(context, 0, launchIntent, 0))
                .setWhen(System.currentTimeMillis())
                .setProgress(0, 0, false)
                .setAutoCancel(true);

        if (AppUtils.showNotificationIcon(context)) {
            notificationBuilder.setPriority(Notification.PRIORITY_DEFAULT);
        } else {
            notificationBuilder.setPriority(Notification.PRIORITY_MIN);
        }

        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(
                        Context.NOTIFICATION_SERVICE);
        notificationManager.notify(NOTIFICATION_ID_MAKING_SCREENSHOT, notificationBuilder.build());
    }

    /**
     * Posting under NOTIFICATION_ID_MAKING_SCREENSHOT replaces any progress notification still
     * showing, and a null summaryText leaves the big-text style without a summary line.
     */
    public static void showFailedImageNotification(Context context, String title, String content, String summaryText) {
        Notification notification =
                new NotificationCompat.Builder(context)
                        .setTicker(title)
                        .setContentTitle(title)
                        .setContentText(content)
                        .setStyle(new NotificationCompat.BigTextStyle().setBigContentTitle(title).bigText(content).setSummaryText(summaryText))
                        .setSmallIcon(R.drawable.ic_action_error)
                        .setWhen(System.currentTimeMillis())
                        .setAutoCancel(true)
                        .setContentIntent(PendingIntent.getActivity(context, 0, new Intent(context, MainActivity.class), 0))
                        .build();
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(NOTIFICATION_ID_MAKING_SCREENSHOT, notification);
    }


    /**
     * Never reassigned in this class, so isUsingWebPFormat always returns true here.
     */
    private static boolean useWebpFormat = true;

    public static boolean isUsingWebPFormat() {
        return useWebpFormat;
    }

    /**
     * 根据设置情况，处理七牛图片的地址
     */
    public static String handleQiniuImageUrl(String originalImgUrl) {
        // Appends the WebP conversion query to the URL when the flag is on, so the host serves
        // that format instead of the original.
        return isUsingWebPFormat() ? originalImgUrl + "?imageMogr2/format/webp" : originalImgUrl;
    }


    private final static String PREFE_KEY_last_make_result_image_path = "PREFE_KEY_last_make_result_image_path";

    /**
     * Returns the recorded output path for this resolution and source only while the file still
     * exists; a deleted output gives null, so the caller has to make the image again.
     */
    public static String getLastMakeResultFile(String screenResPrimaryId, Uri srcImageUri) {
        LogUtil.LOGI("screenResPrimaryId=" + screenResPrimaryId + ",srcuri=" + (srcImageUri == null ? "null" : srcImageUri.toString()));
        if (screenResPrimaryId != null) {
            String mapJson = Utils.getStringFromSharedPref(App.getContext(), PREFE_KEY_last_make_result_image_path, null);
            if (mapJson != null) {
                // Gson parses the JSON object into a raw HashMap, and the JSON string values come
                // back as Strings.
                Map<String, String> map = Utils.gson.fromJson(mapJson, HashMap.class);
                if (map != null) {
                    String s = map.get(screenResPrimaryId + "@@" + srcImageUri.toString());
                    if (s != null) {
                        File file = new File(s);
                        if (file.exists() && file.isFile()) {
                            return s;
                        }
                    }
                }
            }
        }
        return null;
    }


    /**
     * Read-modify-write of one JSON map in preferences: the whole map is loaded, one entry is put,
     * and the whole map is stored again, always through App.getContext() rather than a passed
     * context.
     */
    public static void saveLastMakeResultFile(String screenResPrimaryId, Uri srcImageUri, String resultFilePath) {
        LogUtil.LOGI("screenResPrimaryId=" + screenResPrimaryId + ",srcuri=" + (srcImageUri == null ? "null" : srcImageUri.toString()) + ",resultFilePath=" + resultFilePath);
        if (screenResPrimaryId != null) {
            String mapJson = Utils.getStringFromSharedPref(App.getContext(), PREFE_KEY_last_make_result_image_path, null);
            Map<String, String> map = null;
            if (mapJson != null) {
                map = Utils.gson.fromJson(mapJson, HashMap.class);
            } else {
                map = new HashMap<String, String>();
            }

            // A later result for the same resolution and source overwrites the earlier path, so
            // only the newest output is remembered.
            map.put(screenResPrimaryId + "@@" + srcImageUri.toString(), resultFilePath);

            String json = Utils.gson.toJson(map);
            Utils.saveStringToDefaultPref(App.getContext(), PREFE_KEY_last_make_result_image_path, json);
        }


    }

    public static void clearAllLastMakeResult() {
        Utils.saveStringToDefaultPref(App.getContext(), PREFE_KEY_last_make_result_image_path, null);
    }


    /**
     * Fixed at true; nothing in this class reads a preference for it.
     */
    public static boolean isUseLandscapeDevicesViewpager() {
        return true;
    }


    /**
     * The key mixes an underscore and a hyphen, and the code uses it exactly as written.
     */
    private final static String PREFE_KEY_CURRENT_VERSION_BUILD = "PREFE_KEY_CURRENT_VERSION-BUILD";

    /**
     * 版本号或构建号变化时，清除已下载的数据。
     */
    public static void tryDeleteLastVersionData(Context context) {
        // Combines name and code, so for example version name "1.2" with code 12 gives "1.2-12"; a
        // change in either one triggers the wipe.
        String versionStr = Utils.getVersionName(context) + "-" + Utils.getVersionCode(context);
        String savedVersionString = Utils.getStringFromSharedPref(context, PREFE_KEY_CURRENT_VERSION_BUILD, null);
        // A first run with nothing stored also wipes, which clears every default preference
        // through clearAllDownloadData.
        if (savedVersionString == null || !savedVersionString.equals(versionStr)) {
            LogUtil.LOGI("will delete download data ");
            clearAllDownloadData(context);
        }
        // Saving after the wipe is required: clearAllDownloadData erases this key too, and saving
        // it first would leave nothing stored, so every launch would wipe again.
        Utils.saveStringToDefaultPref(context, PREFE_KEY_CURRENT_VERSION_BUILD, versionStr);
    }


    /**
     * Same pattern as the other setting getters, but uses App.getContext() so it can be called
     * without a context.
     */
    public static boolean isDkjtTestingModeEnabled() {
        return Utils.getBooleanFromDefaultPref(App.getContext(), App.getContext().getString(R.string.preference_key_dkjt_testing_mode), App.getContext().getResources().getBoolean(R.bool.default_setting_dkjt_testing_mode));
    }


    public static void setDkjtTestingMode(boolean startDebugMode) {
        Utils.saveBooleanToDefaultPref(App.getContext(), App.getContext().getString(R.string.preference_key_dkjt_testing_mode), startDebugMode);
    }

}
