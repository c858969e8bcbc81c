// Stand-in for ShareSDK's onekeyshare ShareContentCustomizeCallback: lets the caller change a share per platform.
package cn.sharesdk.onekeyshare;

import cn.sharesdk.framework.Platform;

public interface ShareContentCustomizeCallback {
    void onShare(Platform platform, Platform.ShareParams paramsToShare);
}
