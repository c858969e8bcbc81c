/*
 * Checks the album picker. picture() inserts rows straight into the MediaStore images table,
 * grouped by BUCKET_ID, and the test expects one list row per bucket with its picture count.
 * Tapping a row must hand that bucket to SelectPicActivity, and that screen's OK result must come
 * back as this screen's own result.
 */
package com.wellanex.howard.activity;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.provider.MediaStore.Images.Media;
import android.widget.ListView;
import android.widget.TextView;

import com.wellanex.howard.AppTest;
import com.wellanex.howard.R;
import com.wellanex.howard.bean.ImageBucket;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ShowPicActivityTest extends AppTest {

    /** A picture taken into the device's gallery (the album is its folder). */
    private void picture(String album, String name) {
        ContentValues values = new ContentValues();
        // The bucket id is the folder name's hashCode, so both "DCIM" inserts fall into one bucket
        // and are counted together.
        values.put(Media.BUCKET_ID, album.hashCode());
        values.put(Media.RELATIVE_PATH, album + "/");
        values.put(Media.DISPLAY_NAME, name);
        app.getContentResolver().insert(Media.EXTERNAL_CONTENT_URI, values);
    }

    @Test
    public void listsTheAlbumsAndPassesTheChosenPhotosBack() {
        picture("DCIM", "1.jpg");
        picture("Pictures", "2.png");
        picture("DCIM", "3.jpg");
        ShowPicActivity activity = Robolectric.setupActivity(ShowPicActivity.class);
        // Idling the main looper runs any work the screen posted, so the album rows exist before
        // they are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("选择相册", ((TextView) activity.findViewById(R.id.center_title_tv)).getText().toString());
        ListView albums = activity.findViewById(R.id.publish_listview);
        // Two DCIM pictures and one Pictures picture give the counts 2 and 1 in the labels.
        assertEquals("DCIM(2)", ((TextView) albums.getChildAt(0).findViewById(R.id.txt)).getText().toString());
        assertEquals("Pictures(1)", ((TextView) albums.getChildAt(1).findViewById(R.id.txt)).getText().toString());

        shadowOf(albums).performItemClick(0);
        ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SelectPicActivity.class.getName(), next.intent.getComponent().getClassName());
        // The ImageBucket extra carries only the tapped album's own pictures, so choosing DCIM
        // sends two.
        assertEquals(2, ((ImageBucket) next.intent.getSerializableExtra("ImageBucket")).imageList.size());
        // Feeding back SelectPicActivity's RESULT_OK, with no data, must make this screen set
        // RESULT_OK and finish.
        shadowOf(activity).receiveResult(next.intent, Activity.RESULT_OK, null);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }
}
