/*
 * Drives the two Wi-Fi screens, AlterWifiPassActivity and SafetySettingActivity, against the
 * router object AppTest shares, then checks the router's stored name and passphrase. open() starts
 * a screen and waits until the name field is filled, because the router's current settings arrive
 * asynchronously after setup. change() types into one field, taps that field's button and waits
 * until the newest toast equals the expected text. The tests assert on the router's own ssid() and
 * passphrase(), not only on the screen.
 */
package com.wellanex.howard.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.wellanex.howard.AppTest;
import com.wellanex.howard.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** 路由器的WiFi名称和密码（AlterWifiPassActivity、SafetySettingActivity），对着路由器替身 */
public class WifiSettingsTest extends AppTest {

    /**
     * Waits for a non-empty name field rather than settling, so any test that opens a screen is
     * sure the router's values have been read before it types or asserts.
     */
    private <T extends Activity> T open(Class<T> screen) throws InterruptedException {
        T a = Robolectric.setupActivity(screen);
        await(() -> text(a, R.id.et_wifiname).length() > 0);
        return a;
    }

    /**
     * Waits for this exact toast, so a call passes only once the screen has answered with it; a
     * success toast from an earlier call does not satisfy a different expected text.
     */
    private void change(Activity a, int field, String value, int button, String toast) throws InterruptedException {
        ((EditText) a.findViewById(field)).setText(value);
        a.findViewById(button).performClick();
        await(() -> toast.equals(lastToast()));
    }

    @Test
    public void passwordScreenShowsTheRoutersNameAndPassword() throws Exception {
        AlterWifiPassActivity a = open(AlterWifiPassActivity.class);
        assertEquals("修改WiFi密码", text(a, R.id.center_title_tv));
        assertEquals("MIFI-8A3C", text(a, R.id.et_wifiname));
        assertEquals("12345678", text(a, R.id.et_wifipass));
    }

    @Test
    public void passwordScreenRenamesTheWifi() throws Exception {
        // A name of eight characters or more passes this screen's length check; the test then
        // checks the router holds it.
        change(open(AlterWifiPassActivity.class), R.id.et_wifiname, "MIFI-HOME", R.id.tv_modify_wifiname, "修改WiFi名称成功");
        assertEquals("MIFI-HOME", router.ssid());
    }

    @Test
    public void passwordScreenChangesThePassword() throws Exception {
        change(open(AlterWifiPassActivity.class), R.id.et_wifipass, "abcdefgh9", R.id.tv_modify_wifipass, "修改WiFi密码成功");
        assertEquals("abcdefgh9", router.passphrase());
    }

    @Test
    public void afterRenamingTheUserReconnectsAndSeesTheNewName() throws Exception {
        AlterWifiPassActivity a = open(AlterWifiPassActivity.class);
        change(a, R.id.et_wifiname, "MIFI-HOME", R.id.tv_modify_wifiname, "修改WiFi名称成功");
        // The second change waits for the connect prompt, not for success: once the name change
        // has gone through, the password change cannot reach the router.
        change(a, R.id.et_wifipass, "abcdefgh9", R.id.tv_modify_wifipass, "请连接设备WiFi网络");   // the restart dropped the session
        a.findViewById(R.id.tv_connect_wifi).performClick();
        Intent settings = shadowOf(a).getNextStartedActivity();
        assertEquals("android.settings.WIFI_SETTINGS", settings.getAction());
        ((EditText) a.findViewById(R.id.et_wifiname)).setText("");
        // The reload does not depend on a result code, because the canceled result is all the
        // system settings give back.
        shadowOf(a).receiveResult(settings, Activity.RESULT_CANCELED, null);   // the system's Wi-Fi settings answer 0
        await(() -> text(a, R.id.et_wifiname).equals("MIFI-HOME"));
        change(a, R.id.et_wifipass, "abcdefgh9", R.id.tv_modify_wifipass, "修改WiFi密码成功");
    }

    @Test
    public void passwordScreenChecksInputAndConnection() throws Exception {
        AlterWifiPassActivity a = open(AlterWifiPassActivity.class);
        // Entering the name the router already has is treated as no new name.
        change(a, R.id.et_wifiname, "MIFI-8A3C", R.id.tv_modify_wifiname, "请输入新名称");
        // "MIFI" has 4 characters, below this screen's minimum of 8, so the length toast appears.
        change(a, R.id.et_wifiname, "MIFI", R.id.tv_modify_wifiname, "名称长度最少8位");
        // An empty password is reported before the length check; "1234" on the next line passes
        // that check and then fails the 8-character minimum.
        change(a, R.id.et_wifipass, "", R.id.tv_modify_wifipass, "请输入新密码");
        change(a, R.id.et_wifipass, "1234", R.id.tv_modify_wifipass, "密码长度最少8位");
        router.online(false);
        // A fresh instance is needed, because the offline state matters only when a screen starts
        // and loads the router.
        Robolectric.setupActivity(AlterWifiPassActivity.class);
        await(() -> "请连接设备WiFi网络".equals(lastToast()));
    }

    @Test
    public void aRejectedAdminLoginLeavesThePageUnread() throws Exception {
        // With a different admin password the login is refused, and the screen reports that it
        // could not read the name or password.
        router.adminPassword("secret");
        Robolectric.setupActivity(SafetySettingActivity.class);
        await(() -> "解析WiFi名称或密码失败".equals(lastToast()));
    }

    @Test
    public void nameScreenShowsTheRoutersNameAndPassword() throws Exception {
        SafetySettingActivity a = open(SafetySettingActivity.class);
        assertEquals("修改WiFi名称", text(a, R.id.center_title_tv));
        assertEquals("MIFI-8A3C", text(a, R.id.et_wifiname));
        assertEquals("12345678", text(a, R.id.et_wifipass));
    }

    @Test
    public void nameScreenRenamesTheWifi() throws Exception {
        SafetySettingActivity a = open(SafetySettingActivity.class);
        change(a, R.id.et_wifiname, "MIFI-8A3C", R.id.tv_modify_wifiname, "请输入新名称");
        // Unlike the password screen, this screen accepts a 4-character name such as "Home"; only
        // the unchanged name is refused.
        change(a, R.id.et_wifiname, "Home", R.id.tv_modify_wifiname, "修改WiFi名称成功");
        assertEquals("Home", router.ssid());
    }

    @Test
    public void nameScreenChangesThePassword() throws Exception {
        SafetySettingActivity a = open(SafetySettingActivity.class);
        change(a, R.id.et_wifipass, "1234", R.id.tv_modify_wifipass, "密码长度最少8位");
        change(a, R.id.et_wifipass, "abcdefgh9", R.id.tv_modify_wifipass, "修改WiFi密码成功");
        assertEquals("abcdefgh9", router.passphrase());
    }

    @Test
    public void nameScreenReloadsAfterTheWifiSettings() throws Exception {
        // Starting offline makes the screen show the connect prompt; going back online before the
        // result arrives lets the reload succeed.
        router.online(false);
        SafetySettingActivity a = Robolectric.setupActivity(SafetySettingActivity.class);
        await(() -> "请连接设备WiFi网络".equals(lastToast()));
        a.findViewById(R.id.tv_connect_wifi).performClick();
        Intent settings = shadowOf(a).getNextStartedActivity();
        assertEquals("android.settings.WIFI_SETTINGS", settings.getAction());
        router.online(true);   // the user joined the router's Wi-Fi
        shadowOf(a).receiveResult(settings, Activity.RESULT_CANCELED, null);
        await(() -> text(a, R.id.et_wifiname).equals("MIFI-8A3C"));
    }
}
