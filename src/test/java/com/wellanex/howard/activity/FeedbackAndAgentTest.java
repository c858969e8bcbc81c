/*
 * Tests the feedback and agent-apply pages against the test server's state. A good submit shows a
 * toast, finishes the page and adds a record to a list in api.state(). Refused input, or a server
 * reply without a code, shows a toast and leaves the page open.
 */
package com.wellanex.howard.activity;

import android.widget.EditText;
import android.widget.TextView;

import com.wellanex.howard.AppTest;
import com.wellanex.howard.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** FeedbackActivity and AgentApplyActivity are started by no screen, so the tests start them directly. */
public class FeedbackAndAgentTest extends AppTest {

    /**
     * Fills both fields, taps save, waits, and returns the last toast, so each call reports one
     * outcome. The same page is reused between calls.
     */
    private String send(FeedbackActivity page, String content, String contact) {
        ((EditText) page.findViewById(R.id.et_feedback_content)).setText(content);
        ((EditText) page.findViewById(R.id.et_feedback_contact)).setText(contact);
        page.findViewById(R.id.save_layout).performClick();
        settle();
        return lastToast();
    }

    @Test
    public void feedbackIsStoredAndPageCloses() {
        FeedbackActivity page = Robolectric.setupActivity(FeedbackActivity.class);
        assertEquals("意见反馈", ((TextView) page.findViewById(R.id.center_title_tv)).getText().toString());
        assertEquals("提交成功，感谢您的反馈", send(page, "流量用得太快", "13800000001"));
        assertTrue(page.isFinishing());
        // The submitted text becomes the first entry of the server's "feedbacks" list, stored
        // under feedbackText.
        assertEquals("流量用得太快", api.state().list("feedbacks").getJSONObject(0).getString("feedbackText"));
    }

    @Test
    public void feedbackNeedsContentAndContact() {
        FeedbackActivity page = Robolectric.setupActivity(FeedbackActivity.class);
        // Checks run in order: empty content is reported before the contact is looked at. Neither
        // refusal reaches the server, so "feedbacks" stays empty.
        assertEquals("请输入反馈内容", send(page, "", "13800000001"));
        assertEquals("请输入您的联系方式", send(page, "流量用得太快", ""));
        assertFalse(page.isFinishing());
        assertTrue(api.state().list("feedbacks").isEmpty());
    }

    @Test
    public void agentApplicationIsRecordedAndPageCloses() throws Exception {
        // The application is tied to the logged-in user. The server stores 13800000001 as userId
        // 10001, and the record carries that id.
        login("13800000001", "123456");
        AgentApplyActivity page = Robolectric.setupActivity(AgentApplyActivity.class);
        assertEquals("申请代理", ((TextView) page.findViewById(R.id.center_title_tv)).getText().toString());
        page.findViewById(R.id.apply_view).performClick();
        settle();
        assertEquals("申请已提交，请等待审核", lastToast());
        assertTrue(page.isFinishing());
        assertEquals("10001", api.state().list("agentApplies").getJSONObject(0).getString("userId"));
    }

    @Test
    public void aReplyWithoutCodeShowsItsMessage() throws Exception {
        login("13800000001", "123456");
        // The reply holds only "msg" and no code, and both pages show that text as the toast and
        // stay open. Each override is set before its page starts, and the second one replaces the
        // first.
        network(chain -> answer(chain, "application/json", "{\"msg\":\"系统繁忙\"}"));
        FeedbackActivity page = Robolectric.setupActivity(FeedbackActivity.class);
        assertEquals("系统繁忙", send(page, "流量用得太快", "13800000001"));
        assertFalse(page.isFinishing());
        network(chain -> answer(chain, "application/json", "{\"msg\":\"请先完善资料\"}"));
        AgentApplyActivity agent = Robolectric.setupActivity(AgentApplyActivity.class);
        agent.findViewById(R.id.apply_view).performClick();
        settle();
        assertEquals("请先完善资料", lastToast());
        assertFalse(agent.isFinishing());
    }
}
