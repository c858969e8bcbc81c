/*
 * Tests of the messages page and the referee messages page, run against the fake API. They cover
 * the listed rows, opening a message, clearing, and the empty and error replies. The page's
 * RecyclerView holds the referee header at position 0 and, at position 1, a ListView of the user's
 * own messages; the helpers rely on that layout. In the expected row texts the read state is part
 * of the date text, and row() joins it to the content with one space.
 */
package com.wellanex.howard.activity;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.wellanex.howard.AppTest;
import com.wellanex.howard.R;
import com.wellanex.howard.bean.LoginInfo;
import com.wellanex.howard.bean.MessageInfo;
import com.wellanex.howard.view.autorefresh.AutoRefreshLayout;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** MessageActivity opened as the Mine grid's "我的消息" opens it (extra loginInfo); the referee list and detail from its rows. */
public class MessageTest extends AppTest {

    /**
     * The LoginInfo returned by login is passed as the extra. The settle after setup lets the
     * message request answer before a test reads the list.
     */
    private MessageActivity messages(String phone, String pwd) throws Exception {
        LoginInfo login = login(phone, pwd);
        MessageActivity page = Robolectric.buildActivity(MessageActivity.class,
                new Intent(app, MessageActivity.class).putExtra("loginInfo", login)).setup().get();
        settle();
        return page;
    }

    private static RecyclerView list(android.app.Activity page) {
        // Waits 100 ms so the rows are laid out; getChildAt only sees attached children.
        idle(100);
        return ((AutoRefreshLayout) page.findViewById(R.id.autorefresh_layout)).getmRecyclerView();
    }

    /** The ListView of my messages (row 1 of the page's list). */
    private static ListView mine(MessageActivity page) {
        // Position 1 is the own-messages block because the referee header takes position 0. If
        // fewer rows are laid out, getChildAt returns null and this throws.
        return list(page).getChildAt(1).findViewById(R.id.msg_listview);
    }

    private static String row(ViewGroup list, int i) {
        View v = list.getChildAt(i);
        // Both ids must exist in the row, or the casts and getText throw.
        return ((TextView) v.findViewById(R.id.tv_date)).getText() + " " + ((TextView) v.findViewById(R.id.tv_content)).getText();
    }

