/*
 * Shows the signed-in user's phone, name and portrait, read from stored preferences, and lets the
 * user change the portrait or name or open the address and password screens. For the portrait, a
 * bottom popup leads to a gallery pick or a camera shot. onActivityResult then either sends the
 * picked file through a crop screen or saves the camera thumbnail to the cache directory. Each
 * path ends with imagePath set and TO_UPLOAD_FILE posted to mHandler, which uploads the file and,
 * on success, shows it and sends a local broadcast. The name flow uses a centered dialog,
 * modifyNickname and MODIFY_SUCCESS. The imagePath and nickname fields carry values across these
 * asynchronous steps, and initView needs the data that initData loads.
 */
package com.wellanex.howard.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;
import com.wellanex.howard.R;
import com.wellanex.howard.base.BaseActivity;
import com.wellanex.howard.base.Constant;
import com.wellanex.howard.bean.LoginInfo;
import com.wellanex.howard.bean.PersonalInfo;
import com.wellanex.howard.bitmap.BitmapManager;
import com.wellanex.howard.utils.DensityUtils;
import com.wellanex.howard.utils.PreferenceUtils;
import com.wellanex.howard.utils.ToastUtil;
import com.wellanex.howard.view.CircleImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONObject;

/**
 * 个人信息界面
 */
public class PersonInfoActivity extends BaseActivity {
    /**
     * What codes for mHandler: 11 starts the upload, 12 refreshes the portrait after upload, 13
     * shows the new name; they must stay distinct from each other.
     */
    private static final int MODIFY_SUCCESS = 13;
    private static final int UP_SUCCESS = 12;//上传成功
    private TextView center_title_tv;
    private ImageView image_back;//返回键
    private PreferenceUtils mPreferenceUtils;
    private RelativeLayout head_layout;
    private RelativeLayout shop_address_layout;
    private RelativeLayout modify_layout;
    private RelativeLayout nickname_layout;
    private CircleImageView mCircleImageView;
    /**
     * One Intent is reused for every screen opened from widgetClick; setClass replaces its target
     * each time and it carries no extras.
     */
    private Intent intent;
    private PopupWindow mHeadImageWindow;
    private TextView login_name;
    private TextView nickname_tv;
    private LoginInfo loginInfo;
    private PopupWindow nicknamePopupWindow;
    /**
     * Holds the trimmed name from the dialog; modifyNickname sends it and the MODIFY_SUCCESS
     * branch displays it, so nothing may change it in between.
     */
    private String nickname;
    private PersonalInfo personalInfo;

    @Override
    public void setRootView() {
        setContentView(R.layout.mine_personinfo_activity);
    }

    @Override
    public void initData() {
        intent = new Intent();
        mPreferenceUtils = new PreferenceUtils(this);
        // LoginInfo supplies the userId and token used by both server requests; PersonalInfo
        // supplies the values shown in initView.
        loginInfo = (LoginInfo) mPreferenceUtils.readObject(Constant.ShareConstant.LOGIN_KEY);
        personalInfo = (PersonalInfo) mPreferenceUtils.readObject(Constant.ShareConstant.PERSONAL_KEY);
    }

    @Override
    public void initWidget() {
        super.initWidget();
        initView();
    }

    private void initView() {
        image_back = (ImageView) findViewById(R.id.image_back);
        center_title_tv = (TextView) findViewById(R.id.center_title_tv);
        head_layout = (RelativeLayout) findViewById(R.id.head_layout);
        login_name = (TextView) findViewById(R.id.login_name);
        nickname_tv = (TextView) findViewById(R.id.nickname_tv);
        nickname_layout = (RelativeLayout) findViewById(R.id.nickname_layout);
        shop_address_layout = (RelativeLayout) findViewById(R.id.shop_address_layout);
        modify_layout = (RelativeLayout) findViewById(R.id.modify_layout);
        mCircleImageView = (CircleImageView) findViewById(R.id.my_head_img);
        image_back.setOnClickListener(this);
        head_layout.setOnClickListener(this);
        nickname_layout.setOnClickListener(this);
        shop_address_layout.setOnClickListener(this);
        modify_layout.setOnClickListener(this);
        center_title_tv.setText("个人信息");
        // Reads only the first entry of the returned list, so personalInfo must be non-null and
        // hold at least one entry by the time initWidget runs.
        login_name.setText(personalInfo.getReturnInfo().get(0).getUserPhone());
        nickname_tv.setText(personalInfo.getReturnInfo().get(0).getUserName());
        BitmapManager.get().display(mCircleImageView, personalInfo.getReturnInfo().get(0).getPortraitUrl());

    }

