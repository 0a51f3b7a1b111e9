/*
 * Starts the screenshot-watching service once boot completes, but only when both the start-on-boot
 * setting and the monitor setting are on. Every other action delivered here is logged and ignored.
 */
package com.brilelia.dkjt.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.brilelia.dkjt.utils.AppUtils;
import com.brilelia.dkjt.utils.LogUtil;

/**
 * 开机启动截屏服务
 */
public class BootBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtil.LOGI("intent.getaction=" + intent.getAction());

        if (intent.getAction().equals("android.intent.action.BOOT_COMPLETED")) {
            if (AppUtils.startMonitorServiceOnBoot(context)) {// 确认开机自启动检测截图
                if (AppUtils.isMonitorOpen(context)) {
                    ObserveScreenshotService.startServiceForReInit(context);
                }
            }
        }
    }

}
