/*
 * Stand-in for ShareSDK (cn.sharesdk), the social sign-in and sharing service, which no registry
 * serves: the QQ platform's name.
 */
package cn.sharesdk.tencent.qq;

public final class QQ {
    public static final String NAME = "QQ";
}
