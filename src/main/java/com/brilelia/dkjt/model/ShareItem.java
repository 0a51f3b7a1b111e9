/*
 * Holds an image resource id, a title and a SocialShareUtils.ShareType, all set once by the
 * constructor.
 */
package com.brilelia.dkjt.model;

import com.brilelia.dkjt.utils.SocialShareUtils;

public class ShareItem {
    public int imgResId;
    public String title;
    public SocialShareUtils.ShareType shareType;

    public ShareItem(int imgResId, String title, SocialShareUtils.ShareType shareType) {
        this.imgResId = imgResId;
        this.title = title;
        this.shareType = shareType;
    }
}
