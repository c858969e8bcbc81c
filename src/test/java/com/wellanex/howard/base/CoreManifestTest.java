package com.wellanex.howard.base;

import android.content.ComponentName;
import android.content.pm.PackageManager;

import com.wellanex.howard.AppTest;
import com.wellanex.howard.activity.ForgetPassActivity;
import com.wellanex.howard.activity.HelpCenterActivity;
import com.wellanex.howard.activity.PayActivity;
import com.wellanex.howard.activity.PhoneDepositActivity;
import com.wellanex.howard.activity.RegisterActivity;
import com.wellanex.howard.activity.ShareOrderActivity;
import com.wellanex.howard.activity.SkipActivity;
import com.wellanex.howard.service.GetTuiService;
import com.wellanex.howard.wxapi.WXPayEntryActivity;

import org.junit.Test;

public class CoreManifestTest extends AppTest {

    /** J-CORE-2: the core screens the original code lacked, the WeChat pay entry and the push service are declared. */
    @Test
    public void coreScreensAreDeclared() throws Exception {
        PackageManager pm = app.getPackageManager();
        for (Class<?> c : new Class<?>[]{RegisterActivity.class, ForgetPassActivity.class, HelpCenterActivity.class, SkipActivity.class,
                PayActivity.class, PhoneDepositActivity.class, ShareOrderActivity.class, WXPayEntryActivity.class}) {
            pm.getActivityInfo(new ComponentName(app, c), 0);
        }
        pm.getServiceInfo(new ComponentName(app, GetTuiService.class), 0);
    }
}
