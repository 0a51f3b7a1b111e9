/*
 * Hosts the default-device page. When a stored default device has all its screen resources
 * downloaded, a VirtualDeviceDetailFragment is placed in the container. Otherwise the page shows
 * one of three non-cancelable tip dialogs, chosen from the guessed device. The dialogs lead either
 * to online resources or to onDownloadOver, which stores the default on the pool thread and then
 * checks again on the main thread. The check runs on resume when the page is visible and whenever
 * it is unhidden.
 */
package com.brilelia.dkjt.ui.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import butterknife.ButterKnife;

import com.brilelia.dkjt.R;
import com.brilelia.dkjt.model.BusEvents;
import com.brilelia.dkjt.model.ScreenRes;
import com.brilelia.dkjt.model.VirtualDevice;
import com.brilelia.dkjt.service.ObserveScreenshotService;
import com.brilelia.dkjt.utils.AppUtils;
import com.brilelia.dkjt.utils.BusProvider;
import com.brilelia.dkjt.utils.LogUtil;
import com.brilelia.dkjt.utils.UIHandler;
import com.brilelia.dkjt.utils.Utils;

import java.util.List;

/**
 * 初始化，定义默认设备相关逻辑
 */

public class DefaultDeviceFragment extends BaseFragment {
    /**
     * The dialogs keep their device in their arguments under this key, so a restored dialog still
     * has it.
     */
    static final String BUNDLE_KEY_VIRTUAL_DEVICE = "virtual_device";

