/*
 * Sends text and images to WeChat chats, WeChat Moments, Weibo, QQ and QZone through ShareSDK, and
 * handles Weibo authorization. Each share method fills a ShareParams, looks up the platform by
 * name, attaches a listener and calls share. Results arrive through onComplete, onError and
 * onCancel, which show toasts, unless a Weibo share supplies its own callback. The constructor
 * must run before any other method, because it initializes the SDK.
 */
package com.brilelia.dkjt.ui.fragment;

import android.content.Context;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.brilelia.dkjt.App;
import com.brilelia.dkjt.R;
import com.brilelia.dkjt.utils.LogUtil;
import com.brilelia.dkjt.utils.SocialShareUtils;
import com.brilelia.dkjt.utils.Utils;

import java.util.HashMap;

public class ShareSdkImpl implements SocialShareUtils.SocailShareInterface, PlatformActionListener {

    /**
     * Sent as the title link for QQ and QZone and as the site link for QZone.
     */
    static final String downloadPageUrl = "http://www.coolapk.com/apk/com.brilelia.dkjt";
    Context context;

    /**
     * Only the application context is kept, so this object does not hold on to an activity;
     * initSDK runs here before any platform lookup.
     */
    public ShareSdkImpl(Context context) {
        this.context = context.getApplicationContext();
        ShareSDK.initSDK(context);
    }

    @Override
    public void shareToWeixin(String title, String content, String imagePath) {
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setTitle(title);
        sp.setText(content);
        sp.setShareType(Platform.SHARE_IMAGE);
        sp.setImagePath(imagePath);

        Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
        if (wechat.isClientValid()) {
            wechat.setPlatformActionListener(ShareSdkImpl.this);
            wechat.share(sp);
        } else {
            Utils.showToast(App.getContext(), R.string.wechat_not_installed);
        }
    }

    @Override
    public void shareToWeixinFriendCircle(String title, String content, String imagePath) {
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setTitle(title);
        sp.setText(content);
        sp.setShareType(Platform.SHARE_IMAGE);
        sp.setImagePath(imagePath);

        Platform wechat = ShareSDK.getPlatform(WechatMoments.NAME);
        if (wechat.isClientValid()) {
            wechat.setPlatformActionListener(ShareSdkImpl.this);
            wechat.share(sp);
        } else {
            Utils.showToast(App.getContext(), R.string.wechat_not_installed);
        }
    }

    @Override
    public void shareToWeibo(String content, String imagePath) {
        shareToWeibo(content, imagePath, null);
    }

    @Override
    public void authorizeWeibo() {
        Platform plat = ShareSDK.getPlatform(SinaWeibo.NAME);
        plat.authorize();
    }

    @Override
    public boolean isWeiboAccountValid() {
        Platform plat = ShareSDK.getPlatform(SinaWeibo.NAME);
        return plat.isValid();
    }

    @Override
    public void clearAllAccountInfo() {
        Platform plat = ShareSDK.getPlatform(SinaWeibo.NAME);
        if (plat.isValid()) {
            plat.removeAccount();
        }
    }

    @Override
    public String getAuthorizedWeiboAccountName() {
        Platform plat = ShareSDK.getPlatform(SinaWeibo.NAME);
        return plat.isValid() ? "@" + plat.getDb().getUserName() : "";
    }

    @Override
    public void shareToWeibo(String content, String imagePath, final SocialShareUtils.ShareActionInterface shareActionInterface) {
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setText(content);
        sp.setImagePath(imagePath);

        Platform plat = ShareSDK.getPlatform(SinaWeibo.NAME);
        if (plat.isClientValid()) {
            if (shareActionInterface == null) {
                plat.setPlatformActionListener(ShareSdkImpl.this);
            } else {
                plat.setPlatformActionListener(new PlatformActionListener() {
                    @Override
                    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                        if (shareActionInterface != null) {
                            shareActionInterface.onComplete();
                        }
                    }

                    @Override
                    public void onError(Platform platform, int i, Throwable throwable) {
                        if (shareActionInterface != null) {
                            shareActionInterface.onError(throwable);
                        }
                    }

                    @Override
                    public void onCancel(Platform platform, int i) {
                        if (shareActionInterface != null) {
                            shareActionInterface.onCancel();
                        }
                    }
                });
            }
            plat.share(sp);
        } else {
            Utils.showToast(App.getContext(), R.string.weibo_not_installed);
        }
    }

    @Override
    public void shareToQQ(String title, String content, String imagePath) {
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setTitle(title);
        sp.setTitleUrl(downloadPageUrl);

        sp.setText(content);
        sp.setImagePath(imagePath);

        Platform plat = ShareSDK.getPlatform(QQ.NAME);
        plat.setPlatformActionListener(ShareSdkImpl.this);
        plat.share(sp);
    }

    @Override
    public void shareToQzone(String title, String content, String imagePath) {
        Utils.showToast(context, R.string.handling_share_please_wait);

        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setTitle(title);
        sp.setTitleUrl(downloadPageUrl);

        sp.setText(content);
        sp.setSite("带壳截图");
        sp.setSiteUrl(downloadPageUrl);
        sp.setImagePath(imagePath);

        Platform plat = ShareSDK.getPlatform(QZone.NAME);
        plat.setPlatformActionListener(ShareSdkImpl.this);
        plat.share(sp);

    }

    @Override
    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
        Utils.showToast(context, R.string.share_success);
    }

    @Override
    public void onError(Platform platform, int i, Throwable throwable) {
        LogUtil.LOGI("platform=" + platform.getName() + ", error:" + throwable.getMessage());

        Utils.showToast(context, R.string.share_error_occurred);
    }

    @Override
    public void onCancel(Platform platform, int i) {
        Utils.showToast(context, R.string.share_canceled);
    }
}
