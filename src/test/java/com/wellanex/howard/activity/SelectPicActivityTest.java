/*
 * Checks the photo picker opened with one album of seven temporary files: the done label counts
 * the picks out of six, tapping a picked photo unpicks it, done leaves the picked paths in
 * Bimp.selpic and finishes with RESULT_OK, and a seventh pick is refused with a toast.
 */
package com.wellanex.howard.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import android.widget.TextView;

import com.wellanex.howard.AppTest;
import com.wellanex.howard.R;
import com.wellanex.howard.bean.ImageBucket;
import com.wellanex.howard.bean.SelpicImageItem;
import com.wellanex.howard.utils.Bimp;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SelectPicActivityTest extends AppTest {

    private SelectPicActivity activity;
    private GridView grid;

    /** Opens an album of 7 photos as ShowPicActivity does. */
    @Before
    public void openAlbum() throws Exception {
        // Bimp.selpic and Bimp.selthbpic are static, so they are cleared before each test to stop
        // picks from leaking between tests.
        Bimp.selpic.clear();
        Bimp.selthbpic.clear();
        ImageBucket bucket = new ImageBucket();
        bucket.bucketName = "Camera";
        bucket.imageList = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            SelpicImageItem item = new SelpicImageItem();
            // Real temporary files give each item a path that exists on disk.
            item.imagePath = File.createTempFile("IMG_" + i, ".jpg").getPath();
            bucket.imageList.add(item);
        }
        bucket.count = 7;
        activity = Robolectric.buildActivity(SelectPicActivity.class,
                new Intent(app, SelectPicActivity.class).putExtra("ImageBucket", bucket)).setup().get();
        // The main looper is idled so the grid has its children before the tests reach them.
        shadowOf(Looper.getMainLooper()).idle();
        grid = activity.findViewById(R.id.gridview);
    }

    private void tap(int position) {
        // getChildAt takes a child index; all seven photos are tapped through it.
        grid.getChildAt(position).findViewById(R.id.image).performClick();
    }

    private String path(int position) {
        return ((SelpicImageItem) grid.getItemAtPosition(position)).imagePath;
    }

    private String done() {
        return ((TextView) activity.findViewById(R.id.right_title_tv)).getText().toString();
    }

    @Test
    public void pickedPhotosAreHandedOnWhenDone() {
        assertEquals("Camera", ((TextView) activity.findViewById(R.id.center_title_tv)).getText().toString());
        assertEquals("完成(0/6)", done());
        tap(0);
        tap(3);
        tap(5);
        // Tapping photo 3 a second time unpicks it, so the label reads 2 of 6.
        tap(3);
        assertEquals("完成(2/6)", done());
        activity.findViewById(R.id.right_title_tv).performClick();
        // Bimp.selpic must hold the remaining picks in the order they were tapped: photo 0, then
        // photo 5.
        assertEquals(Arrays.asList(path(0), path(5)), Bimp.selpic);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void noMoreThanSixPhotos() {
        // The seventh tap goes past the limit: the count stays at 6/6 and "最多只能选择6张" is shown.
        for (int i = 0; i < 7; i++) tap(i);
        assertEquals("完成(6/6)", done());
        assertEquals("最多只能选择6张", lastToast());
    }
}
