/*
 * Represents a virtual device identified by primary_id and drives the caching of all its screen
 * resources. Each operation asks ApiService for the device's ScreenRes list and checks, fetches or
 * deletes the images of each entry. Downloads run on Utils.threadPoolExecutor, report back through
 * UIHandler and can record the device with AppUtils. Deletion clears the stored defaults when they
 * point here, removes the record and cache folder, then posts a bus event.
 */
package com.brilelia.dkjt.model;

import android.content.Context;

import com.brilelia.dkjt.api.ApiService;
import com.brilelia.dkjt.utils.AppUtils;
import com.brilelia.dkjt.utils.BusProvider;
import com.brilelia.dkjt.utils.LogUtil;
import com.brilelia.dkjt.utils.UIHandler;
import com.brilelia.dkjt.utils.Utils;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;

public class VirtualDevice implements Serializable{
    public String primary_id;
    public String virtual_device_name;
    public String brand_id;
    public Bounds screen_size;
    public String device_img_url;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        VirtualDevice that = (VirtualDevice) o;

        // Equal when both primary_id values are null or both are equal strings; other fields are
        // ignored, matching hashCode.
        return !(primary_id != null ? !primary_id.equals(that.primary_id) : that.primary_id != null);
    }

    @Override
    public int hashCode() {
        return primary_id != null ? primary_id.hashCode() : 0;
    }

    public boolean isAllScreenResDownload(Context context) {
        int downloadedScreenResCount = 0;
        List<ScreenRes> allScreenRes = ApiService.get().getAllScreenResOfVirtualDevice(primary_id);

        if (allScreenRes == null) {
            return false;
        }
        for (ScreenRes screenRes:allScreenRes){
           if (screenRes.isAllImgsDownloaded(context)) {
               downloadedScreenResCount++;
           }
        }
        // A device with no screen resources counts as not downloaded. Example: three entries with
        // two cached give 2 != 3, so false; zero entries give a count of 0, also false.
        if (downloadedScreenResCount == 0 || downloadedScreenResCount != allScreenRes.size()){
            return false;
        } else {
            return true;
        }
    }

    public  List<ScreenRes>  getAllDownloadedScreenRes(Context context) {
        List<ScreenRes> downloadedScreenReses = new ArrayList<>();
        // A null list from ApiService yields an empty result, never null.
        List<ScreenRes> allScreenRes = ApiService.get().getAllScreenResOfVirtualDevice(primary_id);
        if (allScreenRes != null) {
            for (ScreenRes screenRes : allScreenRes) {
                if (screenRes.isAllImgsDownloaded(context)) {
                    downloadedScreenReses.add(screenRes);
                }
            }
        }
        return downloadedScreenReses;
    }

    public void downloadAllScreenRes(final Context context, final boolean saveDownloadRecord, final AppUtils.ResultInterface resultInterface) {
       // Returns at once; the download and its callback both happen later.
       Utils.threadPoolExecutor.execute(new Runnable() {
           @Override
           public void run() {
               downloadAllScreenResDirectly(context, saveDownloadRecord, resultInterface);
           }
       });
    }

    public void downloadAllScreenResDirectly(final Context context, final boolean saveDownloadRecord, final AppUtils.ResultInterface resultInterface){
        List<ScreenRes> allScreenRes = ApiService.get().getAllScreenResOfVirtualDevice(primary_id);
        LogUtil.LOGI("before download " + " size=" + (allScreenRes == null ? 0 : allScreenRes.size()));
        if (allScreenRes != null) {
            boolean isDownloadFail = false;
            LogUtil.LOGI("download begin");
            // Entries are fetched one by one and the loop stops at the first failure, so later
            // entries are not attempted and images cached for earlier ones stay on disk.
            for (int i=0;i<allScreenRes.size();i++) {
                if (isDownloadFail) {
                    break;
                }
                ScreenRes screenRes = allScreenRes.get(i);
                if (!screenRes.downloadScreenRes(context, screenRes)) {
                    isDownloadFail = true;
                    break;
                }
            }

            if (!isDownloadFail) {
                // Callbacks go through UIHandler rather than running on the worker thread, and a
                // null resultInterface is allowed on every path.
                UIHandler.get().post(new Runnable() {
                    @Override
                    public void run() {
                        if (resultInterface != null) {
                            resultInterface.onSuccess();
                        }
                    }
                });

                // The download record is saved only on full success, after the success callback
                // has been queued.
                if (saveDownloadRecord) {
                    AppUtils.saveDownloadedVirtualDeviceId(context, this);
                }
            } else {
                UIHandler.get().post(new Runnable() {
                    @Override
                    public void run() {
                        if (resultInterface != null) {
                            resultInterface.onFail();
                        }
                    }
                });
            }
        } else {
            // A null list from ApiService is reported as a failure, the same as a failed download.
            UIHandler.get().post(new Runnable() {
                @Override
                public void run() {
                    if (resultInterface != null) {
                        resultInterface.onFail();
                    }
                }
            });
        }
    }

    public void deleteAllScreenRes(Context context) {
        VirtualDevice defaultVirtualDevice =  AppUtils.getDefaultDevice(context);
        // The stored defaults are cleared only when both the default device and the default screen
        // resource belong to this device, and only then is DefaultDeviceChangedEvent posted.
        if (defaultVirtualDevice != null && defaultVirtualDevice.primary_id.equals(this.primary_id)) {
            ScreenRes defaultScreenRes = AppUtils.getDefaultScreenRes(context);
            if (defaultScreenRes != null && defaultScreenRes.virtual_device_id.equals(this.primary_id)) {
                AppUtils.saveDefaultVirtualDevice(context, null);
                AppUtils.saveDefaultScreenRes(context, null);
                BusProvider.get().post(new BusEvents.DefaultDeviceChangedEvent());
            }
        }

        AppUtils.deleteDownloadedVirtualDeviceFromRecords(context, this);
        try {
            ScreenRes.getVirtualDeviceFolder(context, primary_id);
            // getVirtualDeviceFolder creates the folder if it is missing before deleteDirectory
            // runs; an IOException is only printed, and the delete event below is posted
            // regardless.
            FileUtils.deleteDirectory(ScreenRes.getVirtualDeviceFolder(context, primary_id));
        } catch (IOException e) {
            e.printStackTrace();
        }
        BusProvider.get().post(new BusEvents.VirtualDeviceDeleteEvent(primary_id));
    }
}
