/*
 * Shows a list of share targets for one image and dispatches the one the user picks. The image
 * path comes from an intent extra written by setIntentParams. Picking an item wraps the path in a
 * UriFileObject and passes it to doShareByShareType. That method records the choice and, for every
 * target except Weibo without a valid account, closes the dialog and hands off to ShareSdkImpl or
 * a system send intent. In that Weibo case it starts authorization and sets a default-preference
 * flag, and onResume repeats the recorded share once the account is valid.
 */
package com.brilelia.dkjt.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.brilelia.dkjt.R;
import com.brilelia.dkjt.model.ShareItem;
import com.brilelia.dkjt.ui.activity.base.BaseActivity;
import com.brilelia.dkjt.ui.adapter.ShareItemAdapter;
import com.brilelia.dkjt.ui.fragment.ShareSdkImpl;
import com.brilelia.dkjt.utils.AppUtils;
import com.brilelia.dkjt.utils.LogUtil;
import com.brilelia.dkjt.utils.SocialShareUtils;
import com.brilelia.dkjt.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class ShareDialogActivity extends BaseActivity {

    private static final String BUNDLE_KEY_IMAGE_PATH = "BUNDLE_KEY_IMAGE_PATH";

    /**
     * This flag is kept in the default preferences and so survives a process restart. The recorded
     * share fields do not survive it, and after a restart the check in onResume skips the retry.
     */
    private static final String PREFE_KEY_SHARE_WAIT_WEIBO_TO_AUTHORIZE = "PREFE_KEY_SHARE_WAIT_WEIBO_TO_AUTHORIZE";


    String bundle_image_path;

    ShareSdkImpl shareSdkImpl = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_view_share);
        handleIntent();
        initViews();
    }

    @Override
    public void handleIntent() {
        super.handleIntent();
        bundle_image_path = getIntent().getStringExtra(BUNDLE_KEY_IMAGE_PATH);
    }

    public static void setIntentParams(Intent intent, String imgPath) {
        intent.putExtra(BUNDLE_KEY_IMAGE_PATH, imgPath);
    }

    private void initViews() {
        ListView listView = ButterKnife.findById(this, R.id.listview);
        List<ShareItem> shareItems = new ArrayList<ShareItem>();
        shareItems.add(new ShareItem(R.drawable.img_share_weibo, "新浪微博", SocialShareUtils.ShareType.weibo));
        shareItems.add(new ShareItem(R.drawable.img_share_weixin, "微信好友", SocialShareUtils.ShareType.weixin));
        shareItems.add(new ShareItem(R.drawable.img_share_weixin_friend_circle, "微信朋友圈", SocialShareUtils.ShareType.weixin_friend_circle));
        shareItems.add(new ShareItem(R.drawable.img_share_other, "其他", SocialShareUtils.ShareType.other));
        listView.setAdapter(new ShareItemAdapter(getContext(), shareItems));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The item is taken from the row view's tag, not from the list position.
                ShareItem shareItem = (ShareItem) view.getTag();
                LogUtil.LOGI("i=" + i + ",type=" + shareItem.shareType);
                if (shareItem != null) {
                    // When the intent carried no image path, a tap does nothing.
                    if (bundle_image_path != null) {
                        doShareByShareType(shareItem.shareType, new AppUtils.UriFileObject(bundle_image_path));
                    }
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtil.LOGI("");
        // Created on first need, here or in doShareByShareType, whichever runs first.
        if (shareSdkImpl == null) {
            shareSdkImpl = new ShareSdkImpl(getContext());
        }
        if (shareSdkImpl.isWeiboAccountValid()) {
            if (Utils.getBooleanFromDefaultPref(getContext(), PREFE_KEY_SHARE_WAIT_WEIBO_TO_AUTHORIZE, false)) {
                // The flag is cleared before the retry, so each authorization repeats the share at
                // most once.
                Utils.saveBooleanToDefaultPref(getContext(), PREFE_KEY_SHARE_WAIT_WEIBO_TO_AUTHORIZE, false);
                if (currentShareType != null && currentShareUriFileObject != null) {
                    doShareByShareType(currentShareType, currentShareUriFileObject);
                }
            }
        }

    }

    /**
     * Last requested share, kept so that onResume can repeat it after Weibo authorization.
     */
    SocialShareUtils.ShareType currentShareType;
    AppUtils.UriFileObject currentShareUriFileObject;


    private void doShareByShareType(SocialShareUtils.ShareType shareType, AppUtils.UriFileObject uriFileObject) {
        currentShareType = shareType;
        currentShareUriFileObject = uriFileObject;
        String imgPath = uriFileObject.file.getAbsolutePath();
        Uri imgUri = uriFileObject.uri;
        if (shareSdkImpl == null) {
            shareSdkImpl = new ShareSdkImpl(getContext());
        }
        String title = getString(R.string.share_pre_set_title);
        String content = getString(R.string.share_pre_set_text);
        switch (shareType) {
            case weibo:

                if (shareSdkImpl.isWeiboAccountValid()) {
                    // finish only marks the activity to close, so the rest of this branch still
                    // runs and opens the edit screen.
                    finish();
                    Utils.saveBooleanToDefaultPref(getContext(), PREFE_KEY_SHARE_WAIT_WEIBO_TO_AUTHORIZE, false);
                    Intent intent = new Intent(getContext(), ShareEditActivity.class);
                    ShareEditActivity.setIntentParams(intent, content, imgPath);
                    startActivity(intent);
                } else {
                    shareSdkImpl.authorizeWeibo();
                    // resume the share in onResume once authorization returns
                    Utils.saveBooleanToDefaultPref(getContext(), PREFE_KEY_SHARE_WAIT_WEIBO_TO_AUTHORIZE, true);
                }
                break;
            case weixin:
                finish();
                shareSdkImpl.shareToWeixin(title, content, imgPath);

                break;
            case weixin_friend_circle:
                finish();
                shareSdkImpl.shareToWeixinFriendCircle(title, content, imgPath);

                break;
            case qq:
                finish();
                shareSdkImpl.shareToQQ(title, content, imgPath);
                break;
            case qzone:
                finish();
                shareSdkImpl.shareToQzone(title, content, imgPath);
                break;
            case other:
                finish();
                shareOneImageUri(imgUri);
                break;
            default:
                break;
        }
    }

    private void shareOneImageUri(Uri resultImgUri) {
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("image/png");
        sharingIntent.putExtra(Intent.EXTRA_STREAM, resultImgUri);
        // Started only when some activity can handle the send intent. Otherwise the dialog has
        // already closed and nothing else happens.
        if (Utils.isIntentAvailable(getContext(), sharingIntent)) {
            startActivity(sharingIntent);
        }

    }

}