    /**
     * 头像或昵称修改成功，发送广播
     */
    public void sendBroacast() {
        // The broadcast carries only an action and no extras, so receivers must reload the
        // portrait or name themselves; LocalBroadcastManager delivers it only inside this app's
        // process.
        Intent intent = new Intent();
        intent.setAction("com.wellanex.flow.headupdate");
        LocalBroadcastManager.getInstance(PersonInfoActivity.this).sendBroadcast(intent);
    }

    @Override
    public String getPageTitle() {
        // Returns the text set in initView, so it is only meaningful after initWidget has run.
        return center_title_tv.getText().toString();
    }

    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.image_back:
                finish();
                break;
            case R.id.head_layout:
                // Creates the whole cache directory tree before offering the photo options;
                // saveBitmap checks for it again before writing.
                File path = new File(Constant.CACHE_PATH);
                if (!path.exists()) {
                    path.mkdirs();
                }
                modifyHeadPopwindow();
                break;
            case R.id.nickname_layout:
                setNickName();

                break;
            case R.id.shop_address_layout:
                intent.setClass(this, AddressManageActivity.class);
                startActivity(intent);
                break;
            case R.id.modify_layout:
                intent.setClass(this, ModifyPassActivity.class);
                startActivity(intent);
                break;
        }
    }

    private void setNickName() {
        View popView = LayoutInflater.from(this).inflate(R.layout.ok_and_cancel_window, null);
        // The popup covers the whole screen and is focusable so the EditText can take the
        // keyboard; root_layout fills that area, so a tap outside the inner box closes it.
        nicknamePopupWindow = new PopupWindow(popView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, true);
        nicknamePopupWindow.setFocusable(true);
        nicknamePopupWindow.setOutsideTouchable(true);
        nicknamePopupWindow.update();
        // An empty background drawable lets PopupWindow honor outside touches and the back key on
        // older platform versions.
        nicknamePopupWindow.setBackgroundDrawable(new BitmapDrawable());
        RelativeLayout mainLy = (RelativeLayout) popView.findViewById(R.id.coupon_popwindow_success_ly);
        final EditText et_nickname = (EditText) popView.findViewById(R.id.et_nickname);
        DisplayMetrics dm = DensityUtils.getDisplayMetrics(this);
        int width = dm.widthPixels;// 屏幕宽
        // Box is four fifths of the screen width and its height is three fifths of that width,
        // e.g. a 1080 px screen gives 864 × 518 (518.4 truncated).
        int lywidth = (int) (width * 4.0f / 5);
        int lyheight = (int) (lywidth * 3.0f / 5);
        mainLy.getLayoutParams().width = lywidth;
        mainLy.getLayoutParams().height = lyheight;
        RelativeLayout root_layout = (RelativeLayout) popView.findViewById(R.id.root_layout);
        TextView ok_tv = (TextView) popView.findViewById(R.id.ok_tv);
        TextView cancel_tv = (TextView) popView.findViewById(R.id.cancel_tv);
        root_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                nicknamePopupWindow.dismiss();
            }
        });
        ok_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Text is trimmed, so whitespace alone counts as empty: a toast is shown and the
                // dialog stays open.
                nickname = et_nickname.getText().toString().trim();
                if (TextUtils.isEmpty(nickname)) {
                    ToastUtil.showToast(PersonInfoActivity.this, "请输入昵称");
                    return;
                } else {
                    nicknamePopupWindow.dismiss();
                    modifyNickname();
                }
            }
        });
        cancel_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                nicknamePopupWindow.dismiss();
            }
        });
        nicknamePopupWindow.showAtLocation(mainLy, Gravity.CENTER, 0, 0);
    }

    /**
     * Request codes passed to startActivityForResult; onActivityResult tells the camera, crop and
     * gallery results apart by these values.
     */
    private static final int TO_UPLOAD_FILE = 11;

    private static final int CAMERA = 100;
    private static final int REQUEST_IMG_CROP = 101;
    private static final int REQUEST_PICK = 102;
    /**
     * Set by doPhoto or by the crop result, then read by headImageUpload and again by the
     * UP_SUCCESS branch when the upload succeeds.
     */
    public String imagePath;
    private Bitmap bitmap;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is acted on; a cancelled or any other result code leaves imagePath and
        // the portrait untouched.
        switch (resultCode) {
            case Activity.RESULT_OK:
                switch (requestCode) {
                    case CAMERA:
                        // The camera path skips cropping; doPhoto sets imagePath before saving, so
                        // the null check here passes even if the write failed, and
                        // headImageUpload's existence check catches that case.
                        doPhoto(data);
                        if (imagePath != null) {
                            mHandler.sendEmptyMessage(TO_UPLOAD_FILE);
                        } else {
                            ToastUtil.showToast(PersonInfoActivity.this, "上传的文件路径出错");
                        }
                        break;
                    case REQUEST_IMG_CROP:
                        // The crop screen returns the path of its output file under this extra
                        // key.
                        imagePath = data.getStringExtra("RESULT_DATA_FILEPATH");
                        if (imagePath != null) {
                            mHandler.sendEmptyMessage(TO_UPLOAD_FILE);
                        } else {
                            ToastUtil.showToast(PersonInfoActivity.this, "上传的文件路径出错");
                        }
                        break;
                    case REQUEST_PICK:
                        // Turns the gallery content Uri into a file path through the MediaStore
                        // DATA column, then sends that path to the crop screen, whose result comes
                        // back as REQUEST_IMG_CROP.
                        Uri uri = data.getData();
                        Cursor cursor = getContentResolver().query(uri, null,
                                null, null, null);
                        String result = null;
                        if (cursor != null && cursor.moveToFirst()) {
                            result = cursor.getString(cursor
                                    .getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                            cursor.close();
                        }
                        if (TextUtils.isEmpty(result)) {
                            ToastUtil.showToast(PersonInfoActivity.this, "获取图片失败");
                        } else {
                            Intent cropIntent = new Intent(PersonInfoActivity.this,
                                    CropImgActivity.class);
                            cropIntent.putExtra("IMG_FILEPATH", result);
                            startActivityForResult(cropIntent, REQUEST_IMG_CROP);
                        }
                        break;
                }
                break;
            case Activity.RESULT_CANCELED:
                break;
        }

    }

    // 保存图像
    @SuppressWarnings("deprecation")
    private void doPhoto(Intent data) {
        // The current time in milliseconds becomes the file name, so each shot gets a new file.
        String picName = String.valueOf(System.currentTimeMillis());
        Bitmap mBitmap = (Bitmap) data.getExtras().get("data");
        // imagePath is assigned before the save and is not cleared if saveBitmap fails.
        imagePath = Constant.CACHE_PATH + picName + ".jpg";
        saveBitmap(mBitmap, picName, this);
    }


    /**
     * Writes the bitmap as a full-quality JPEG named picName.jpg in the cache directory, replacing
     * any file of that name. It then asks the media scanner to index it. IO errors are printed and
     * swallowed, so the caller is never told the write failed.
     */
    public static void saveBitmap(Bitmap bm, String picName, Context context) {
        try {
            File appDir = new File(Constant.CACHE_PATH);
            if (!appDir.exists()) {
                appDir.mkdir();
            }
            String fileName = picName + ".jpg";
            File file = new File(Constant.CACHE_PATH, fileName);
            File parentFile = file.getParentFile();
            if (!parentFile.exists()) {
                parentFile.mkdirs();
            }
            if (file.exists()) {
                // Removing an existing file first makes a repeated name overwrite rather than
                // append.
                file.delete();
            }
            FileOutputStream fOut = new FileOutputStream(file);
            bm.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
            fOut.flush();
            fOut.close();
            // The scan broadcast makes the saved file visible to gallery apps.
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                    Uri.fromFile(new File(Constant.CACHE_PATH + fileName))));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // 头像弹出框
    private void modifyHeadPopwindow() {
        LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View menuView = mLayoutInflater.inflate(R.layout.personal_headimg_ppwindow, null, true);
        initPopView(menuView);
        // Full-width, content-height window shown at the bottom of the screen; anchoring to
        // mCircleImageView only supplies the window token.
        mHeadImageWindow = new PopupWindow(menuView, LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        mHeadImageWindow.setTouchable(true);
        mHeadImageWindow.setOutsideTouchable(true);
        mHeadImageWindow.setBackgroundDrawable(new BitmapDrawable());
        LinearLayout target_layout = (LinearLayout) menuView.findViewById(R.id.target_layout);
        // The content slides in from the bottom when the window first appears.
        target_layout.setAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_in_from_bottom_pop));
        // Returning false lets every touch reach the popup's own views normally.
        mHeadImageWindow.setTouchInterceptor(new View.OnTouchListener() {
            public boolean onTouch(View arg0, MotionEvent arg1) {
                return false;
            }

        });
        mHeadImageWindow.showAtLocation(mCircleImageView, Gravity.BOTTOM, 0, 0);

    }

    /**
     * 初始化头像的Pop点击问题
     *
     * @param view
     */
    private void initPopView(View view) {
        LinearLayout all_llyout = (LinearLayout) view.findViewById(R.id.all_llyout);
        LinearLayout photo_llyout = (LinearLayout) view.findViewById(R.id.photo_llyout);
        LinearLayout shot_llyout = (LinearLayout) view.findViewById(R.id.shot_llyout);
        LinearLayout call_llyout = (LinearLayout) view.findViewById(R.id.call_llyout);
        // The cancel row and the outer area only close the popup; the gallery and camera rows
        // launch their activity first and then close it.
        call_llyout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mHeadImageWindow.dismiss();
            }
        });
        all_llyout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mHeadImageWindow.dismiss();
            }
        });
        photo_llyout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectPhoto();
                mHeadImageWindow.dismiss();
            }
        });
        shot_llyout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                takePhoto();
                mHeadImageWindow.dismiss();
            }
        });
    }

    // 用户选择本地图片
    private void selectPhoto() {
        // Opens an image picker over external media; the chosen Uri comes back under REQUEST_PICK.
        Intent intent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, REQUEST_PICK);
    }

    // 拍照
    private void takePhoto() {
        // No output Uri is given, so the camera returns only a small thumbnail in the "data"
        // extra, which doPhoto reads.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(intent, CAMERA);
    }

    /**
     * Created on the main thread, so handleMessage runs there; it moves network results back to
     * view updates and starts the upload.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case TO_UPLOAD_FILE:
                    String urlUpLoad = "https://www.appserver.example/app/appVisit/uploadPortrait";
                    headImageUpload(urlUpLoad);
                    break;
                case UP_SUCCESS://刷新头像
                    // The decoded bitmap is kept in a field so onDestroy can recycle it; if
                    // decoding fails the old portrait stays, but the broadcast and toast still
                    // happen.
                    bitmap = BitmapFactory.decodeFile(imagePath);
                    if (bitmap != null) {
                        //显示图片
                        mCircleImageView.setImageBitmap(bitmap);
                    }
                    sendBroacast();
                    ToastUtil.showToast(PersonInfoActivity.this, "上传成功");
                    break;
                case MODIFY_SUCCESS://昵称修改成功
                    sendBroacast();
                    ToastUtil.showToast(PersonInfoActivity.this, "设置成功");
                    nickname_tv.setText(nickname);
                    break;

            }
        }
    };

    /**
     * 上传文件
     *
     * @param urlUpLoad 上传路径
     */
    public void headImageUpload(String urlUpLoad) {
        // Stops with a toast when the file is missing, for example after a failed save in doPhoto.
        File file = new File(imagePath);
        if (!file.exists()) {
            ToastUtil.showToast(PersonInfoActivity.this, "文件不存在");
            return;
        }
        // The image goes as a multipart part named "File" with the userId as a form field.
        Map<String, String> params = new HashMap<>();
        params.put("userId", loginInfo.getUserId());
        OkHttpUtils.post().addFile("File", file.getName(), file).url(urlUpLoad).params(params).build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Log.d("TAG", "onError:" + e.getMessage());
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.d("TAG", "onResponse:" + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String responseCode = jsonObject.optString("code");
                            String msg = jsonObject.optString("msg");
                            // optString returns "" for a missing code, so parseInt throws; any
                            // such error lands in the catch and shows a parse-failure toast. Only
                            // a code equal to 100 counts as success.
                            if (Integer.parseInt(responseCode) == 100) {
                                mHandler.sendEmptyMessage(UP_SUCCESS);
                            } else {
                                ToastUtil.showToast(PersonInfoActivity.this, msg);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastUtil.showToast(PersonInfoActivity.this, "解析数据异常");
                        }
                    }
                });
    }


    /**
     * 修改昵称
     */
    public void modifyNickname() {
        // Sends userId, the new userName and the token as form fields.
        OkHttpUtils.post().url("https://www.appserver.example/app/appUser/updateUserName").addParams("userId", loginInfo.getUserId())
                .addParams("userName", nickname)
                .addParams("token", loginInfo.getToken())
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Log.d("TAG", "onError:" + e.getMessage());
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.d("TAG", "onResponse:" + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String responseCode = jsonObject.optString("code");
                            String msg = jsonObject.optString("msg");
                            // Same success rule as the upload: only code 100 posts MODIFY_SUCCESS;
                            // otherwise the server's msg is shown, and a parse error is only
                            // printed.
                            if (Integer.parseInt(responseCode) == 100) {
                                mHandler.sendEmptyMessage(MODIFY_SUCCESS);
                            } else {
                                ToastUtil.showToast(PersonInfoActivity.this, msg);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the one portrait bitmap this screen decoded; earlier decodes replaced in the field
        // are left to the garbage collector.
        if (bitmap != null) {
            if (!bitmap.isRecycled()) {
                bitmap.recycle();
                bitmap = null;
            }
        }
    }
}
