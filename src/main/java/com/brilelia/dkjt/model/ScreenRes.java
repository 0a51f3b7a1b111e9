/*
 * Describes one screen image set of a virtual device and manages its two cached images. Files live
 * under the app's files directory in EnFrameCache, one folder per virtual_device_id, and are named
 * from primary_id and orientation_and_type. Callers check isAllImgsDownloaded, fetch with
 * downloadScreenRes or remove with deleteDownloadedResources. All of these resolve paths through
 * getVirtualDeviceFolder, which creates the folder on each call.
 */
package com.brilelia.dkjt.model;

import android.content.Context;

import com.brilelia.dkjt.utils.LogUtil;
import com.brilelia.dkjt.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;

public class ScreenRes implements Serializable{
    public String primary_id;
    public String virtual_device_id;
    public String descryption;
    public ScreenType orientation_and_type;
    public Bounds edge_size;
    public Bounds screen_size;
    public Bounds expected_screen_size;

    public String screen_img_url;
    public String glare_img_url;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null) return false;

        ScreenRes that = (ScreenRes) o;

        // Identity rests on primary_id alone, matching hashCode, so two copies with different URLs
        // or sizes still count as equal.
        return primary_id.equals(that.primary_id);
    }

    @Override
    public int hashCode() {
        return primary_id != null ? primary_id.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "ScreenRes{" +
                "primary_id='" + primary_id + '\'' +
                ", virtual_device_id='" + virtual_device_id + '\'' +
                ", descryption='" + descryption + '\'' +
                ", orientation_and_type=" + orientation_and_type +
                ", edge_size=" + edge_size +
                ", screen_size=" + screen_size +
                ", expected_screen_size=" + expected_screen_size +
                ", screen_img_url='" + screen_img_url + '\'' +
                ", glare_img_url='" + glare_img_url + '\'' +
                '}';
    }

    public boolean isAllImgsDownloaded(Context context) {
        // ensures the device folder exists
        ScreenRes.getVirtualDeviceFolder(context, virtual_device_id);
        File screenImgFile = this.getScreenImgFile(context);
        File glareImgFile = this.getGlareImgFile(context);
        // True only when both the screen and the glare image exist as regular files; a directory
        // at either path counts as missing.
        if (screenImgFile.isFile() && screenImgFile.exists()) {
            if (glareImgFile.isFile() && glareImgFile.exists()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Works on the screenRes argument, not on this; VirtualDevice passes the same object for both.
     * The screen image is handled before the glare image, and an IOException from either call logs
     * both URLs and yields false.
     */
    public boolean downloadScreenRes(Context context, ScreenRes screenRes) {
        boolean isSuccess;
        try {
            File screenImgFile = screenRes.getScreenImgFile(context);
            File glareImgFile = screenRes.getGlareImgFile(context);
            Utils.downloadUrl2(screenRes.screen_img_url, screenImgFile);
            Utils.downloadUrl2(screenRes.glare_img_url, glareImgFile);
            isSuccess = true;
        } catch (IOException e) {
            e.printStackTrace();
            isSuccess = false;
            LogUtil.LOGE("screenRes.screen_img_url=" + screenRes.screen_img_url );
            LogUtil.LOGE("screenRes.glare_img_url=" + screenRes.glare_img_url);
        }
        return isSuccess;
    }

    public void deleteDownloadedResources(Context context) {
        File screenImgFile = this.getScreenImgFile(context);
        File glareImgFile = this.getGlareImgFile(context);
        if (screenImgFile.isFile() && screenImgFile.exists()) {
            screenImgFile.delete();
        }
        if (glareImgFile.isFile() && glareImgFile.exists()) {
            glareImgFile.delete();
        }
    }

    public File getScreenImgFile(Context context) {
        File folder = ScreenRes.getVirtualDeviceFolder(context, virtual_device_id);
        // Example: primary_id "12" with orientation_and_type portrait_2d resolves to
        // 12-portrait_2d-screen.png inside the device folder.
        return new File(folder.getAbsolutePath() + "/" + getScreenImgFileName());
    }

    public File getGlareImgFile(Context context) {
        File folder = ScreenRes.getVirtualDeviceFolder(context, virtual_device_id);
        return new File(folder.getAbsolutePath() + "/" + getGlareImgFileName());
    }

    public static String getCacheFolderPath(Context context) {
        return  context.getFilesDir().getAbsolutePath() + "/EnFrameCache/";
    }

    public static File getVirtualDeviceFolder(Context context, String virtual_device_id) {
        // Creates a missing folder together with its parents before returning it.
        File folder = new File(getCacheFolderPath(context) + "/" + virtual_device_id);
        if (!folder.exists() || !folder.isDirectory()){
            folder.mkdirs();
        }
        return folder;
    }

    private String getGlareImgFileName() {
        // The enum name is appended as is, so portrait and landscape images of the same primary_id
        // get distinct names.
        return primary_id + '-' + orientation_and_type + "-glare.png";
    }

    private String getScreenImgFileName() {
        return primary_id + '-' + orientation_and_type + "-screen.png";
    }
}
