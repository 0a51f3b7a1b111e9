/*
 * Shows an editable message and an image thumbnail, then hands both to ShareSdkImpl.shareToWeibo.
 * Callers put the text and image path into the launching intent with setIntentParams, and onCreate
 * reads them back before initViews fills the views. The given text becomes the edit box's hint and
 * is sent when the user leaves the box empty. With shareInBackground true, sending posts an
 * ongoing notification, closes the screen and clears the notification in whichever share callback
 * fires. The foreground path instead keeps a wait dialog up until a callback arrives.
 */
package com.brilelia.dkjt.ui.activity;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.squareup.picasso.Picasso;
import com.brilelia.dkjt.App;
import com.brilelia.dkjt.R;
import com.brilelia.dkjt.ui.activity.base.BaseBackableActivity;
import com.brilelia.dkjt.ui.fragment.ShareSdkImpl;
import com.brilelia.dkjt.utils.AppUtils;
import com.brilelia.dkjt.utils.SocialShareUtils;
import com.brilelia.dkjt.utils.Utils;

import java.io.File;

/**
 * 专业用于分享到新浪微博
 */
public class ShareEditActivity extends BaseBackableActivity {
    /**
     * Extra keys written by setIntentParams and read by handleIntent; both must use the same
     * strings.
     */
    private static final String BUNDLE_KEY_CONTENT = "BUNDLE_KEY_CONTENT";
    private static final String BUNDLE_KEY_IMAGE_PATH = "BUNDLE_KEY_IMAGE_PATH";

    String bundle_content;
    String bundle_imgPath;

    @InjectView(R.id.content_edit)
    EditText content_edit;
    @InjectView(R.id.imgv)
    ImageView imgv;
    @InjectView(R.id.filename_txtv)
    TextView filename_txtv;
    @InjectView(R.id.account_name_txtv)
    TextView account_name_txtv;
    @InjectView(R.id.send_btn)
    Button send_btn;
    @InjectView(R.id.switch_weibo_account_click_view)
    View switch_weibo_account_click_view;

    /**
     * Created lazily by initViews, onResume or shareForeground, whichever runs first; each checks
     * for null, so only one instance is made.
     */
    ShareSdkImpl shareSdkImpl = null;

    /**
     * Chooses the path doSend takes; nothing in this class changes it, so sends take the
     * background path.
     */
    boolean shareInBackground = true;

    /**
     * The same id posts and cancels the progress notification, so a later share replaces an
     * earlier one still showing.
     */
    int notifyId = AppUtils.NOTIFICATION_ID_SHARE_TO_SINA_WEIBO;


    /**
     * Must be applied to the intent that starts this activity; without an image path,
     * bundle_imgPath stays null and new File(null) in initViews throws NullPointerException.
     */
    public static void setIntentParams(Intent intent, String content, String imgPath) {
        intent.putExtra(BUNDLE_KEY_CONTENT, content);
        intent.putExtra(BUNDLE_KEY_IMAGE_PATH, imgPath);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_edit);
        ButterKnife.inject(this);

        // Must run before initViews, which reads both fields.
        handleIntent(getIntent());

