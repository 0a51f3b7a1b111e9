/*
 * Groups the share targets as an enum with two callback interfaces. The first interface shares a
 * title and link to each target and manages a Weibo account. The second reports whether a share
 * completed, failed or was cancelled. No implementation is given here.
 */
package com.brilelia.dkjt.utils;

/**
 * @ClassName: SocialShareUtils
 */
public class SocialShareUtils {

    public enum ShareType {
        weibo, qq, qzone, weixin_friend_circle, weixin, other
    }

    public interface SocailShareInterface {

        void shareToWeibo(String title, String pagerUrl);

        void shareToWeixin(String title, String content, String linkUrl);

        void shareToWeixinFriendCircle(String title, String content, String linkUrl);

        void shareToQzone(String title, String content,String linkUrl);

        void shareToQQ(String title,String content, String linkUrl);

        void authorizeWeibo();

        boolean isWeiboAccountValid();

        String getAuthorizedWeiboAccountName();

        void clearAllAccountInfo();

        /**
         * This overload of shareToWeibo reports the outcome through the given listener.
         */
        void shareToWeibo(String title, String pagerUrl, ShareActionInterface listener);
    }
    
    public interface ShareActionInterface{
        void onComplete();

        void onError(Throwable e);

        void onCancel();

    }


}
