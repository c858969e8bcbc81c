/*
 * Tests of the password change page. One covers a successful change that stores the new password
 * and closes the page half a second later. The other covers input checks and server errors that
 * keep the old password. save() fills both fields, taps save, settles and returns the last toast.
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

public class ModifyPassActivityTest extends AppTest {

    private String save(ModifyPassActivity page, String oldPass, String newPass) {
        ((EditText) page.findViewById(R.id.old_inputpass)).setText(oldPass);
        ((EditText) page.findViewById(R.id.new_inputpass)).setText(newPass);
        page.findViewById(R.id.save_layout).performClick();
        settle();
        return lastToast();
    }

    @Test
    public void newPasswordHoldsAndPageClosesAfterHalfASecond() throws Exception {
        login("13800000001", "123456");
        ModifyPassActivity page = Robolectric.setupActivity(ModifyPassActivity.class);
        assertEquals("修改登录密码", ((TextView) page.findViewById(R.id.center_title_tv)).getText().toString());
        assertEquals("密码修改成功", save(page, "123456", "654321"));
        // The page stays open right after success; only after the 500 ms idle is it finishing.
        assertFalse(page.isFinishing());
        idle(500);
        assertTrue(page.isFinishing());
        assertEquals("654321", api.state().user("userId", "10001").getString("userPwd"));
    }

    @Test
    public void inputChecksAndWrongOldPassword() throws Exception {
        login("13800000001", "123456");
        ModifyPassActivity page = Robolectric.setupActivity(ModifyPassActivity.class);
        assertEquals("请输入旧密码", save(page, "", "654321"));
        assertEquals("请输入新密码", save(page, "123456", ""));
        // A five-character old password fails the six-character minimum.
        assertEquals("密码长度最少6位", save(page, "12345", "654321"));
        assertEquals("旧密码错误", save(page, "000000", "654321"));
        // A reply with msg but no code is toasted as is, and the stored password stays 123456.
        network(chain -> answer(chain, "application/json", "{\"msg\":\"系统繁忙\"}"));
        assertEquals("系统繁忙", save(page, "123456", "654321"));
        assertEquals("123456", api.state().user("userId", "10001").getString("userPwd"));
    }
}
