/*
 * Checks the profile screen with a logged-in user: the cached profile it shows, the address and
 * password screens it opens, avatar changes by camera or by gallery plus crop, the failure toasts
 * for bad pictures, and nickname edits. open() logs in, listens for the head-update broadcast and
 * builds the screen. choose() and nickname() drive its popups, and picked() fakes a gallery reply
 * through the shadow ContentResolver. Results come back through receiveResult, then the tests read
 * toasts, the fake API's state and the broadcasts heard.
 */
package com.wellanex.howard.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.wellanex.howard.AppTest;
import com.wellanex.howard.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Opened as the Mine tab's head_layout opens it: a plain Intent, with the login and PersonalInfo cached. */
public class PersonInfoActivityTest extends AppTest {

    /**
     * Each head-update broadcast's action is added here, so "[com.wellanex.flow.headupdate]" means
     * exactly one was sent.
     */
    private final List<String> heard = new ArrayList<>();
    private PersonInfoActivity page;

    /**
     * Login comes first so the screen finds the login and profile cached when it is built. The
     * receiver is registered before setup, so no broadcast sent during creation is missed.
     */
    private void open() throws Exception {
        login("13800000001", "123456");
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard.add(intent.getAction());
            }
        }, new IntentFilter("com.wellanex.flow.headupdate"));
        page = Robolectric.buildActivity(PersonInfoActivity.class, new Intent(app, PersonInfoActivity.class)).setup().get();
    }

    /** Taps head_layout, then this choice in the popup, and returns the request the screen sent to the system. */
    private IntentForResult choose(int choice) {
        page.findViewById(R.id.head_layout).performClick();
        // The popup is reached through the application shadow's latest popup window; choice is the
        // id of one of its rows.
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(choice).performClick();
        // This takes the next startActivityForResult request off the activity shadow, so each call
        // sees only the request made by this tap.
        return shadowOf(page).getNextStartedActivityForResult();
    }

    /** A gallery app's answer: a content Uri whose DATA column holds the path (null: no path). */
    static Intent picked(Context context, final String path) {
        // The Uri is fixed; setCursor binds the fake cursor to it, so any query for this Uri gets
        // that cursor.
        Uri uri = Uri.parse("content://gallery.example/images/7");
        shadowOf(context.getContentResolver()).setCursor(uri, new BaseCursor() {
            // The cursor says it has a first row, gives index 0 for any column name and returns
            // path for any column. With path null, the screen finds no file path.
            @Override public boolean moveToFirst() { return true; }
            @Override public int getColumnIndexOrThrow(String column) { return 0; }
            @Override public String getString(int column) { return path; }
            @Override public void close() { }
        });
        return new Intent().setData(uri);
    }

    /**
     * Opens the nickname popup, types name, confirms and settles, then returns the toast that
     * followed.
     */
    private String nickname(String name) {
        page.findViewById(R.id.nickname_layout).performClick();
        View popup = shadowOf(app).getLatestPopupWindow().getContentView();
        ((EditText) popup.findViewById(R.id.et_nickname)).setText(name);
        popup.findViewById(R.id.ok_tv).performClick();
        settle();
        return lastToast();
    }

    @Test
    public void showsTheCachedProfileAndOpensAddressesAndPassword() throws Exception {
        open();
        assertEquals("个人信息", text(page, R.id.center_title_tv));
        assertEquals("13800000001", text(page, R.id.login_name));
        assertEquals("小明", text(page, R.id.nickname_tv));
        page.findViewById(R.id.shop_address_layout).performClick();
        assertEquals(AddressManageActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        page.findViewById(R.id.modify_layout).performClick();
        assertEquals(ModifyPassActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void cameraPictureBecomesTheAvatar() throws Exception {
        open();
        IntentForResult capture = choose(R.id.shot_llyout);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        // The camera reply carries a 40x30 bitmap in the "data" extra, as the capture intent's
        // answer would.
        shadowOf(page).receiveResult(capture.intent, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)));
        settle();
        assertEquals("上传成功", lastToast());
        assertEquals("[com.wellanex.flow.headupdate]", heard.toString());
        // The first stored portrait's url must appear in the user record that getSingleUser
        // returns for the current token. The bytes served at that url must equal the file at
        // page.imagePath.
        String url = api.state().list("portraits").getJSONObject(0).getString("url");
        assertTrue(post("/service/appNewUser/getSingleUser", "userId", "10001", "token",
                api.state().user("userId", "10001").getString("token")).contains(url));
        assertArrayEquals(Files.readAllBytes(new File(page.imagePath).toPath()),
                client.newCall(new Request.Builder().url(url).build()).execute().body().bytes());
    }

    @Test
    public void galleryPictureIsCroppedThenUploaded() throws Exception {
        open();
        File picture = new File(app.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        IntentForResult pick = choose(R.id.photo_llyout);
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // A gallery reply pointing at the PNG written above should make the screen start
        // CropImgActivity for a result, which the next line picks up.
        shadowOf(page).receiveResult(pick.intent, Activity.RESULT_OK, picked(page, picture.getPath()));
        IntentForResult crop = shadowOf(page).getNextStartedActivityForResult();
        CropImgActivity cropPage = Robolectric.buildActivity(CropImgActivity.class, crop.intent).setup().get();
        assertEquals("图片裁剪", ((TextView) cropPage.findViewById(R.id.center_title_tv)).getText().toString());
        cropPage.findViewById(R.id.right_title_tv).performClick();
        // The crop screen finishes only after its work is done, so the test waits for isFinishing
        // before reading its result.
        await(() -> cropPage.isFinishing());
        // The crop screen's own result code and intent are handed back to the profile screen as
        // its answer to the crop request.
        shadowOf(page).receiveResult(crop.intent, shadowOf(cropPage).getResultCode(), shadowOf(cropPage).getResultIntent());
        settle();
        assertEquals("上传成功", lastToast());
        // The picked file was PNG, so the stored portrait's fileName keeps the .png ending.
        assertTrue(api.state().list("portraits").getJSONObject(0).getString("fileName").endsWith(".png"));
    }

    @Test
    public void pictureFailuresSaySo() throws Exception {
        open();
        // A null DATA path is expected to give the "获取图片失败" toast and no crop request.
        shadowOf(page).receiveResult(choose(R.id.photo_llyout).intent, Activity.RESULT_OK, picked(page, null));
        assertEquals("获取图片失败", lastToast());
        Intent crop = new Intent(page, CropImgActivity.class);
        // The request code is 101 so the result that follows is matched to this request. An empty
        // result intent has no file path and gives "上传的文件路径出错".
        page.startActivityForResult(crop, 101);
        shadowOf(page).receiveResult(crop, Activity.RESULT_OK, new Intent());
        assertEquals("上传的文件路径出错", lastToast());
        page.startActivityForResult(crop, 101);
        // A path to a file that does not exist gives "文件不存在". The main looper is idled before that
        // toast is read.
        shadowOf(page).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("RESULT_DATA_FILEPATH", "/nowhere/x.png"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("文件不存在", lastToast());
        // None of the three failures may store a portrait.
        assertTrue(api.state().list("portraits").isEmpty());
    }

    @Test
    public void newNicknameHolds() throws Exception {
        open();
        assertEquals("设置成功", nickname("大明"));
        assertEquals("大明", text(page, R.id.nickname_tv));
        assertEquals("[com.wellanex.flow.headupdate]", heard.toString());
        assertEquals("大明", api.state().user("userId", "10001").getString("userName"));
    }

    @Test
    public void nicknameMustBeGivenAndTheSessionValid() throws Exception {
        open();
        assertEquals("请输入昵称", nickname(""));
        // Blanking the stored token in the fake API's state makes the screen's session invalid on
        // the server side only.
        api.state().user("userId", "10001").put("token", "");
        assertEquals("登录已失效，请重新登录", nickname("大明"));
        // After the rejected rename the label still shows the old name.
        assertEquals("小明", text(page, R.id.nickname_tv));
    }
}
