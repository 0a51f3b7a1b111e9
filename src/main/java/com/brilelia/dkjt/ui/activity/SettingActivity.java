/*
 * Hosts the preference screen and a hidden gesture that turns testing mode on. The activity places
 * a framework PreferenceFragment in its container. Three quick taps on the toolbar enable testing
 * mode and rebuild the fragment so the testing-mode preference appears. While resumed, the
 * fragment listens for preference changes: it restarts the screenshot service when the monitor or
 * notification options change, and it enables or disables the options that depend on the monitor.
 * Changing testing mode opens a dialog that cannot be cancelled; its one button clears download
 * and API cached data and relaunches the app.
 */
package com.brilelia.dkjt.ui.activity;

import android.annotation.TargetApi;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.support.v7.app.AlertDialog;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;

import com.brilelia.dkjt.App;
import com.brilelia.dkjt.R;
import com.brilelia.dkjt.api.ApiService;
import com.brilelia.dkjt.service.ObserveScreenshotService;
import com.brilelia.dkjt.ui.activity.base.BaseBackableActivity;
import com.brilelia.dkjt.utils.AppUtils;
import com.brilelia.dkjt.utils.ConfigString;
import com.brilelia.dkjt.utils.LogUtil;
import com.brilelia.dkjt.utils.UIHandler;
import com.brilelia.dkjt.utils.Utils;

/**
 * Settings for this application
 */