    static public Fragment newInstance() {
        DefaultDeviceFragment fragment = new DefaultDeviceFragment();
        Bundle args = new Bundle();
        // The arguments bundle stays empty; the page reads its state from AppUtils instead.
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_default_device, null);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.inject(this, view);
        LogUtil.LOGI("");
        init();
    }

    /**
     * Has an empty body; it is called after view creation and again after each download ends.
     */
    public void init() {

    }

    @Override
    public void onResume() {
        super.onResume();
        // The check runs only when Utils.isFragmentVisible reports true for this fragment.
        if (Utils.isFragmentVisible(this)) {
            showInitResultOrShowTipsDialog();
        }
    }

    /**
     * Decides between the detail view and a tips dialog. A stored default with everything
     * downloaded goes to the detail view. A stored default with missing resources only logs. No
     * stored default leads to a dialog.
     */
    private void showInitResultOrShowTipsDialog() {
        LogUtil.LOGI("getContext()==null"+(getContext() == null));
        VirtualDevice data = AppUtils.getDefaultDevice(getContext());
        if(data != null){
            if(data.isAllScreenResDownload(getContext())){
                Fragment fragment = getChildFragmentManager().findFragmentById(R.id.container);
                // The detail fragment is added only into an empty container, so repeated resumes
                // do not stack copies.
                if (null == fragment) {
                    getChildFragmentManager().beginTransaction()
                            .replace(R.id.container,
                                    VirtualDeviceDetailFragment.newInstance(data,true))
                            .commitAllowingStateLoss();
                }else{
                    LogUtil.LOGI("");
                }
            }else{
                LogUtil.LOGI("error");
            }
        }else{
            LogUtil.LOGI("");
            // A tips dialog still open, or restored with the page, is not shown a second time.
            for (String tag : new String[]{"noResultDialog", "downloadedTipsDialog", "firstGuessTipsDialog"}) {
                if (getChildFragmentManager().findFragmentByTag(tag) != null) return;
            }
            // No guessed device gives the no-result dialog. A guessed device with all resources
            // downloaded gives the downloaded dialog. A guessed device with missing resources
            // gives the download prompt.
            VirtualDevice virtualDevice = AppUtils.getGuessedDevice(getContext());
            if (virtualDevice == null) {
                NoResultTipsDialog noResultTipsDialog = new NoResultTipsDialog();
                // Not cancelable means back and outside taps leave it open, so the user must press
                // its button.
                noResultTipsDialog.setCancelable(false);
                noResultTipsDialog.show(getChildFragmentManager(), "noResultDialog");
            } else {
                if (virtualDevice.isAllScreenResDownload(getContext())) {
                    DownloadedTipsDialog confirmDialog = new DownloadedTipsDialog(virtualDevice);
                    confirmDialog.setCancelable(false);
                    confirmDialog.show(getChildFragmentManager(), "downloadedTipsDialog");
                } else {
                    FirstGuessTipsDialog guessAndDownloadDialog = new FirstGuessTipsDialog(virtualDevice);
                    guessAndDownloadDialog.setCancelable(false);
                    guessAndDownloadDialog.show(getChildFragmentManager(), "firstGuessTipsDialog");
                }
            }
        }
    }



    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        LogUtil.LOGI("getUserVisibleHint()="+getUserVisibleHint()+",hidden="+hidden);
        // Only becoming visible triggers a check; hiding does nothing.
        if(!hidden){
            tryShowDeviceFragment();
        }
    }

    /**
     * If the default is usable, this makes sure the detail fragment is present. If not, it removes
     * any detail fragment left in the container and falls back to the dialog check.
     */
    public void tryShowDeviceFragment(){
        Fragment fragment = getChildFragmentManager().findFragmentById(R.id.container);
        VirtualDevice data = AppUtils.getDefaultDevice(getContext());
        if(data != null&&data.isAllScreenResDownload(getContext())){
            if(fragment == null){
                getChildFragmentManager().beginTransaction()
                        .replace(R.id.container,
                                VirtualDeviceDetailFragment.newInstance(data,true))
                        .commitAllowingStateLoss();
            }
        }else{
            if(fragment != null){
                getChildFragmentManager().beginTransaction()
                        .remove(fragment)
                        .commitAllowingStateLoss();
            }
            showInitResultOrShowTipsDialog();
        }
    }
    /**
     * Saving the default runs on the pool thread. The event post, service restart and init below
     * run back on the main thread once it is saved.
     */
    private void onDownloadOver(final VirtualDevice virtualDevice, final boolean setAsDefaultVirtualDevice) {
        LogUtil.LOGI("virtualDevice=" + virtualDevice);
        // The application context is used because the task outlives this call and may finish after
        // the fragment's activity is gone.
        final Context context = getContext().getApplicationContext();
        Utils.threadPoolExecutor.execute(new Runnable() {
            @Override
            public void run() {
                List<ScreenRes> downloadedScreenList = virtualDevice.getAllDownloadedScreenRes(context);
                // saved is true only when the flag is set and at least one resource is downloaded;
                // an empty or null list stores nothing.
                final boolean saved = downloadedScreenList != null && downloadedScreenList.size() > 0 && setAsDefaultVirtualDevice;
                if (saved) {
                    //保存用户设备
                    AppUtils.saveDefaultVirtualDevice(context, virtualDevice);
                    //默认按第一个分辨率
                    AppUtils.saveDefaultScreenRes(context,downloadedScreenList.get(0));
                }
                UIHandler.get().post(new Runnable() {
                    @Override
                    public void run() {
                        // Checks again now that a default is stored, so the detail fragment gets
                        // shown; not once the page has left its activity.
                        if (saved && isAdded()) {
                            showInitResultOrShowTipsDialog();
                        }
                        // The event, the service restart and init run even when nothing was saved.
                        BusProvider.get().post(new BusEvents.DefaultDeviceChangedEvent());
                        //通知监听截屏service重新初始化
                        ObserveScreenshotService.startServiceForReInit(context);
                        init();
                    }
                });
            }
        });
    }


    /**
     * Offers a single button, which goes to the online resources page through the drawer.
     */
    public static class NoResultTipsDialog extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the Builder class for convenient dialog construction
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("");
            builder.setMessage("未设置默认设备");
            View view = getActivity().getLayoutInflater().inflate(R.layout.layout_dialog_no_guess_result, null);
            builder.setView(view);
            builder.setPositiveButton("去在线下载", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                    gotoOnlineResources(getActivity());
                }
            });
            builder.setCancelable(false);

            // Create the AlertDialog object and return it
            return builder.create();
        }

    }

    /**
     * Shown when the guessed device still lacks resources; its button downloads them and then
     * makes the device default.
     */
    public static class FirstGuessTipsDialog extends DialogFragment {
        VirtualDevice virtualDevice;

        /**
         * The system makes the dialog anew this way when it restores it; the device comes back
         * from the arguments.
         */
        public FirstGuessTipsDialog() {
        }

        FirstGuessTipsDialog(VirtualDevice virtualDevice) {
            Bundle args = new Bundle();
            args.putSerializable(BUNDLE_KEY_VIRTUAL_DEVICE, virtualDevice);
            setArguments(args);
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // The device is read back from the arguments each time the dialog is built, so it is
            // still available after the no-argument constructor restores the dialog.
            virtualDevice = (VirtualDevice) getArguments().getSerializable(BUNDLE_KEY_VIRTUAL_DEVICE);
            // The cast holds because these dialogs are shown only through this fragment's child
            // fragment manager.
            final DefaultDeviceFragment outer = (DefaultDeviceFragment) getParentFragment();
            // Use the Builder class for convenient dialog construction
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("");
            builder.setMessage("检测到你的设备是「" + virtualDevice.virtual_device_name + "」");
            View view = getActivity().getLayoutInflater().inflate(R.layout.layout_dialog_guess_and_download, null);
            final CheckBox enable_screenshot_monitor_checkbox = ButterKnife.findById(view, R.id.enable_screenshot_monitor_checkbox);
            builder.setView(view);
            builder.setPositiveButton("下载并设为默认机型", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                    // The checkbox choice is saved first, and the screenshot service is then
                    // restarted.
                    Utils.saveBooleanToDefaultPref(outer.getContext(), getString(R.string.preference_key_screenshot_monitor),
                            enable_screenshot_monitor_checkbox.isChecked());
                    ObserveScreenshotService.startServiceForReInit(outer.getContext());
                    outer.showWaitDialog("正在下载...");
                    // On success the wait dialog is hidden and onDownloadOver stores the device as
                    // default. On failure a toast is shown and the default stays unchanged.
                    virtualDevice.downloadAllScreenRes(outer.getContext(), true, new AppUtils.ResultInterface() {
                        @Override
                        public void onSuccess() {
                            outer.dismissWaitDialog();
                            outer.onDownloadOver(virtualDevice, true);
                        }

                        @Override
                        public void onFail() {
                            Utils.showToast(outer.getContext(), R.string.download_fail);
                            outer.dismissWaitDialog();
                        }
                    });
                }
            });
            builder.setCancelable(false);

            // Create the AlertDialog object and return it
            return builder.create();
        }
    }

    /**
     * Shown when the guessed device's resources are already present, so it skips the download and
     * goes straight to onDownloadOver.
     */
    public static class DownloadedTipsDialog extends DialogFragment {
        VirtualDevice virtualDevice;

        /**
         * The system makes the dialog anew this way when it restores it; the device comes back
         * from the arguments.
         */
        public DownloadedTipsDialog() {
        }

        DownloadedTipsDialog(VirtualDevice virtualDevice) {
            Bundle args = new Bundle();
            args.putSerializable(BUNDLE_KEY_VIRTUAL_DEVICE, virtualDevice);
            setArguments(args);
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            virtualDevice = (VirtualDevice) getArguments().getSerializable(BUNDLE_KEY_VIRTUAL_DEVICE);
            final DefaultDeviceFragment outer = (DefaultDeviceFragment) getParentFragment();
            // Use the Builder class for convenient dialog construction
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("");
            builder.setMessage("检测到你的设备是「" + virtualDevice.virtual_device_name + "」，对应素材已经下载");
            builder.setPositiveButton("设为默认机型并开始使用", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                    outer.onDownloadOver(virtualDevice, true);
                }
            });
            builder.setCancelable(false);
            return builder.create();
        }
    }


    /**
     * Expects the activity to host a DrawerFragment in drawerFragmentContainer, and switches it to
     * the online resource item.
     */
    static public void gotoOnlineResources(FragmentActivity fragmentActivity) {
        DrawerFragment drawerFragment = (DrawerFragment) fragmentActivity.getSupportFragmentManager().findFragmentById(R.id.drawerFragmentContainer);
        drawerFragment.switchFragment(DrawerFragment.DrawerMenuItem.DRAWER_ITEM_ID_ONLINE_RESOURCE);
    }
}
