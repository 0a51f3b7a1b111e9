/*
 * Stand-in for ShareSDK (cn.sharesdk), the social sign-in and sharing service, which no registry
 * serves: the signed-in account of a platform.
 */
package cn.sharesdk.framework;

public class PlatformDb {
    private final String userName;

    PlatformDb(String userName) {
        this.userName = userName;
    }

    public String getUserName() {
        return userName;
    }
}
