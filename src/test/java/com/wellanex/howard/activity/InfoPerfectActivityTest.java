/*
 * Tests the real-name page: its fields prefilled from cache, three ID photos taken from the
 * gallery or the camera, and a checked submission. choose() taps an upload slot, picks an option
 * in the popup, and returns the request the page started. receiveResult then sends back either a
 * camera Bitmap under "data" or a content Uri answered by a fake cursor. Most tests use user
 * 13800000003, while 13800000001 comes with stored details.
 */
package com.wellanex.howard.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellanex.howard.AppTest;
import com.wellanex.howard.R;
import com.wellanex.howard.base.Constant;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Opened as the Mine grid's "我的资料" opens it: a plain Intent, with the login and PersonalInfo cached. */
public class InfoPerfectActivityTest extends AppTest {

    /**
     * Set by open() and used by every helper below.
     */
    private InfoPerfectActivity page;

    private void open(String phone, String pwd) throws Exception {
        login(phone, pwd);
        page = Robolectric.buildActivity(InfoPerfectActivity.class, new Intent(app, InfoPerfectActivity.class)).setup().get();
    }

    /** Taps up_layoutN, then this choice in the popup, and returns the request the screen sent to the system. */
    private IntentForResult choose(int upLayout, int choice) {
        page.findViewById(upLayout).performClick();
        // The popup is the application's latest PopupWindow, and the choice is clicked inside its
        // content view.
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(choice).performClick();
        return shadowOf(page).getNextStartedActivityForResult();
    }

    /** A photo taken with the camera for up_layoutN; a moment passes, as between two shots. */
    private void shoot(int upLayout) {
        // The camera reply carries a 40×30 bitmap under "data", so a slot filled this way shows an
        // image 40 pixels wide.
        shadowOf(page).receiveResult(choose(upLayout, R.id.shot_llyout).intent, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)));
        idle(10);
    }

    /** A gallery app's answer: a content Uri whose DATA column holds the path (null: no path). */
    private Intent picked(String path) {
        Uri uri = Uri.parse("content://gallery.example/images/7");
        // The cursor reports column index 0 for any column name and returns the given path for it.
        // A null path makes the lookup yield no file.
        shadowOf(page.getContentResolver()).setCursor(uri, new BaseCursor() {
            @Override public boolean moveToFirst() { return true; }
            @Override public int getColumnIndexOrThrow(String column) { return 0; }
            @Override public String getString(int column) { return path; }
            @Override public void close() { }
        });
        return new Intent().setData(uri);
    }

    private String submit(String name, String id) {
        ((EditText) page.findViewById(R.id.et_name)).setText(name);
        ((EditText) page.findViewById(R.id.et_idcard)).setText(id);
        page.findViewById(R.id.perfect_layout).performClick();
        settle();
        return lastToast();
    }

    @Test
    public void prefillsTheCachedRealNameInfo() throws Exception {
        open("13800000001", "123456");
        assertEquals("完善资料", ((TextView) page.findViewById(R.id.center_title_tv)).getText().toString());
        // The cached details of 13800000001 fill the name and ID fields when the page starts.
        assertEquals("王小明", ((EditText) page.findViewById(R.id.et_name)).getText().toString());
        assertEquals("110101199001011234", ((EditText) page.findViewById(R.id.et_idcard)).getText().toString());
    }

    @Test
    public void galleryAndCameraPhotosAreShown() throws Exception {
        open("13800000003", "888888");
        File picture = new File(app.getCacheDir(), "idcard.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // An 80×60 PNG, so an image shown from this file is 80 wide and can be told apart from
            // the 40-wide camera bitmap.
            Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(page).receiveResult(choose(R.id.up_layout1, R.id.photo_llyout).intent, Activity.RESULT_OK,
                picked(picture.getPath()));
        assertEquals(80, ((BitmapDrawable) ((ImageView) page.findViewById(R.id.image_upload1)).getDrawable()).getBitmap().getWidth());
        shoot(R.id.up_layout2);
        assertEquals(40, ((BitmapDrawable) ((ImageView) page.findViewById(R.id.image_upload2)).getDrawable()).getBitmap().getWidth());
        // Slot 3 asks for the camera, yet its reply is read through the Uri: the image shown is
        // the 80-wide file, not a bitmap from "data".
        shadowOf(page).receiveResult(choose(R.id.up_layout3, R.id.shot_llyout).intent, Activity.RESULT_OK,
                picked(picture.getPath()));
        assertEquals(80, ((BitmapDrawable) ((ImageView) page.findViewById(R.id.image_upload3)).getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void failedPicksSaySo() throws Exception {
        open("13800000003", "888888");
        shadowOf(page).receiveResult(choose(R.id.up_layout1, R.id.photo_llyout).intent, Activity.RESULT_OK,
                picked(null));
        assertEquals("获取图片失败", lastToast());
        // A camera reply for slot 3 with neither Uri nor data gives the same failure toast as a
        // gallery Uri without a path.
        shadowOf(page).receiveResult(choose(R.id.up_layout3, R.id.shot_llyout).intent, Activity.RESULT_OK, new Intent());
        assertEquals("获取图片失败", lastToast());
    }

    @Test
    public void realNameInfoIsSentWithThreePhotosAndHolds() throws Exception {
        open("13800000003", "888888");
        shoot(R.id.up_layout1);
        shoot(R.id.up_layout2);
        shoot(R.id.up_layout3);
        assertEquals("您已完善资料成功！", submit("赵新", "110105199203154321"));
        assertTrue(page.isFinishing());
        // The server keeps one record holding all three photos. The getSingleUser call afterwards
        // shows that the name and ID number are saved on the user too.
        assertEquals(3, api.state().list("realNameInfos").getJSONObject(0).getJSONArray("photos").size());
        String user = post("/service/appNewUser/getSingleUser", "userId", "10003", "token", api.state().user("userId", "10003").getString("token"));
        assertTrue(user.contains("赵新") && user.contains("110105199203154321"));
    }

    @Test
    public void submitChecksNameIdAndEachPhoto() throws Exception {
        open("13800000003", "888888");
        assertEquals("请输入姓名", submit("", "110105199203154321"));
        assertEquals("请输入身份证号", submit("赵新", ""));
        // 17 digits, one short of the 18-character ID used above, fails the validity check.
        assertEquals("请输入有效的身份证号", submit("赵新", "11010519920315432"));
        // Once name and ID pass, the photos are checked in slot order: front, back, then the one
        // holding the card. Each shoot() clears one more check.
        assertEquals("请上传身份证正面照片", submit("赵新", "110105199203154321"));
        shoot(R.id.up_layout1);
        assertEquals("请上传身份证反面照片", submit("赵新", "110105199203154321"));
        shoot(R.id.up_layout2);
        assertEquals("请上传手持身份证照片", submit("赵新", "110105199203154321"));
        shoot(R.id.up_layout3);
        // Every file in IDCARD_PATH is deleted after the shots. The upload then fails with its
        // toast, the progress dialog must be closed, and the server records nothing.
        for (File f : new File(Constant.IDCARD_PATH).listFiles()) f.delete();
        assertEquals("上传图片失败", submit("赵新", "110105199203154321"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(page.isFinishing());
        assertTrue(api.state().list("realNameInfos").isEmpty());
    }
}
