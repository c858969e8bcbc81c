package com.test.vest;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.test.vest.activity.MainActivity_Vest;
import com.wellanex.howard.AppTest;
import com.wellanex.howard.R;

import org.robolectric.Robolectric;

import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The few view helpers the vest tests share. */
public abstract class VestTest extends AppTest {

    /** Makes the API unreachable (load error) or answer a web page instead of JSON (parse error). */
    protected static void brokenServer(boolean webPage) {
        // Throwing an IOException makes the call fail as a load error. Otherwise the request is
        // sent to an HTML page, so reading it as JSON fails.
        network(chain -> {
            if (!webPage) throw new IOException("unreachable");
            return chain.proceed(chain.request().newBuilder().url(api.base() + "/broken.html").build());
        });
    }

    /** The vest app as LauncherActivity opens it (an Intent without extras), its first requests answered. */
    protected MainActivity_Vest vest() {
        // A plain Intent with no extras, as the launcher opens it. setup runs create, start and
        // resume.
        MainActivity_Vest a = Robolectric.buildActivity(MainActivity_Vest.class, new Intent()).setup().get();
        // Lets the first requests answer before the activity is handed to the test.
        settle();
        return a;
    }

    /** Taps a bottom tab (R.id.rg_...) and returns the page shown. */
    protected View tab(MainActivity_Vest a, int tab) {
        a.findViewById(tab).performClick();
        settle();
        // Pages are added to main_content on first use and hidden rather than removed. The one
        // visible child is therefore the page of the tapped tab.
        ViewGroup pages = a.findViewById(R.id.main_content);
        for (int i = 0; i < pages.getChildCount(); i++)
            if (pages.getChildAt(i).getVisibility() == View.VISIBLE) return pages.getChildAt(i);
        // Reached only when no page is visible.
        return null;
    }

    /** The next activity the screen started, checked to be of this class. */
    public static Intent started(Activity a, Class<?> screen) {
        Intent next = shadowOf(a).getNextStartedActivity();
        // Compares class names. A missing start fails here with null as the actual value rather
        // than throwing.
        assertEquals(screen.getName(), next == null ? null : next.getComponent().getClassName());
        return next;
    }
}
