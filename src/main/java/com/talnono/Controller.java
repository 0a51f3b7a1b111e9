/*
 * Runs a remote check at startup: startWithContext posts the app's package name and a sub-bundle
 * read from assets to the appconfig endpoint. When the answer allows it, a modal notice is shown
 * whose buttons open QQ. The singleton keeps the context and the parsed config in fields that the
 * callback, showDialog and the button listeners all read, so startWithContext must run before any
 * of them. startQQ and isQQClientAvailable are static and work with any context on their own.
 */
package com.talnono;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import com.talnono.bean.AppConfigBean;
import com.talnono.bean.LocalInfo;
import com.talnono.gson.GsonBuilder;
import com.talnono.okhttpplus.OkHttpProxy;
import com.talnono.okhttpplus.callback.OkCallback;
import com.talnono.okhttpplus.parser.OkJsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

public class Controller {


    /**
     * Kept from startWithContext and used later for toasts, dialogs and activity launches made
     * from callbacks.
     */
    private Context mContext;
    private String mSubBundle;
    private String mBundle;
    /**
     * Null until a response that carries data arrives; showDialog and its button handlers read it,
     * and they are reached only after it is set.
     */
    private AppConfigBean.DataBean mAppConfig;



    /**
     * Endpoint prefix; the action name is appended to it, e.g. BASE_URL + "appconfig".
     */
    private static String BASE_URL="http://api.example/index.php?s=/api/api/";

    /**
     * Created eagerly when the class loads; the private constructor prevents any other instance.
     */
    private static final Controller instance = new Controller();
    private Controller() {}
    public static Controller getInstance(){
        return instance;
    }

    public void startWithContext(Context context){
        this.mContext = context;
        // Falls back to "root" when the asset is missing or unreadable, or when it parses to
        // nothing.
        mSubBundle = readSubBundleFromAPK(context);
        mBundle = context.getPackageName();
        String url = BASE_URL + "appconfig";

        // Asynchronous POST; the two params identify this build, and the reply is parsed into
        // AppConfigBean before onSuccess runs.
        OkHttpProxy.post().url(url).tag(this)
                .addParams("sub_bundle", mSubBundle)
                .addParams("bundle", mBundle)
                .enqueue(new OkCallback<AppConfigBean>(new OkJsonParser<AppConfigBean>(){}) {
            @Override
            public void onSuccess(int code, AppConfigBean configBean) {
                mAppConfig = configBean.getData();
                // An answer without its data object, such as an error payload, is a failed load.
                if(mAppConfig == null){
                    onFailure(null);
                    return;
                }
                // Only the exact text "0" suppresses the notice: "0" hides it, while "1", any
                // other text or a missing field shows it.
                String openStatus = mAppConfig.getControl_open();
                if(openStatus == null || !openStatus.equals("0")){
                    showDialog();
                }
            }

            @Override
            public void onFailure(IOException e) {
                // Reached on a transport failure, and also with a null exception when the reply
                // had no data object.
                Toast.makeText(mContext, "加载配置失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Builds one of two notices with the server's alert text; both have setCancelable(false), so
     * the back key doesn't close them. Clicking a button closes the dialog.
     */
    private void showDialog() {
        // "1".equals tolerates a null flag. "1" adds a neutral cancel button; any other value
        // leaves only the two QQ buttons.
        if("1".equals(mAppConfig.getIs_alert_cancel())){
            AlertDialog dialog = new AlertDialog.Builder(mContext).setTitle("温馨提示")
                    .setMessage(mAppConfig.getAlert_content())
                    .setNegativeButton("添加QQ群", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            System.out.println("添加QQ群");
                            // Type 3 opens the group card for the configured group number.
                            startQQ(mContext,3,mAppConfig.getGroup_qq());
                        }
                    }).setPositiveButton("联系作者", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Type 2 opens a person card for the configured contact number rather
                            // than a chat.
                            startQQ(mContext,2,mAppConfig.getCs_qq());
                        }
                    }).setNeutralButton("取消", new DialogInterface.OnClickListener() {
                        // Left empty on purpose: the click alone dismisses the dialog.
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    }).create();
            dialog.setCancelable(false);
            dialog.show();
        }else{
            AlertDialog dialog = new AlertDialog.Builder(mContext).setTitle("温馨提示")
                    .setMessage(mAppConfig.getAlert_content())
                    .setNegativeButton("添加QQ群", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startQQ(mContext,3,mAppConfig.getGroup_qq());
                        }
                    }).setPositiveButton("联系作者", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startQQ(mContext,2,mAppConfig.getCs_qq());
                        }
                    }).create();
            dialog.setCancelable(false);
            dialog.show();
        }

    }

    /**
     * Reads sub_bundle from assets/info.json; try-with-resources closes the stream on both the
     * success and the error path.
     */
    private String readSubBundleFromAPK(Context context){
        try (InputStream inputStream = context.getAssets().open("info.json")) {
            LocalInfo info = new GsonBuilder().create().fromJson(new InputStreamReader(inputStream), LocalInfo.class);
            return info !=null ? info.getSub_bundle() : "root";
        } catch (IOException e) {
            e.printStackTrace();
        }

        return "root";

    }



    /**
     * @param type 1为聊天 2为查看名片 3为加群
     */
    public static void startQQ(Context mContext, int type, String qqnum) {
        // Null and blank numbers both stop here with the "feature not available" toast, so the
        // server can disable a button by leaving its number empty.
        if (qqnum == null) {
            Toast.makeText(mContext, "功能未开放", Toast.LENGTH_SHORT).show();
            return;
        }
        if (qqnum.trim().length() == 0) {
            Toast.makeText(mContext, "功能未开放", Toast.LENGTH_SHORT).show();
            return;
        }
        String url = null;
        // Maps the type to a QQ link: 1 for chat, 2 for a person card, 3 for a group card; e.g.
        // type 3 with number 12345 gives a card link ending in
        // uin=12345&card_type=group&source=qrcode.
        switch (type) {
            case 1:
                url = "mqqwpa://im/chat?chat_type=wpa&uin=" + qqnum;

                break;
            case 2:
                url = "mqqapi://card/show_pslcard?src_type=internal&version=1&uin=" + qqnum + "&card_type=person&source=qrcode";
                break;
            case 3:
                url = "mqqapi://card/show_pslcard?src_type=internal&version=1&uin=" + qqnum + "&card_type=group&source=qrcode";
                break;
        }
        // Checking for QQ first gives the user a distinct message when it isn't installed, instead
        // of the generic failure toast from the catch.
        if (isQQClientAvailable(mContext)) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                // NEW_TASK lets the launch work from a context that is not an activity, such as
                // the application context.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
            } catch (Exception e) {
                Toast.makeText(mContext, "打开QQ失败，请联系作者。", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(mContext, "没有安装QQ，请先去安装QQ!", Toast.LENGTH_SHORT).show();
            return;
        }

    }

    /**
     * Scans the installed packages for the mobile QQ package name and returns true at the first
     * match; a null list counts as not installed.
     */
    public static boolean isQQClientAvailable(Context context) {
        final PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if (pn.equals("com.tencent.mobileqq")) {
                    return true;
                }
            }
        }
        return false;
    }
}
