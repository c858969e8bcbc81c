/*
 * Checks how the crop screen handles a failed save. It writes an 80 by 60 PNG under the app cache
 * and deletes the folder at Constant.CACHE_PATH. It then opens the crop screen on the picture and
 * taps save, expecting a failure toast, a finished screen and RESULT_CANCELED.
 */
package com.wellanex.howard.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.TextView;

import com.wellanex.howard.AppTest;
import com.wellanex.howard.R;
import com.wellanex.howard.base.Constant;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Opened as PersonInfoActivity opens it after a gallery pick (see PersonInfoActivityTest): an Intent with IMG_FILEPATH; here the cache folder is missing. */
public class CropImgActivityTest extends AppTest {

    private CropImgActivity cropAndSave() throws Exception {
        File picture = new File(app.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Deleting this folder, with everything in it, is the condition the failed-save case
        // depends on.
        delete(new File(Constant.CACHE_PATH));
        Intent intent = new Intent(app, CropImgActivity.class).putExtra("IMG_FILEPATH", picture.getPath());
        CropImgActivity page = Robolectric.buildActivity(CropImgActivity.class, intent).setup().get();
        assertEquals("图片裁剪", ((TextView) page.findViewById(R.id.center_title_tv)).getText().toString());
        page.findViewById(R.id.right_title_tv).performClick();
        // await polls isFinishing rather than checking once, since the screen is not expected to
        // finish within the tap itself.
        await(() -> page.isFinishing());
        return page;
    }

    private static void delete(File f) {
        // Children are removed first because File.delete fails on a non-empty directory; a plain
        // file yields an empty array and is simply deleted.
        for (File child : f.isDirectory() ? f.listFiles() : new File[0]) delete(child);
        f.delete();
    }

    @Test
    public void failedSaveSaysSoAndCloses() throws Exception {
        CropImgActivity page = cropAndSave();
        assertEquals("剪切失败", lastToast());
        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(page).getResultCode());
    }
}
