/*
 * Checks BitmapManager's two jobs: showing a picture from a URL in an ImageView, and saving a
 * downloaded picture to a file. Display sets the default drawable at once and replaces it when the
 * download finishes, keeps the default when loading fails, and sets nothing for a blank URL.
 * Saving is checked through its toast and the JPEG signature of the written file.
 */
package com.wellanex.howard.bitmap;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.wellanex.howard.AppTest;
import com.wellanex.howard.R;
import com.wellanex.howard.base.Constant;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BitmapManagerTest extends AppTest {

    @Test
    public void pictureFromTheServerIsShownAFailedOneGetsTheDefaultAndABlankUrlLoadsNothing() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ImageView avatar = new ImageView(activity), missing = new ImageView(activity), blank = new ImageView(activity);
        activity.setContentView(avatar);
        BitmapManager.get().display(avatar, "http://img.example/avatar/10001.png");
        // The default picture is set at once, before the download finishes.
        assertEquals(R.drawable.cs_pub_default_pic, shadowOf(avatar.getDrawable()).getCreatedFromResId());
        BitmapManager.get().display(missing, "http://img.example/avatar/none.gif");
        BitmapManager.get().display(blank, " ");
        // A created-from-resource id of -1 means the drawable did not come from a resource, so the
        // downloaded bitmap has replaced the default.
        await(() -> shadowOf(avatar.getDrawable()).getCreatedFromResId() == -1);
        assertTrue(avatar.getDrawable() instanceof BitmapDrawable);
        assertEquals(-1, shadowOf(avatar.getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.cs_pub_default_pic, shadowOf(missing.getDrawable()).getCreatedFromResId());
        assertNull(blank.getDrawable());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // MediaStore's insertImage decodes the file with ImageDecoder
    public void savedPictureIsWrittenAsJpegAndToasted() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String path = Constant.CACHE_PATH + "saved.jpg";
        BitmapManager.get().saveImage(activity, "http://img.example/share/1.png", path);
        settle();
        await(() -> "保存成功!".equals(lastToast()));
        byte[] jpeg = Files.readAllBytes(new File(path).toPath());
        // A JPEG file starts with the bytes FF D8, so checking them shows the picture was written
        // as JPEG whatever format was downloaded.
        assertEquals((byte) 0xFF, jpeg[0]);
        assertEquals((byte) 0xD8, jpeg[1]);
    }
}
