/*
 * Tests the delete action of the system-message detail screen. open() registers a listener that
 * records the message_deleted local broadcast into heard, builds the screen from a MessageInfo
 * extra, and settles. Each delete is checked against the server's userMsgs list, which holds four
 * messages before any delete.
 */
package com.wellanex.howard.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.TextView;

import com.wellanex.howard.AppTest;
import com.wellanex.howard.R;
import com.wellanex.howard.bean.MessageInfo;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Opened as the message lists open it: an Intent with "messageInfo" (marking read: MessageTest). */
public class SystemMsgDetailActivityTest extends AppTest {

    /**
     * Collects broadcast actions from every receiver a test registers. Each open() adds another
     * receiver, so later opens in the same test listen too.
     */
    private final List<String> heard = new ArrayList<>();

    private SystemMsgDetailActivity open(MessageInfo info) {
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard.add(intent.getAction());
            }
        }, new IntentFilter("com.wellanex.flow.message_deleted"));
        Intent intent = new Intent(app, SystemMsgDetailActivity.class).putExtra("messageInfo", info);
        SystemMsgDetailActivity page = Robolectric.buildActivity(SystemMsgDetailActivity.class, intent).setup().get();
        settle();
        return page;
    }

    @Test
    public void deleteRemovesTheMessageAndCloses() throws Exception {
        login("13800000001", "123456");
        SystemMsgDetailActivity page = open(new MessageInfo("10001", "504", "5", "2018-02-25 08:00:00", "Y", "推荐奖励5元已到账"));
        assertEquals("推荐人消息", text(page, R.id.center_title_tv));
        page.findViewById(R.id.right_title_tv).performClick();
        settle();
        // A successful delete finishes the screen, broadcasts message_deleted once, and leaves
        // three of the four userMsgs.
        assertTrue(page.isFinishing());
        assertEquals("[com.wellanex.flow.message_deleted]", heard.toString());
        assertEquals(3, api.state().list("userMsgs").size());
    }

    @Test
    public void deleteNeedsALoginAndAValidSession() throws Exception {
        // This first open happens before any login, so the delete is stopped on the client with a
        // toast.
        SystemMsgDetailActivity page = open(new MessageInfo("10001", "504", "5", "2018-02-25 08:00:00", "N", "推荐奖励5元已到账"));
        page.findViewById(R.id.right_title_tv).performClick();
        assertEquals("登录信息异常，请退出当前页面重试", lastToast());
        login("13800000001", "123456");
        // An empty stored token makes the server refuse the delete. The screen shows its
        // session-expired toast, stays open, and all four messages remain.
        api.state().user("userId", "10001").put("token", "");
        page = open(new MessageInfo("10001", "504", "5", "2018-02-25 08:00:00", "Y", "推荐奖励5元已到账"));
        page.findViewById(R.id.right_title_tv).performClick();
        settle();
        assertEquals("登录已失效，请重新登录", lastToast());
        assertFalse(page.isFinishing());
        assertEquals(4, api.state().list("userMsgs").size());
        // A JSON reply holding only msg is treated as a failure, and that msg is shown as the
        // toast.
        network(chain -> answer(chain, "application/json", "{\"msg\":\"系统繁忙\"}"));
        page.findViewById(R.id.right_title_tv).performClick();
        settle();
        assertEquals("系统繁忙", lastToast());
    }
}
