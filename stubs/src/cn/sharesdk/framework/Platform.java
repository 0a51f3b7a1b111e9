/*
 * Stand-in for ShareSDK (cn.sharesdk), the social sign-in and sharing service, which no registry
 * serves: one platform. It shares by handing the image to the platform's installed
 * client app (ACTION_SEND); sign-in is not rebuilt: authorize() records an account for the platform
 * when its client app is installed. Outcomes reach the listener on the main thread.
 */
package cn.sharesdk.framework;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.util.HashMap;

public class Platform {
    public static final int SHARE_IMAGE = 2;
    public static final int ACTION_AUTHORIZING = 1;
    public static final int ACTION_SHARE = 9;

    public static class ShareParams {
        String title;
        String text;
        String imagePath;
        int shareType;

        public void setTitle(String title) {
            this.title = title;
        }

        public void setText(String text) {
            this.text = text;
        }

        /**
         * Stored but never read here: share() always sends one image as image/png, whereas
         * ShareSDK chooses the kind of share from this type.
         */
        public void setShareType(int shareType) {
            this.shareType = shareType;
        }

        public void setImagePath(String imagePath) {
            this.imagePath = imagePath;
        }

        /**
         * This setter and the two below ignore their argument in this stub, while ShareSDK keeps
         * each value in the share parameters.
         */
        public void setTitleUrl(String titleUrl) {
        }

        public void setSite(String site) {
        }

        public void setSiteUrl(String siteUrl) {
        }
    }

    private final Context context;
    private final String name;
    private final String clientPackage;
    private PlatformActionListener listener;

    Platform(Context context, String name, String clientPackage) {
        this.context = context;
        this.name = name;
        this.clientPackage = clientPackage;
    }

    public String getName() {
        return name;
    }

    private SharedPreferences accounts() {
        return context.getSharedPreferences("ShareSDK", Context.MODE_PRIVATE);
    }

    /**
     * True when the platform's client app is installed.
     */
    public boolean isClientValid() {
        try {
            context.getPackageManager().getPackageInfo(clientPackage, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * True when an account is signed in.
     */
    public boolean isValid() {
        return accounts().contains(name);
    }

    public PlatformDb getDb() {
        return new PlatformDb(accounts().getString(name, null));
    }

    public void removeAccount() {
        accounts().edit().remove(name).commit();
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public void authorize() {
        if (isClientValid()) {
            // The stored name is fixed text built from the platform name, and
            // getDb().getUserName() returns it, where ShareSDK gives the signed-in user's own
            // name.
            accounts().edit().putString(name, name + "用户").commit();
            report(ACTION_AUTHORIZING, null);
        } else {
            report(ACTION_AUTHORIZING, new IllegalStateException(clientPackage + " is not installed"));
        }
    }

    public void share(ShareParams params) {
        if (!isClientValid()) {
            report(ACTION_SHARE, new IllegalStateException(clientPackage + " is not installed"));
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setPackage(clientPackage);
        intent.setType("image/png");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(params.imagePath)));
        intent.putExtra(Intent.EXTRA_TEXT, params.text);
        if (params.title != null) {
            intent.putExtra(Intent.EXTRA_SUBJECT, params.title);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        report(ACTION_SHARE, null);
    }

    private void report(final int action, final Throwable error) {
        final PlatformActionListener target = listener;
        if (target == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (error == null) {
                    target.onComplete(Platform.this, action, new HashMap<String, Object>());
                } else {
                    target.onError(Platform.this, action, error);
                }
            }
        });
    }
}