        initViews();
    }


    private void handleIntent(Intent intent) {
        bundle_content = intent.getStringExtra(BUNDLE_KEY_CONTENT);
        bundle_imgPath = intent.getStringExtra(BUNDLE_KEY_IMAGE_PATH);
    }

    private void initViews() {
        if (shareSdkImpl == null) {
            shareSdkImpl = new ShareSdkImpl(App.getContext());
        }

        // Only the file name is shown as text; the same File feeds the thumbnail below.
        File imgFile = new File(bundle_imgPath);

        // The supplied content is set as a hint, not as text, so the box starts empty and both
        // send paths fall back to this hint.
        content_edit.setHint(bundle_content);
        content_edit.setSelection(content_edit.length()); //设置光标到结尾

        filename_txtv.setText(imgFile.getName());
        // onResume sets this again, so the name updates after the user switches account.
        account_name_txtv.setText(shareSdkImpl.getAuthorizedWeiboAccountName());

        // Scales to a 100 by 100 square and crops the centre, so the thumbnail fills the square
        // without distortion.
        Picasso.with(this).load(imgFile).resize(100, 100).centerCrop().into(imgv);

        setActionBarTitle(R.string.share_to_weibo);

        send_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doSend();
            }
        });

        switch_weibo_account_click_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starts authorization for another account; the new name appears when onResume
                // runs as the screen regains focus.
                shareSdkImpl.authorizeWeibo();
            }
        });
    }


    /**
     * 界面每次获得焦点后需要：展示授权信息
     */
    @Override
    protected void onResume() {
        super.onResume();

        // Keeps the single instance when initViews already created it.
        if (shareSdkImpl == null) {
            shareSdkImpl = new ShareSdkImpl(App.getContext());
        }

        account_name_txtv.setText(shareSdkImpl.getAuthorizedWeiboAccountName());
    }

    private void doSend() {
        // The keyboard is hidden before either path, because the background path closes the screen
        // at once.
        Utils.hideKeyboard(getContext(), content_edit);

        if (shareInBackground) {
            shareInBackground();
        } else {
            shareForeground();
        }
    }

    /**
     * finish only schedules the close, so the edit box can still be read below; the callbacks use
     * the application context because they may run after the activity is gone.
     */
    private void shareInBackground() {
        //显示正在分享的通知
        showSharingNotification();

        //显示正在分享的
        Utils.showToast(App.getContext(), "正在分享...");

        //退出当前页面
        finish();

        //分享
        String content = content_edit.getText().toString().trim();
        // Trimmed text that is empty, such as "   ", falls back to the hint, which is the content
        // passed in the intent.
        if (TextUtils.isEmpty(content)) {
            content = content_edit.getHint().toString();
        }

        // Every outcome shows a toast and removes the ongoing notification, so the notification
        // never outlives the share.
        shareSdkImpl.shareToWeibo(content, bundle_imgPath, new SocialShareUtils.ShareActionInterface() {
            @Override
            public void onComplete() {
                Utils.showToast(App.getContext(), R.string.share_success); //分享成功

                clearSharingNotification();
            }

            @Override
            public void onCancel() {
                Utils.showToast(App.getContext(), R.string.share_canceled); //分享被取消

                clearSharingNotification();
            }

            @Override
            public void onError(Throwable throwable) {
                Utils.showToast(App.getContext(), R.string.share_error_occurred); //分享遇到错误

                clearSharingNotification();
            }
        });
    }

    private void showSharingNotification() {
        NotificationManager mNotifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Context mContext = App.getContext();

        // Ongoing, with an indeterminate bar from setProgress(0, 0, true), so the user cannot
        // swipe it away while the upload runs.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(mContext)
                .setTicker("正在分享到新浪微博")
                .setContentTitle("正在分享到新浪微博")
                .setOngoing(true)
                .setSmallIcon(R.drawable.ic_actionbar_logo)
                .setWhen(System.currentTimeMillis())
                .setProgress(0, 0, true);
        Notification notification = notificationBuilder.build();
        mNotifyManager.notify(notifyId, notification);
    }

    private void clearSharingNotification() {
        NotificationManager mNotifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mNotifyManager.cancel(notifyId);
    }


    /**
     * Only success closes the screen; on cancel or error the screen stays open with the text kept,
     * so the user can send again.
     */
    private void shareForeground() {
        if (shareSdkImpl == null) {
            shareSdkImpl = new ShareSdkImpl(App.getContext());
        }

        //显示正在分享的
        showWaitDialog("正在分享");


        //分享
        String content = content_edit.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            content = content_edit.getHint().toString();
        }

        shareSdkImpl.shareToWeibo(content, bundle_imgPath, new SocialShareUtils.ShareActionInterface() {
            @Override
            public void onComplete() {
                Utils.showToast(getContext(), R.string.share_success); //分享成功

                finish();

                dismissWaitDialog();
            }

            @Override
            public void onCancel() {
                Utils.showToast(getContext(), R.string.share_canceled); //分享被取消

                dismissWaitDialog();
            }

            @Override
            public void onError(Throwable throwable) {
                Utils.showToast(getContext(), R.string.share_error_occurred); //分享遇到错误

                dismissWaitDialog();
            }
        });
    }


}
