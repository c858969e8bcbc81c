// Stand-in for ShareSDK's onekeyshare OnekeyShare (the share sheet). This host has no share target: sharing to
// WeChat needs its app, which is not installed, so show() prepares the share for "Wechat", applies the customize
// callback and answers onError as ShareSDK does when the client is missing. The last share is kept in lastShare.
package cn.sharesdk.onekeyshare;

import android.content.Context;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

public class OnekeyShare {
    /** The parameters of the last share shown. */
    public static Platform.ShareParams lastShare;

    private final Platform.ShareParams params = new Platform.ShareParams();
    private ShareContentCustomizeCallback customizeCallback;
    private PlatformActionListener callback;

    public void disableSSOWhenAuthorize() {
    }

    public void setTitle(String title) { params.setTitle(title); }
    public void setTitleUrl(String titleUrl) { params.setTitleUrl(titleUrl); }
    public void setText(String text) { params.setText(text); }
    public void setUrl(String url) { params.setUrl(url); }
    public void setComment(String comment) { params.setComment(comment); }
    public void setSite(String site) { params.setSite(site); }
    public void setSiteUrl(String siteUrl) { params.setSiteUrl(siteUrl); }
    public void setImageUrl(String imageUrl) { params.setImageUrl(imageUrl); }

    public void setShareContentCustomizeCallback(ShareContentCustomizeCallback callback) {
        this.customizeCallback = callback;
    }

    public void setCallback(PlatformActionListener callback) {
        this.callback = callback;
    }

    public void show(Context context) {
        Platform platform = new Platform("Wechat");
        if (customizeCallback != null) customizeCallback.onShare(platform, params);
        lastShare = params;
        if (callback != null) callback.onError(platform, Platform.ACTION_SHARE, new Exception("WechatClientNotExistException"));
    }
}