public class SettingActivity extends BaseBackableActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        // This runs on first creation only. After recreation, the framework fragment manager
        // restores the existing fragment, and adding another would stack a second copy.
        if (savedInstanceState == null) {
            replaceFragment(R.id.settings_container, new SettingsFragment());
        }

        initTriggerTestingMode();
    }

    /**
     * Count of recent toolbar presses, reset by clearTouchTimesRunnable once 800 ms pass without a
     * new press.
     */
    int touchTimes = 0;
    Runnable clearTouchTimesRunnable = new Runnable() {
        @Override
        public void run() {
            touchTimes = 0;
        }
    };

    private void initTriggerTestingMode() {
        // three quick taps on the toolbar enable testing mode
        getToolbar().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Each press restarts the 800 ms window. Taps at 0, 500 and 1200 ms reach
                        // three, because no gap exceeds 800 ms; a 900 ms gap resets the count to
                        // zero first.
                        UIHandler.get().removeCallbacks(clearTouchTimesRunnable);
                        UIHandler.get().postDelayed(clearTouchTimesRunnable, 800);
                        touchTimes++;
                        if (touchTimes >= 3) {
                            startDkjtTestingMode();
                            // Reset so that a fourth quick tap does not fire the action again
                            // right away.
                            touchTimes = 0;
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                    case MotionEvent.ACTION_UP:
                    default:
                        break;
                }
                // Returning false leaves the event unconsumed, so the toolbar's own touch handling
                // still runs.
                return false;
            }
        });
    }

    private void startDkjtTestingMode() {
        AppUtils.setDkjtTestingMode(true);
        // A new fragment runs onCreate again, and this time it keeps the testing-mode preference
        // because the mode is now enabled.
        replaceFragment(R.id.settings_container, new SettingsFragment());
        Utils.showToast(getContext(), R.string.dkjt_testing_mode_enabled);
    }

    public static class SettingsFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.setting_preferences);
            PreferenceCategory categoryOthers = (PreferenceCategory) findPreference(getString(R.string.preference_category_others));
            Preference preference = findPreference(getString(R.string.preference_key_dkjt_testing_mode));
            LogUtil.LOGI(" test1");
            // The testing-mode preference stays on screen only while the mode is already enabled.
            if (!AppUtils.isDkjtTestingModeEnabled()) {
                LogUtil.LOGI(" test2");
                categoryOthers.removePreference(preference);
            }


            Preference pref_outputfolder = findPreference(getString(R.string.preference_key_output_folder));
            pref_outputfolder.setSummary(ConfigString.getOutputFolderPath());

            Preference preference_key_submit_device_info = findPreference(getString(R.string.preference_key_submit_device_info));
            preference_key_submit_device_info.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    Intent intent = new Intent(getActivity(), SubmitMobileInfoActivity.class);
                    startActivity(intent);
                    // Returning false reports the click as not handled, so the preference's
                    // default handling also runs after the activity starts.
                    return false;
                }
            });

            // Sets the initial enabled state. Later changes to the monitor switch call this again
            // from onSharedPreferenceChanged.
            refreshEnability();
        }

        @Override
        public void onResume() {
            super.onResume();
            // Registered in onResume and removed in onPause, so changes arrive only while the
            // fragment is in the foreground.
            getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        }

        @Override
        public void onPause() {
            getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
            super.onPause();
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            LogUtil.LOGI("key=" + key);
            // clear() reports a null key (Android 11 and up): no single preference changed.
            if (key == null) return;
            if (key.equals(App.getContext().getString(R.string.preference_key_screenshot_monitor))) {
                refreshEnability();
                // The service is restarted so it runs again with the new setting.
                ObserveScreenshotService.startServiceForReInit(getActivity());
                return;
            } else if (key.equals(getString(R.string.preference_key_stay_in_notification_bar))) {
                ObserveScreenshotService.startServiceForReInit(getActivity());
            } else if (key.equals(getString(R.string.preference_key_show_notification_icon))) {
                ObserveScreenshotService.startServiceForReInit(getActivity());
            } else if (key.equals(getString(R.string.preference_key_dkjt_testing_mode))) {
                AppUtils.setDkjtTestingMode(AppUtils.isDkjtTestingModeEnabled());
                // The dialog reads the mode again and shows whether it is now on or off.
                showTestingModeDialog(getActivity());
            }

        }

        private void refreshEnability() {
            // These three preferences are enabled only while AppUtils.isMonitorOpen reports true,
            // and each call reads that value fresh.
            findPreference(getString(R.string.preference_key_auto_delete_source_img)).setEnabled(AppUtils.isMonitorOpen(App.getContext()));
            findPreference(getString(R.string.preference_key_stay_in_notification_bar)).setEnabled(AppUtils.isMonitorOpen(App.getContext()));
            findPreference(getString(R.string.preference_key_start_monitor_service_on_boot)).setEnabled(AppUtils.isMonitorOpen(App.getContext()));
        }

    }

    /**
     * The message is red when testing mode is on and black when it is off. Because the dialog
     * cannot be cancelled and has one button, it closes only through the restart.
     */
    public static void showTestingModeDialog(final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("注意");
        SpannableString spannableString;
        if (AppUtils.isDkjtTestingModeEnabled()) {
            spannableString = new SpannableString("测试模式已开启!");
            spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.text_red)), 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            spannableString = new SpannableString("测试模式已关闭");
            spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.text_black)), 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        builder.setMessage(spannableString);
        builder.setPositiveButton("重启应用", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Downloaded data and cached API data are cleared, and the API instance is rebuilt
                // before the restart. Clearing drops every preference, so the testing mode the
                // dialog shows is saved again afterwards.
                boolean testingMode = AppUtils.isDkjtTestingModeEnabled();
                AppUtils.clearAllDownloadData(context);
                AppUtils.setDkjtTestingMode(testingMode);
                ApiService.get().clearCachedData();
                ApiService.get().forceUpdateInstance();
                restartApp(context);
            }
        });

        builder.setCancelable(false);
        builder.create().show();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void replaceFragment(int viewId, Fragment fragment) {
        FragmentManager fragmentManager = getFragmentManager();
        // The commit is asynchronous, so the replaced fragment appears after the current
        // main-thread work finishes.
        fragmentManager.beginTransaction().replace(viewId, fragment).commit();
    }

    public static void restartApp(Context context) {
        // Uses the launch intent of this package with CLEAR_TOP. It is started before the
        // application's quit() runs.
        Intent intent = App.getContext().getPackageManager().getLaunchIntentForPackage(App.getContext().getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
        ((App) (context.getApplicationContext())).quit();
    }
}
