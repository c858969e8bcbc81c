/*
 * Drives the first-start guide screen under Robolectric. Each test builds it with a targetUrl
 * extra, jumps its pager to a page, taps a button and reads the intent that tap started. The tests
 * check that the action buttons appear only on the last page. They also check that leaving the
 * guide records the first-open flag and forwards targetUrl, and that the login button's target
 * depends on whether a user is logged in.
 */
package com.wellanex.howard;

import android.content.Intent;
import android.view.View;

import com.wellanex.howard.activity.LoginActivity;
import com.wellanex.howard.activity.MainActivity;
import com.wellanex.howard.activity.RegisterActivity;
import com.wellanex.howard.utils.PreferenceUtils;
import com.wellanex.howard.view.HackyViewPager;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class UserGuideActivityTest extends AppTest {

    private UserGuideActivity guide;

    /** Opens the guide as LauncherActivity does on the first start, on the given page. */
    private UserGuideActivity open(int page) {
        // Every call replaces the guide field, so tap() always acts on the most recently opened
        // screen.
        guide = Robolectric.buildActivity(UserGuideActivity.class,
                new Intent(app, UserGuideActivity.class).putExtra("targetUrl", "www.h5.example/a.html")).setup().get();
        ((HackyViewPager) guide.findViewById(R.id.pager)).setCurrentItem(page);
        return guide;
    }

    private Intent tap(int id) {
        guide.findViewById(id).performClick();
        // Returns null when the click started nothing, which the first test relies on for page 0.
        return shadowOf(guide).getNextStartedActivity();
    }

    @Test
    public void pagesShowTheButtonsOnlyOnTheLastOne() {
        open(0);
        // Pages are numbered from 0, so a count of 4 makes page 3 the last one, the page every
        // other test opens on.
        assertEquals(4, ((HackyViewPager) guide.findViewById(R.id.pager)).getAdapter().getCount());
        assertEquals(View.GONE, guide.findViewById(R.id.user_layout).getVisibility());
        assertNull(tap(R.id.tv_to_main));
        ((HackyViewPager) guide.findViewById(R.id.pager)).setCurrentItem(3);
        assertEquals(View.VISIBLE, guide.findViewById(R.id.user_layout).getVisibility());
    }

    @Test
    public void enterFromTheLastPage() {
        open(3);
        Intent next = tap(R.id.tv_to_main);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("www.h5.example/a.html", next.getStringExtra("targetUrl"));
        // The key is the app version followed by "_first_open", read with default true, so false
        // here proves the guide wrote the flag rather than leaving it unset.
        assertFalse(new PreferenceUtils(app).readBoolean(app.getAppVersion() + "_first_open", true));
        assertTrue(guide.isFinishing());
    }

    @Test
    public void registerFromTheLastPage() {
        open(3);
        Intent next = tap(R.id.tv_register);
        assertEquals(RegisterActivity.class.getName(), next.getComponent().getClassName());
        // The register intent must carry registerType 18 and still pass targetUrl on.
        assertEquals(18, next.getIntExtra("registerType", 0));
        assertEquals("www.h5.example/a.html", next.getStringExtra("targetUrl"));
        assertFalse(new PreferenceUtils(app).readBoolean(app.getAppVersion() + "_first_open", true));
    }

    @Test
    public void loginOpensLoginOrMain() throws Exception {
        open(3);
        Intent next = tap(R.id.tv_login);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(35, next.getIntExtra("loginType", 0));

        // After logging in, a freshly opened guide's login button goes straight to the main screen
        // instead of the login screen.
        login("13800000001", "123456");
        open(3);
        assertEquals(MainActivity.class.getName(), tap(R.id.tv_login).getComponent().getClassName());
    }
}
