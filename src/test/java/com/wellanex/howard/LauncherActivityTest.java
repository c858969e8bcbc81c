/*
 * Starts the app the way its user does, through LauncherActivity. The getVersion answer built from
 * the server state's appVersion object decides the next screen: homeFlag "N" opens
 * MainActivity_Vest. Otherwise the first formal start opens UserGuideActivity, and later starts
 * open MainActivity once the pref version+"_first_open" is false. A deep link's target is carried
 * into MainActivity, which then opens WebViewActivity. Every getVersion failure ends in the vest
 * app after a toast.
 */
package com.wellanex.howard;

import android.content.Intent;
import android.net.Uri;
import android.widget.ImageView;

import com.test.vest.activity.MainActivity_Vest;
import com.wellanex.howard.activity.MainActivity;
import com.wellanex.howard.activity.WebViewActivity;
import com.wellanex.howard.utils.PreferenceUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The app as its user starts it: LauncherActivity, then what the getVersion setting (seed-version.json "appVersion") chooses. */
public class LauncherActivityTest extends AppTest {

    /**
     * Kept from the latest launch so tests can inspect the splash view and whether it is
     * finishing.
     */
    private ActivityController<LauncherActivity> launcher;

    /** Launches the app as the launcher does and returns what the splash opens after its 1 s. */
    private Intent launch(Intent intent) {
        launcher = Robolectric.buildActivity(LauncherActivity.class, intent).setup();
        settle();
        // settle() covers the getVersion request and its callback; idle(1000) then moves the
        // looper clock past the splash delay so the next activity is started.
        // getNextStartedActivity returns null if none was.
        idle(1000);
        return shadowOf(launcher.get()).getNextStartedActivity();
    }

    @Test
    public void formalStartShowsTheGuideOnceThenMain() {
        Intent next = launch(new Intent(Intent.ACTION_MAIN));
        assertNotNull(((ImageView) launcher.get().findViewById(R.id.image_splash)).getDrawable());
        assertEquals(UserGuideActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(launcher.get().isFinishing());

        // Marks the guide as already seen for this version, so the next launch skips it and goes
        // to MainActivity.
        new PreferenceUtils(app).write(app.getAppVersion() + "_first_open", false);
        next = launch(new Intent(Intent.ACTION_MAIN));
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.hasExtra("targetUrl"));
    }

    @Test
    public void vestStartOpensTheVestApp() {
        api.state().obj("appVersion").put("homeFlag", "N");
        Intent next = launch(new Intent(Intent.ACTION_MAIN));
        assertEquals(MainActivity_Vest.class.getName(), next.getComponent().getClassName());
        // The vest path starts its activity with no extras at all.
        assertNull(next.getExtras());
    }

    @Test
    public void smsLinkOpensItsPageInMain() {
        new PreferenceUtils(app).write(app.getAppVersion() + "_first_open", false);
        // The retuenUrl value is passed on unchanged as targetUrl, still without a scheme.
        Intent next = launch(new Intent(Intent.ACTION_VIEW, Uri.parse("howard://open?retuenUrl=www.h5.example/act.html")));
        assertEquals("www.h5.example/act.html", next.getStringExtra("targetUrl"));

        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup();
        settle();
        Intent web = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://www.h5.example/act.html", web.getStringExtra("url"));
        main.newIntent(new Intent(app, MainActivity.class).putExtra("targetUrl", "www.h5.example/b.html"));
        assertEquals("http://www.h5.example/b.html", shadowOf(main.get()).getNextStartedActivity().getStringExtra("url"));
    }

    @Test
    public void getVersionErrors() {
        // code != 100: its msg, then the vest app
        api.state().obj("appVersion").getJSONArray("channels").clear();
        assertEquals(MainActivity_Vest.class.getName(), launch(new Intent(Intent.ACTION_MAIN)).getComponent().getClassName());
        assertEquals("该渠道暂未开放", lastToast());

        // no version published (empty returnInfo): parse error, then the vest app
        api.state().data().remove("appVersion");
        assertEquals(MainActivity_Vest.class.getName(), launch(new Intent(Intent.ACTION_MAIN)).getComponent().getClassName());
        assertEquals("解析数据错误", lastToast());

        // server unreachable: load error, then the vest app
        network(chain -> {
            throw new IOException("unreachable");
        });
        Intent next = launch(new Intent(Intent.ACTION_MAIN));
        assertEquals("加载数据失败", lastToast());
        assertEquals(MainActivity_Vest.class.getName(), next.getComponent().getClassName());
    }
}
