package com.wellanex.howard.view.dialog;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.TextView;

import com.wellanex.howard.AppTest;
import com.wellanex.howard.R;
import com.wellanex.howard.activity.AboutActivity;
import com.wellanex.howard.update.entity.UpdateInfo;
import com.wellanex.howard.update.services.DownloadService;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UpdateVersionsDialogTest extends AppTest {

    private AboutActivity host;

    private UpdateVersionsDialog show(int force, String url) {
        host = Robolectric.setupActivity(AboutActivity.class);
        UpdateInfo.ReturnInfoBean bean = new UpdateInfo.ReturnInfoBean();
        bean.setVersionName("1.2.0");
        bean.setVersionSize("12.5");
        bean.setVersionDesc("修复问题==优化体验");
        bean.setVersionForce(force);
        bean.setVersionUrl(url);
        UpdateVersionsDialog dialog = new UpdateVersionsDialog(host, host, bean);
        dialog.show();
        return dialog;
    }

    private String text(UpdateVersionsDialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    /** Runs the download the dialog asked for, until the service is done. */
    private void runDownload() throws InterruptedException {
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals("ACTION_START", intent.getAction());
        Robolectric.buildService(DownloadService.class, intent).create().startCommand(0, 1);
        for (int i = 0; i < 500 && DownloadService.isDownloading; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void optionalUpdateCanBeClosedOrDownloadsAndOpensTheInstaller() throws Exception {
        UpdateVersionsDialog dialog = show(0, "http://www.appserver.example/apk/xiaofei.apk");
        assertEquals("最新版本: 1.2.0/12.5MB", text(dialog, R.id.version_num_size_tv));
        assertEquals("修复问题\n优化体验", text(dialog, R.id.version_info_tv));
        assertEquals(View.GONE, dialog.findViewById(R.id.exit_app_tv).getVisibility());
        dialog.findViewById(R.id.close_iv).performClick();
        assertFalse(dialog.isShowing());

        dialog = show(0, "http://www.appserver.example/apk/xiaofei.apk");
        dialog.findViewById(R.id.update_app_tv).performClick();
        assertFalse(dialog.isShowing());
        runDownload();
        assertTrue(new File(DownloadService.DOWNLOAD_PATH, "小飞1.2.0.apk").length() > 0);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void forcedUpdateCannotBeLeftWithBackAndExitClosesTheApp() {
        UpdateVersionsDialog dialog = show(1, "http://www.appserver.example/apk/xiaofei.apk");
        assertEquals(View.GONE, dialog.findViewById(R.id.close_iv).getVisibility());
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.exit_app_tv).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(host.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(host.isFinishing());
    }

    @Test
    public void failedDownloadIsBroadcastAndASecondTapMeanwhileSaysDownloading() throws Exception {
        List<String> flags = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                flags.add(intent.getStringExtra("flag"));
            }
        }, new IntentFilter("ACTION_ERROR"));
        show(0, "http://www.appserver.example/apk/none").findViewById(R.id.update_app_tv).performClick();
        show(0, "http://www.appserver.example/apk/none").findViewById(R.id.update_app_tv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[downloading]", flags.toString());
        runDownload();
        assertEquals("[downloading, init_length]", flags.toString());
        assertFalse(DownloadService.isDownloading);
    }
}
