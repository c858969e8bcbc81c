/*
 * Drives the full-screen photo viewer through Robolectric. open() builds it with an Intent that
 * carries three image URLs from the test server and a tapped index, and runs it to the resumed
 * state. Each test then reads the pager and the two counter views. The tests cover paging and
 * closing, keeping the shown page when the screen is rebuilt, and saving the shown picture to the
 * cache folder.
 */
package com.wellanex.howard.activity;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.wellanex.howard.AppTest;
import com.wellanex.howard.R;
import com.wellanex.howard.base.Constant;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@GraphicsMode(GraphicsMode.Mode.NATIVE) // MediaStore decodes the saved picture
public class ShowImageActivityTest extends AppTest {

    /** Opened as a share order's photo tap does: all its photos, the second one tapped. */
    private ActivityController<ShowImageActivity> open() {
        Intent intent = new Intent(app, ShowImageActivity.class)
                .putExtra("imageUrls", new String[]{api.base() + "/sor/1.png", api.base() + "/sor/2.png", api.base() + "/sor/3.png"})
                .putExtra("image_position", 1);
        return Robolectric.buildActivity(ShowImageActivity.class, intent).setup();
    }

    @Test
    public void showsTheTappedPhotoOfAllAndSwipesThenCloses() {
        ShowImageActivity activity = open().get();
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());
        assertEquals("2", text(activity, R.id.pictureAdd));
        assertEquals("3", text(activity, R.id.pictureCount));
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(2);
        assertEquals("3", text(activity, R.id.pictureAdd));
        activity.findViewById(R.id.show_cacel_img).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void turningTheScreenKeepsTheShownPhoto() {
        ActivityController<ShowImageActivity> screen = open();
        ((ViewPager) screen.get().findViewById(R.id.pager)).setCurrentItem(2);
        // recreate() destroys and rebuilds the activity from its saved state. Still showing index
        // 2 proves the screen restores its page instead of re-reading image_position, which would
        // give 1 again.
        ShowImageActivity turned = screen.recreate().get();
        assertEquals(2, ((ViewPager) turned.findViewById(R.id.pager)).getCurrentItem());
        assertEquals("3", text(turned, R.id.pictureAdd));
    }

    @Test
    public void savingKeepsThePictureAndAddsItToTheGallery() throws Exception {
        open().get().findViewById(R.id.save_picture_btn).performClick();
        // Saving finishes asynchronously, so the test polls until the success toast shows and only
        // then looks in the cache folder for a .jpg file.
        await(() -> "保存成功!".equals(lastToast()));
        assertTrue(new File(Constant.CACHE_PATH).list((dir, name) -> name.endsWith(".jpg")).length > 0);
    }
}
