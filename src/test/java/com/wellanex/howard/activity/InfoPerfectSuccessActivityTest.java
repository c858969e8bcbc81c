/*
 * Checks that starting InfoPerfectSuccessActivity with specType 1 finishes the two order screens
 * opened before it and sets their static instance fields to null.
 */
package com.wellanex.howard.activity;

import android.content.Intent;
import android.widget.TextView;

import com.wellanex.howard.AppTest;
import com.wellanex.howard.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class InfoPerfectSuccessActivityTest extends AppTest {

    /** The order screens stay behind the success screen only until it shows. */
    @Test
    public void claimSuccessClosesTheOrderScreens() throws Exception {
        login("13800000001", "123456");
        WantFlowcardActivity card = Robolectric.buildActivity(WantFlowcardActivity.class).setup().get();
        WantMifiDeviceActivity device = Robolectric.buildActivity(WantMifiDeviceActivity.class).setup().get();
        // Both order pages are built and their loads settled before the success page starts, so
        // they are open when it appears.
        settle();
        InfoPerfectSuccessActivity done = Robolectric.buildActivity(InfoPerfectSuccessActivity.class,
                new Intent(app, InfoPerfectSuccessActivity.class).putExtra("specType", 1)).setup().get();
        assertEquals("领取成功", ((TextView) done.findViewById(R.id.center_title_tv)).getText().toString());
        assertTrue(card.isFinishing());
        assertTrue(device.isFinishing());
        // Finishing the pages is not enough on its own: each class's static instance must also be
        // null afterwards.
        assertNull(WantFlowcardActivity.instance);
        assertNull(WantMifiDeviceActivity.instance);
    }
}
