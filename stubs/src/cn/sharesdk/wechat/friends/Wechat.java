/*
 * Stand-in for ShareSDK (cn.sharesdk), the social sign-in and sharing service, which no registry
 * serves: the Wechat platform's name.
 */
package cn.sharesdk.wechat.friends;

public final class Wechat {
    public static final String NAME = "Wechat";
}
