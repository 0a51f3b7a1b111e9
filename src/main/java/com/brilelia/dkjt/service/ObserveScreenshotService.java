/*
 * Watches screenshot folders and, for each finished image written there, builds a new image in the
 * background from the default ScreenRes and its virtual device, optionally deleting the original.
 * Control arrives through onStartCommand actions: init comes from startServiceForReInit or a
 * sticky restart, and pause, resume and exit come from the notification buttons. The static
 * observers list, folderPaths and isPaused are shared by the action handlers and the notification
 * builder. Observers are always stopped before the list is rebuilt, and the bus registration made
 * in onCreate is undone in onDestroy.
 */
package com.brilelia.dkjt.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.FileObserver;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.squareup.otto.Subscribe;
import com.brilelia.dkjt.App;
import com.brilelia.dkjt.R;
import com.brilelia.dkjt.api.ApiService;
import com.brilelia.dkjt.model.BusEvents;
import com.brilelia.dkjt.model.ScreenRes;
import com.brilelia.dkjt.model.VirtualDevice;
import com.brilelia.dkjt.ui.activity.MainActivity;
import com.brilelia.dkjt.utils.AppUtils;
import com.brilelia.dkjt.utils.BusProvider;
import com.brilelia.dkjt.utils.LogUtil;
import com.brilelia.dkjt.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ObserveScreenshotService extends Service {
    private static final String ACTION_init = "ObserveScreenshotService_ACTION_init";
    private static final String ACTION_pause_monitor_function = "ObserveScreenshotService_ACTION_pause_monitor_function";
    private static final String ACTION_resume_monitor_function = "ObserveScreenshotService_ACTION_resume_monitor_function";
    private static final String ACTION_exit_all = "ObserveScreenshotService_ACTION_exit_all";
    /**
     * Static, so the list can outlive a service instance; initScreenShot stops every entry before
     * clearing it, or dropped observers would keep delivering events.
     */
    static List<FileObserver> observers;
    /**
     * Filled by initScreenshotMonitorFolders; initScreenShot creates one observer per entry.
     */
    List<String> folderPaths;
    /**
     * Set by the notification's pause button, cleared when watching starts again.
     */
    boolean isPaused;

    @Override
    public IBinder onBind(Intent intent) {
        // Started only, never bound.
        return null;
    }

    public void onCreate() {
        super.onCreate();
        LogUtil.LOGI("ObserveScreenshotService onCreate is called");
        // Lets onScreenResCheckedEvent receive DefaultDeviceChangedEvent; onDestroy unregisters
        // it.
        BusProvider.get().register(this);
    }

    /**
     * 重新开始sevice
     */
    public static void startServiceForReInit(Context context) {
        // ACTION_init routes onStartCommand to initObservers, which rereads the settings and
        // rebuilds the observers.
        Intent generateIntent = new Intent(context, ObserveScreenshotService.class);
        generateIntent.setAction(ACTION_init);
        context.startService(generateIntent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtil.LOGI("ObserveScreenshotService onStartCommand is called ");
        if (intent != null)
            LogUtil.LOGI("intent.getAction()=" + intent.getAction());
        else
            LogUtil.LOGI("intent is null");

        // A non-null intent with a null or unknown action does nothing. A null intent comes from a
        // sticky restart by the system and is treated like ACTION_init.
        if (intent != null && intent.getAction() != null) {
            switch (intent.getAction()) {
                case ACTION_init:
                    initObservers();
                    break;
                case ACTION_resume_monitor_function:
                    LogUtil.LOGI("btn resume");
                    // The button is redrawn as pause before watching resumes. isPaused is cleared
                    // so later default-device events show the working text.
                    isPaused = false;
                    showMonitorNotification(false);
                    startAllWatching();
                    break;
                case ACTION_pause_monitor_function:
                    LogUtil.LOGI("btn pause");
                    // isPaused keeps the paused text and the resume button when
                    // onScreenResCheckedEvent rebuilds the notification.
                    isPaused = true;
                    showMonitorNotification(true);
                    stopAllWatching();
                    break;
                case ACTION_exit_all:
                    LogUtil.LOGI("exit");
                    exitService();
                    break;
            }
        } else if (intent == null) {
            initObservers();
        }

        // The base Service returns a sticky mode, which is why the null-intent branch above is
        // needed.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * onDestroy then unregisters from the bus, since stopSelf destroys the service.
     */
    private void exitService() {
        hideMonitorNotification();
        stopAllWatching();
        stopSelf();
    }

    /**
     * The notification is hidden first, so a stale one does not remain if the settings changed.
     * When monitoring is off, the whole service exits instead.
     */
    private void initObservers() {
        LogUtil.LOGI("");
        hideMonitorNotification();
        boolean isMonitorOpen = AppUtils.isMonitorOpen(this);
        boolean isStayInNotifyBarOpen = AppUtils.isStayInNotifyBarOpen(this);
        LogUtil.LOGI("isMonitorOpen=" + isMonitorOpen + ",isStayInNotifyBarOpen=" + isStayInNotifyBarOpen);
        if (isMonitorOpen) {
            initScreenShot();
            isPaused = false;
            startAllWatching();

            // With the setting off, the pause and exit buttons are unavailable, because they exist
            // only on this notification.
            if (isStayInNotifyBarOpen)
                showMonitorNotification(false);
            else
                hideMonitorNotification();
        } else {
            exitService();
        }
    }

    private void initScreenShot() {
        // Old observers must stop before new ones replace them, or each event would be handled
        // twice.
        stopAllWatching();
        initScreenshotMonitorFolders();
        if (observers == null)
            observers = new ArrayList<>();
        else
            observers.clear();

        // The observers are created unstarted; initObservers starts them through startAllWatching.
        for (final String folderPath : folderPaths) {
            observers.add(createScreenShotFolderObserver(folderPath));
        }
        LogUtil.LOGI("observers.size=" + observers.size());
    }

    public void onDestroy() {
        super.onDestroy();
        LogUtil.LOGI("ObserveScreenshotService onDestroy is called");
        hideMonitorNotification();
        BusProvider.get().unregister(this);
    }

    /**
     * The null checks let pause or resume arrive before any init has built the list.
     */
    public void startAllWatching() {
        if (observers != null) {
            for (FileObserver observer : observers) {
                if (observer != null)
                    observer.startWatching(); //开启监听
            }
        }
    }

    public void stopAllWatching() {
        if (observers != null) {
            for (FileObserver observer : observers) {
                if (observer != null) observer.stopWatching();
            }
        }
    }

    private void initScreenshotMonitorFolders() {
        folderPaths = AppUtils.getScreenShotDirs();

        for (String path : folderPaths) {
            File folder = new File(path);
            // Each folder is created if absent so FileObserver has a directory to watch. The
            // result of mkdirs is not checked.
            if (!folder.isDirectory() || !folder.exists()) {
                folder.mkdirs();
            }
        }
    }


    /**
     * 内部文件监听类
     */
    private FileObserver createScreenShotFolderObserver(final String path) {
        FileObserver observer = new FileObserver(path) {
            public void onEvent(int event, String strEventPath) {
                switch (event) {
                    // Only CLOSE_WRITE is handled, so the file is processed after the writer has
                    // closed it, not while bytes are still arriving.
                    case FileObserver.CLOSE_WRITE:
                        //图片写入完成时开始处理
                        String imagefileAbsolutePath = path + strEventPath;
                        // strEventPath is relative to the watched folder, so the folder path must
                        // end in a separator. For example, "/x/Screenshots/" + "a.png" gives
                        // "/x/Screenshots/a.png".
                        File imageFile = new File(imagefileAbsolutePath);
                        LogUtil.LOGI("eventid= CREATE,imagefileAbsolutePath=" + imagefileAbsolutePath + ",exists?" + imageFile.exists()
                                + ",isfile=" + imageFile.isFile() + ".length=" + imageFile.length());
                        if (Utils.hasImageExtension(imagefileAbsolutePath)) {
                            // Zero-length files are skipped, as they hold no image data yet.
                            if (imageFile.length() != 0) {
                                startGenerateService(imageFile);
                            }
                        }

                        break;
                }
            }
        };
        return observer;
    }

    /**
     * Runs on the FileObserver's event thread. The virtual device lookup happens here, while the
     * image work runs on Utils.threadPoolExecutor. Without a default ScreenRes, the file is only
     * logged.
     */
    private void startGenerateService(final File file) {
        LogUtil.LOGI("path=" + file.getAbsolutePath() + ",exists=" + file.exists() + ",isfile=" + file.isFile());
        final ScreenRes defaultScreenRes = AppUtils.getDefaultScreenRes(this);
        if (defaultScreenRes != null) {
            LogUtil.LOGI("defaultScreenRes=" + defaultScreenRes.virtual_device_id);
            final VirtualDevice virtualDevice = ApiService.get().getVirtualDeviceByPrimaryId(defaultScreenRes.virtual_device_id);

            Utils.threadPoolExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    Context context = App.getContext();
                    Uri uri = AppUtils.makeScreenShotFromFile(context, defaultScreenRes, virtualDevice.virtual_device_name, file);
                    // A null uri means the conversion failed, so the original is kept in that
                    // case.
                    if (uri != null) {
                        if (AppUtils.isAutoDeleteOpen(context)) {
                            if (file.delete()) {
                                LogUtil.LOGI("delete success .path=" + file.getAbsolutePath());
                            } else {
                                LogUtil.LOGI("delete fail  path=" + file.getAbsolutePath());
                            }

                            // The scan request is sent even when delete fails. It lets the media
                            // index catch up with the removed original.
                            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                    Uri.fromFile(file)));
                        }
                    }

                }
            });

        } else {
            LogUtil.LOGI("defaultScreenRes==null?" + (defaultScreenRes == null));
        }

    }

    /**
     * Cancels by id through the service's own NotificationManager.
     */
    public void hideNotification(Context cxt, int notifyid) {
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(notifyid);
    }

    /**
     * Rebuilds the notification when the default device changes, so its text shows whether a
     * default is set. It keeps the paused state, and stays away while the setting hides it.
     */
    @Subscribe
    public void onScreenResCheckedEvent(BusEvents.DefaultDeviceChangedEvent event) {
        if (AppUtils.isStayInNotifyBarOpen(this))
            showMonitorNotification(isPaused);
    }

    /**
     * isFromPauseBtn true means paused: it shows a resume button, otherwise a pause button, plus
     * an exit button in both cases. All three PendingIntents share request code 0, but their
     * actions differ, so they stay distinct. The text says "not set" whenever no default ScreenRes
     * exists, whatever the paused state.
     */
    public void showMonitorNotification(boolean isFromPauseBtn) {
        Intent notificationIntent = new Intent(this, MainActivity.class);
        // SINGLE_TOP reuses MainActivity if it is already on top. FLAG_CANCEL_CURRENT replaces any
        // earlier content intent.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        NotificationCompat.Builder localBuilder = new NotificationCompat.
                Builder(this).
                setSmallIcon(R.drawable.ic_actionbar_logo).
                setContentTitle(getString(R.string.app_name)).
                setContentIntent(PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT));
        String showText;
        // The setting only lowers the priority to MIN; the notification is still posted.
        if (AppUtils.showNotificationIcon(this))
            localBuilder.setPriority(Notification.PRIORITY_DEFAULT);
        else
            localBuilder.setPriority(Notification.PRIORITY_MIN);
        // 是否添加暂停监控功能
        if (isFromPauseBtn) {
            Intent intent = new Intent(this, ObserveScreenshotService.class);
            intent.setAction(ACTION_resume_monitor_function);
            PendingIntent pendingIntent = PendingIntent.getService(getApplicationContext(), 0, intent, 0);
            localBuilder.addAction(R.drawable.ic_resume_monitor, getString(R.string.resume_monitor), pendingIntent);
        } else {
            Intent intent = new Intent(this, ObserveScreenshotService.class);
            intent.setAction(ACTION_pause_monitor_function);
            PendingIntent pendingIntent = PendingIntent.getService(getApplicationContext(), 0, intent, 0);
            localBuilder.addAction(R.drawable.ic_pause_monitor, getString(R.string.pause_monitor), pendingIntent);
        }
        // 添加放弃监控功能
        Intent intent = new Intent(this, ObserveScreenshotService.class);
        intent.setAction(ACTION_exit_all);
        PendingIntent pendingIntent = PendingIntent.getService(getApplicationContext(), 0, intent, 0);
        localBuilder.addAction(R.drawable.ic_exit_monitor, getString(R.string.exit_monior), pendingIntent);

        if (AppUtils.getDefaultScreenRes(App.getContext()) != null) {
            if (isFromPauseBtn) {
                showText = getString(R.string.screenshot_monitor_paused);
            } else {
                showText = getString(R.string.screenshot_monitor_working);
            }
        } else {
            showText = getString(R.string.default_screenres_not_set);
        }

        localBuilder.setContentTitle(getString(R.string.app_name));
        localBuilder.setContentText(showText);
        Notification localNotification = localBuilder.build();
        // The flags are assigned rather than OR-ed, leaving only ongoing, so the user cannot swipe
        // the notification away.
        localNotification.flags = Notification.FLAG_ONGOING_EVENT;
        NotificationManager localNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The id must match hideMonitorNotification, or the notification cannot be cancelled.
        localNotificationManager.notify(AppUtils.NOTIFICATION_ID_OBSERVER_SERVICE, localNotification);
    }

    public void hideMonitorNotification() {
        hideNotification(this, AppUtils.NOTIFICATION_ID_OBSERVER_SERVICE);
    }

}
