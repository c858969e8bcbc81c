package com.wellanex.howard.activity;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.wellanex.howard.AppTest;
import com.wellanex.howard.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class MainActivityTest extends AppTest {

    /** J-CORE-1: the launcher's formal start opens the main screen on the Home tab. */
    @Test
    public void formalStartShowsHomeTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("targetUrl", (String) null)).setup().get();
        settle();
        RadioGroup tabs = main.findViewById(R.id.rg_main);
        assertEquals(5, tabs.getChildCount());
        assertEquals("首页", ((RadioButton) main.findViewById(R.id.rg_home)).getText().toString());
        assertTrue(((RadioButton) main.findViewById(R.id.rg_home)).isChecked());
        ViewGroup content = main.findViewById(R.id.main_content);
        assertNotNull(content.findViewById(R.id.autorefresh_layout));
    }
}
