/*
 * Stand-in for ShareSDK (cn.sharesdk), the social sign-in and sharing service, which no registry
 * serves: how a platform reports an action's outcome.
 */
package cn.sharesdk.framework;

import java.util.HashMap;

public interface PlatformActionListener {
    void onComplete(Platform platform, int action, HashMap<String, Object> result);

    void onError(Platform platform, int action, Throwable throwable);

    void onCancel(Platform platform, int action);
}
