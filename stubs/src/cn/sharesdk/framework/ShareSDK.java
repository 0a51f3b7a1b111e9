/*
 * Stand-in for ShareSDK (cn.sharesdk), the social sign-in and sharing service, which no registry
 * serves: the entry point that hands out platforms.
 */
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

public class ShareSDK {
    private static Context context;

    public static void initSDK(Context ctx) {
        context = ctx.getApplicationContext();
    }

    /**
     * Each platform shares through its own client app.
     */
    public static Platform getPlatform(String name) {
        String clientPackage;
        if (Wechat.NAME.equals(name) || WechatMoments.NAME.equals(name)) {
            clientPackage = "com.tencent.mm";
        } else if (SinaWeibo.NAME.equals(name)) {
            clientPackage = "com.sina.weibo";
        } else if (QQ.NAME.equals(name) || QZone.NAME.equals(name)) {
            clientPackage = "com.tencent.mobileqq";
        } else {
            throw new IllegalArgumentException("unknown platform " + name);
        }
        return new Platform(context, name, clientPackage);
    }
}