    private RefereeMessagesActivity referee(MessageActivity page) {
        list(page).getChildAt(0).performClick();
        // Robolectric only records the started intent, so that intent is built into a real
        // RefereeMessagesActivity here.
        RefereeMessagesActivity referee = Robolectric.buildActivity(RefereeMessagesActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
        settle();
        return referee;
    }

    @Test
    public void myMessagesShowTheRefereeHeaderAndRows() throws Exception {
        MessageActivity page = messages("13800000001", "123456");
        assertEquals("我的消息", text(page, R.id.center_title_tv));
        // The header counts unread referee messages; this user has one in the sample data.
        assertEquals("推荐人消息(1条未读)", ((TextView) list(page).getChildAt(0).findViewById(R.id.referee_msg_tv)).getText().toString());
        assertEquals("2018-03-02 09:30:00(未读) 您的流量卡已激活，祝您使用愉快", row(mine(page), 0));
        assertEquals("2018-02-20 18:00:00(已读) 欢迎使用小飞", row(mine(page), 1));
        list(page).getChildAt(0).performClick();
        assertEquals(RefereeMessagesActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aListWithoutUnreadCountOrAReplyWithoutCodeDoesNotCrash() throws Exception {
        // Replaces the fake backend's answer for the following requests. The list reply carries no
        // unread count, yet the page must still show its single message, with msgFlag Y shown as
        // read.
        network(chain -> answer(chain, "application/json", "{\"code\":100,\"returnInfo\":[{\"msgId\":\"9\",\"msgType\":\"1\","
                + "\"createDate\":\"2018-03-03 10:00:00\",\"msgFlag\":\"Y\",\"msgText\":\"欢迎\"}]}"));
        MessageActivity page = messages("13800000001", "123456");
        assertEquals("2018-03-03 10:00:00(已读) 欢迎", row(list(page).getChildAt(0).findViewById(R.id.msg_listview), 0));
        // A reply with msg but no code: the clear request must toast the msg and not crash.
        network(chain -> answer(chain, "application/json", "{\"msg\":\"系统繁忙\"}"));
        page.findViewById(R.id.right_title_tv).performClick();
        settle();
        assertEquals("系统繁忙", lastToast());
    }

    @Test
    public void openingAnUnreadMessageMarksItReadInTheList() throws Exception {
        MessageActivity page = messages("13800000001", "123456");
        ListView mine = mine(page);
        // Imitates a tap on the first row by passing a freshly made row view, position 0 and id 0.
        mine.performItemClick(mine.getAdapter().getView(0, null, mine), 0, 0);
        Intent open = shadowOf(page).getNextStartedActivity();
        assertEquals("501", ((MessageInfo) open.getSerializableExtra("messageInfo")).getMsgId());
        SystemMsgDetailActivity detail = Robolectric.buildActivity(SystemMsgDetailActivity.class, open).setup().get();
        settle();
        assertEquals("系统消息", text(detail, R.id.center_title_tv));
        assertEquals("您的流量卡已激活，祝您使用愉快", text(detail, R.id.tv_content));
        // The second settle lets the mark-as-read update reach the list of the page behind the
        // detail screen.
        settle();
        assertEquals("2018-03-02 09:30:00(已读) 您的流量卡已激活，祝您使用愉快", row(mine(page), 0));
    }

    @Test
    public void clearingMyMessagesEmptiesTheList() throws Exception {
        MessageActivity page = messages("13800000001", "123456");
        page.findViewById(R.id.right_title_tv).performClick();
        settle();
        // The list view shows no rows, while the fake store's userMsgs list still holds its two
        // entries.
        assertEquals(0, mine(page).getChildCount());
        assertEquals(2, api.state().list("userMsgs").size());
        page.findViewById(R.id.right_title_tv).performClick();
        // There is no settle before this check, so the empty-list toast must appear without
        // waiting on a request.
        assertEquals("暂无消息", lastToast());
    }

    @Test
    public void refereeMessagesAreListedAndOpen() throws Exception {
        RefereeMessagesActivity referee = referee(messages("13800000001", "123456"));
        assertEquals("推荐人消息", text(referee, R.id.center_title_tv));
        assertEquals("2018-03-01 12:00:00(未读) 您推荐的用户138****0003已注册", row(list(referee), 0));
        assertEquals("2018-02-25 08:00:00(已读) 推荐奖励5元已到账", row(list(referee), 1));
        list(referee).getChildAt(1).performClick();
        assertEquals("504", ((MessageInfo) shadowOf(referee).getNextStartedActivity().getSerializableExtra("messageInfo")).getMsgId());
    }

    @Test
    public void clearingRefereeMessagesShowsTheEmptyNote() throws Exception {
        RefereeMessagesActivity referee = referee(messages("13800000001", "123456"));
        referee.findViewById(R.id.right_title_tv).performClick();
        settle();
        // An empty referee list hides the refresh layout and shows the tv_error note in its place.
        assertEquals(View.GONE, referee.findViewById(R.id.autorefresh_layout).getVisibility());
        assertEquals("暂无推荐人消息", text(referee, R.id.tv_error));
        assertEquals(2, api.state().list("userMsgs").size());
        referee.findViewById(R.id.right_title_tv).performClick();
        assertEquals("暂无消息", lastToast());
    }

    @Test
    public void noMessagesShowEmptyListsAndClearsNeedAValidSession() throws Exception {
        // User 13800000003 has no messages: the header counts 0 and the referee page opens empty.
        MessageActivity page = messages("13800000003", "888888");
        assertEquals("推荐人消息(0条未读)", ((TextView) list(page).getChildAt(0).findViewById(R.id.referee_msg_tv)).getText().toString());
        RefereeMessagesActivity referee = referee(page);
        assertEquals(View.VISIBLE, referee.findViewById(R.id.tv_error).getVisibility());
        assertEquals("暂无推荐人消息", text(referee, R.id.tv_error));
        page = messages("13800000001", "123456");
        // Blanking the stored token makes the next request fail the session check. Clear then
        // toasts the expired-login message and both rows stay in the adapter.
        api.state().user("userId", "10001").put("token", "");
        page.findViewById(R.id.right_title_tv).performClick();
        settle();
        assertEquals("登录已失效，请重新登录", lastToast());
        assertTrue(mine(page).getAdapter().getCount() == 2);
    }
}
