/*
 * Exercises the daily sign-in screen against the test server. open() logs in with a phone and
 * password, builds the activity and settles its requests. Tests then read the calendar, the sign
 * button's drawable and whether it takes clicks, and the popup shown after signing. Server data is
 * read and changed through api.state(), for example by adding today's row to "signins", to choose
 * which case the screen loads. The two accounts behave differently: only the second one's sign-in
 * earns a coupon.
 */
package com.wellanex.howard.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.wellanex.howard.AppTest;
import com.wellanex.howard.R;
import com.wellanex.howard.view.Calendar.CalendarView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SignActivityTest extends AppTest {

    /**
     * Today in the yyyyMMdd form used by the calendar's selected dates and by the server's "day"
     * field, so it can be compared with both and inserted as a sign-in row.
     */
    private final String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
    private SignActivity sign;

    private SignActivity open(String phone, String pwd) throws Exception {
        login(phone, pwd);
        // Reassigns the shared field, so signImage() and popup() always read the newest screen.
        sign = Robolectric.buildActivity(SignActivity.class, new Intent(app, SignActivity.class)).setup().get();
        settle();
        return sign;
    }

    private int signImage() {
        // Returns the drawable resource the ImageView was created from, which tells the
        // not-yet-signed image apart from the signed-over one.
        return shadowOf(((ImageView) sign.findViewById(R.id.sign_image)).getDrawable()).getCreatedFromResId();
    }

    private View popup() {
        // Takes the latest popup of the whole application, which is whichever popup the screen
        // showed last.
        return shadowOf(app).getLatestPopupWindow().getContentView();
    }

    @Test
    public void showsTheMonthAndTheSignedDays() throws Exception {
        open("13800000001", "123456");
        assertEquals("签到", ((TextView) sign.findViewById(R.id.center_title_tv)).getText().toString());
        // The header joins the first four digits of today with 年 and the next two with 月, keeping
        // the month's leading zero.
        assertEquals(today.substring(0, 4) + "年" + today.substring(4, 6) + "月", ((TextView) sign.findViewById(R.id.date_tv)).getText().toString());
        // This user's signed days in the server data are fixed values, so the calendar marks
        // exactly those two.
        assertEquals(Arrays.asList("20170105", "20170106"), ((CalendarView) sign.findViewById(R.id.calendarView)).getSelectedDates());
        assertEquals(R.drawable.sign_image2x, signImage());
        assertTrue(sign.findViewById(R.id.sign_image).isClickable());

        // Adding a sign-in row for user 10001 today makes the second open see the day as signed.
        // The button then shows the finished image and stops taking clicks.
        api.state().list("signins").add(new JSONObject().fluentPut("userId", "10001").fluentPut("day", today));
        open("13800000001", "123456");
        assertEquals(R.drawable.sign_over2x, signImage());
        assertFalse(sign.findViewById(R.id.sign_image).isClickable());
    }

    @Test
    public void signingAddsGrowthPoints() throws Exception {
        int[] told = {0};
        // Counts sign_success local broadcasts, so the test can check the screen announces exactly
        // one successful sign-in.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            public void onReceive(Context c, Intent i) { told[0]++; }
        }, new IntentFilter("com.wellanex.flow.sign_success"));
        open("13800000001", "123456");
        sign.findViewById(R.id.sign_image).performClick();
        settle();
        assertEquals("+10成长值", ((TextView) popup().findViewById(R.id.jifen_tv)).getText().toString());
        assertEquals(R.drawable.sign_over2x, signImage());
        assertTrue(((CalendarView) sign.findViewById(R.id.calendarView)).getSelectedDates().contains(today));
        // 310 is 10 above the user's starting value, matching the "+10" shown in the popup.
        assertEquals(310, api.state().user("userId", "10001").getIntValue("integral"));
        assertEquals(1, told[0]);
        // Once 3000 ms have passed the popup is no longer showing, so it closes by itself on a
        // timer.
        idle(3000);
        assertFalse(shadowOf(app).getLatestPopupWindow().isShowing());
    }

    @Test
    public void aRefusedSignInShowsTheServersMessage() throws Exception {
        open("13800000001", "123456");
        // Changing the stored token after the screen has opened makes the server refuse the
        // sign-in request, and the screen shows the server's message as a toast.
        api.state().user("userId", "10001").put("token", "expired");
        sign.findViewById(R.id.sign_image).performClick();
        settle();
        assertEquals("登录已失效，请重新登录", lastToast());
    }

    @Test
    public void withoutLoginOrWithAnUnreadableListSigningStaysOff() throws Exception {
        // Built without any login, the screen must leave the sign button unclickable.
        sign = Robolectric.buildActivity(SignActivity.class, new Intent(app, SignActivity.class)).setup().get();
        settle();
        assertFalse(sign.findViewById(R.id.sign_image).isClickable());
        // A non-JSON gateway page answers every request, so the sign-in list cannot be parsed. The
        // screen shows the parse-error toast and keeps signing off.
        network(chain -> answer(chain, "text/html", "<html>502 Bad Gateway</html>"));
        open("13800000001", "123456");
        assertEquals("解析数据错误", lastToast());
        assertFalse(sign.findViewById(R.id.sign_image).isClickable());
    }

    @Test
    public void seventhDayGivesACouponToUseNow() throws Exception {
        // The second account's sign-in hits the coupon case. The popup shows the coupon text, a
        // signCoupons row appears for user 10002, and the use-now button opens DepositActivity
        // with requestCode 0 and closes the popup.
        open("13800000002", "abc12345");
        sign.findViewById(R.id.sign_image).performClick();
        settle();
        assertEquals("恭喜您获得一张5元充值优惠券", ((TextView) popup().findViewById(R.id.tv_content)).getText().toString());
        assertEquals("10002", api.state().list("signCoupons").getJSONObject(0).getString("userId"));
        popup().findViewById(R.id.img_now_use).performClick();
        Intent next = shadowOf(sign).getNextStartedActivity();
        assertEquals(DepositActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(0, next.getIntExtra("requestCode", -1));
        assertFalse(shadowOf(app).getLatestPopupWindow().isShowing());
    }

    /** The screen turns the calendar's clicks off (setClickable(false)), so its debug toast never shows. */
    @Test
    public void calendarDaysTakeNoTaps() throws Exception {
        open("13800000001", "123456");
        assertFalse(sign.findViewById(R.id.calendarView).isClickable());
    }
}
