/*
 * Opens the about and software-version screens from the settings screen's rows, building each from
 * the intent the settings click started, and checks their titles. The about screen's back button
 * must finish it.
 */
package com.wellanex.howard.activity;

import android.widget.TextView;

import com.wellanex.howard.AppTest;
import com.wellanex.howard.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AboutAndVersionTest extends AppTest {

    @Test
    public void aboutPageShowsItsTitleAndBackCloses() {
        SettingActivity setting = Robolectric.setupActivity(SettingActivity.class);
        setting.findViewById(R.id.about_layout).performClick();
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, shadowOf(setting).getNextStartedActivity()).setup().get();
        assertEquals("关于", ((TextView) about.findViewById(R.id.center_title_tv)).getText().toString());
        about.findViewById(R.id.image_back).performClick();
        assertTrue(about.isFinishing());
    }

    @Test
    public void softVersionShowsAppNameAndVersionName() {
        SettingActivity setting = Robolectric.setupActivity(SettingActivity.class);
        setting.findViewById(R.id.help_layout).performClick();
        // The version screen is reached through help_layout, not through a row named after
        // versions.
        SoftVersionActivity version = Robolectric.buildActivity(SoftVersionActivity.class, shadowOf(setting).getNextStartedActivity()).setup().get();
        assertEquals("软件版本", ((TextView) version.findViewById(R.id.center_title_tv)).getText().toString());
        // The text is the app name immediately followed by the version name, with no separator
        // between them.
        assertEquals("小飞1.1.0", ((TextView) version.findViewById(R.id.tv_versionname)).getText().toString());
    }
}
