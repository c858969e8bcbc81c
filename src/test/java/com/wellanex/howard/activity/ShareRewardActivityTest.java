/*
 * Checks the share-reward screen: a user's reward and share code, the invite card handed to the
 * share library for that user's code, and the toasts for an ended session, a reply that cannot be
 * parsed and a failed connection. The last test finishes and destroys the screen before its reply
 * can be handled, and it passes as long as settling afterwards does not fail.
 */
package com.wellanex.howard.activity;

import com.wellanex.howard.AppTest;
import com.wellanex.howard.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.onekeyshare.OnekeyShare;

import static org.junit.Assert.assertEquals;

public class ShareRewardActivityTest extends AppTest {

    private ShareRewardActivity open() {
        ShareRewardActivity activity = Robolectric.setupActivity(ShareRewardActivity.class);
        settle();
        return activity;
    }

    @Test
    public void showsTheUsersRewardAndShareCode() throws Exception {
        login("13800000001", "123456");
        ShareRewardActivity activity = open();
        assertEquals("分享", text(activity, R.id.center_title_tv));
        assertEquals("8.50元", text(activity, R.id.tv_reward));
        assertEquals("A10001", text(activity, R.id.tv_share_code));
    }

    @Test
    public void sharingToFriendsOffersTheInviteCard() throws Exception {
        login("13800000002", "abc12345");
        open().findViewById(R.id.share_friend_layout).performClick();
        // OnekeyShare.lastShare holds the parameters of the last share started, which here carry
        // the user's code A10002.
        Platform.ShareParams share = OnekeyShare.lastShare;
        assertEquals("小飞流量，随身WiFi免费用", share.getTitle());
        assertEquals("填写我的邀请码注册，立得红包", share.getText());
        assertEquals("http://www.share.example/invite.html?shareCode=A10002", share.getTitleUrl());
        assertEquals("http://img.example/qr/A10002.png", share.getImageUrl());
        assertEquals("分享失败", lastToast()); // no WeChat app here
    }

    @Test
    public void failuresAreToldAndSharingThenHasNoData() throws Exception {
        login("13800000001", "123456");
        // Logging the same user in again through the API puts the screen's session out of date,
        // which the next toast checks.
        post("/appserver/appStateless/checkLogin", "userPhone", "13800000001", "userPwd", "123456"); // logged in elsewhere
        ShareRewardActivity activity = open();
        assertEquals("登录已失效，请重新登录", lastToast());
        activity.findViewById(R.id.share_friend_layout).performClick();
        // With no data loaded, sharing gives "获取数据失败".
        assertEquals("获取数据失败", lastToast());

        // The interceptor sends every request to /portal.html, a page rather than the expected
        // JSON, so loading gives "解析数据错误".
        network(chain -> chain.proceed(chain.request().newBuilder().url(api.base() + "/portal.html").build()));
        open();
        assertEquals("解析数据错误", lastToast());

        // Throwing IOException on every call stands for a lost connection, which gives "加载数据失败".
        network(chain -> { throw new IOException("offline"); });
        open();
        assertEquals("加载数据失败", lastToast());
    }

    @Test
    public void aReplyAfterLeavingIsDropped() throws Exception {
        login("13800000001", "123456");
        // The screen is created, finished and destroyed while this thread holds the lock on
        // api.state().
        synchronized (api.state()) { // the reply comes after the user left
            ActivityController<ShareRewardActivity> screen = Robolectric.buildActivity(ShareRewardActivity.class).setup();
            screen.get().finish();
            screen.pause().stop().destroy();
        }
        // settle() runs only after the lock is released; the test has no assertion, so it passes
        // if handling the late reply throws nothing.
        settle();
    }
}
