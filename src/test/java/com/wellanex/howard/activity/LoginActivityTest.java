/*
 * Tests login, registration and password reset against the test server. type() fills phone and
 * password, taps login and waits. saved() reads the LoginInfo stored in preferences under
 * LOGIN_KEY, which a successful login writes and refusals leave null. A plain start returns
 * RESULT_OK with the userlogin action and finishes, while loginType 35 goes on to MainActivity
 * instead.
 */
package com.wellanex.howard.activity;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.wellanex.howard.AppTest;
import com.wellanex.howard.R;
import com.wellanex.howard.base.Constant.ShareConstant;
import com.wellanex.howard.bean.LoginInfo;
import com.wellanex.howard.utils.PreferenceUtils;
import com.wellanex.howard.view.RatioLayout;

import org.junit.Test;
import org.robolectric.Robolectric;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginActivityTest extends AppTest {

    private LoginActivity open(Intent intent) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        // Waits for the page's start-up work to end before the test types.
        settle();
        return login;
    }

    private void type(LoginActivity login, String phone, String pwd) {
        ((EditText) login.findViewById(R.id.et_phone_number)).setText(phone);
        ((EditText) login.findViewById(R.id.et_login_pass)).setText(pwd);
        login.findViewById(R.id.login_view).performClick();
        settle();
    }

    private LoginInfo saved() {
        // Returns null while no login has been stored, which the refusal test relies on.
        return (LoginInfo) new PreferenceUtils(app).readObject(ShareConstant.LOGIN_KEY);
    }

    @Test
    public void showsTheLoginPicture() {
        LoginActivity login = open(new Intent(app, LoginActivity.class));
        assertTrue(((ImageView) login.findViewById(R.id.image_ad)).getDrawable() instanceof BitmapDrawable);
        RatioLayout ratio = login.findViewById(R.id.ratio_layout);
        // Measured at an exact width of 750 with free height, the layout must be 300 high, that is
        // 0.4 times its width.
        ratio.measure(View.MeasureSpec.makeMeasureSpec(750, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        assertEquals(300, ratio.getMeasuredHeight());
    }

    @Test
    public void loginSavesTheUserAndReturns() {
        LoginActivity login = open(new Intent(app, LoginActivity.class));
        type(login, "13800000001", "123456");
        assertEquals(api.state().user("userId", "10001").getString("token"), saved().getToken());
        // The client id kept in preferences under user_client_id must be non-empty and equal to
        // the one the server stored for user 10001.
        String clientId = new PreferenceUtils(app).readString("user_client_id");
        assertNotEquals("", clientId);
        assertEquals(clientId, api.state().user("userId", "10001").getString("clientId"));
        assertEquals(LoginActivity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals("com.wellanex.flow.userlogin", shadowOf(login).getResultIntent().getAction());
        assertTrue(login.isFinishing());
    }

    @Test
    public void fromTheGuideLoginOpensTheMainScreen() {
        LoginActivity login = open(new Intent(app, LoginActivity.class).putExtra("loginType", 35));
        type(login, "13800000002", "abc12345");
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void badInputAndAWrongPasswordAreRefused() {
        LoginActivity login = open(new Intent(app, LoginActivity.class));
        // Each case has its own message: empty phone; "12345678901" in the wrong format; empty
        // password; five characters, under the six minimum; a wrong password for a known phone;
        // and an unregistered phone.
        String[][] cases = {{"", "123456", "请输入手机号"}, {"12345678901", "123456", "手机号格式不正确"},
                {"13800000001", "", "请输入密码"}, {"13800000001", "12345", "密码长度最少6位"}, {"13800000001", "654321", "密码错误"},
                {"19900000001", "123456", "该手机号未注册"}};
        for (String[] c : cases) {
            type(login, c[0], c[1]);
            assertEquals(c[2], lastToast());
        }
        // None of the six tries stores a login.
        assertNull(saved());
    }

    @Test
    public void registerLinkOpensRegisterAndTheNewUserCanLogIn() {
        LoginActivity login = open(new Intent(app, LoginActivity.class));
        login.findViewById(R.id.register_view).performClick();
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(RegisterActivity.class.getName(), next.getComponent().getClassName());
        // The register link passes registerType -1 and closes the login page.
        assertEquals(-1, next.getIntExtra("registerType", 0));
        assertTrue(login.isFinishing());

        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, next).setup().get();
        ((EditText) register.findViewById(R.id.et_phone_number)).setText("13900000009");
        ((EditText) register.findViewById(R.id.et_login_pass)).setText("pass99");
        register.findViewById(R.id.register_view).performClick();
        settle();
        // Clears the stored login, so saved() below can only show what the next login writes.
        new PreferenceUtils(app).saveObject(ShareConstant.LOGIN_KEY, null);
        login = open(new Intent(app, LoginActivity.class));
        type(login, "13900000009", "pass99");
        assertEquals("13900000009", saved().getUserPhone());
    }

    @Test
    public void forgottenPasswordIsResetAndHolds() {
        LoginActivity login = open(new Intent(app, LoginActivity.class));
        login.findViewById(R.id.forget_pass_tv).performClick();
        // The intent the login page started is used as it is, so ForgetPassActivity is built
        // exactly as the link opens it.
        ForgetPassActivity forget = Robolectric.buildActivity(ForgetPassActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        ((EditText) forget.findViewById(R.id.et_phone_number)).setText("13800000001");
        forget.findViewById(R.id.get_code_tv).performClick();
        settle();
        ((EditText) forget.findViewById(R.id.et_sms_code)).setText(api.state().obj("smsCodes").getString("13800000001"));
        ((EditText) forget.findViewById(R.id.et_new_pass)).setText("newpass1");
        forget.findViewById(R.id.sure_tv).performClick();
        settle();
        // The login page is still open. The old password is now refused, while the new one logs in
        // as 10001.
        type(login, "13800000001", "123456");
        assertEquals("密码错误", lastToast());
        type(login, "13800000001", "newpass1");
        assertEquals("10001", saved().getUserId());
    }
}
