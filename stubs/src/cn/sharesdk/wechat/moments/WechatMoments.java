/*
 * Stand-in for ShareSDK (cn.sharesdk), the social sign-in and sharing service, which no registry
 * serves: the WechatMoments platform's name.
 */
package cn.sharesdk.wechat.moments;

public final class WechatMoments {
    public static final String NAME = "WechatMoments";
}
