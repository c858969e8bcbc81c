/*
 * Shows a device management page whose title-bar button and four rows each open another screen
 * through one reused Intent, which is retargeted with setClass before every start. Three of the
 * rows first fetch the device's home page on a worker thread through a shared HttpClient. The
 * worker posts a message to mHandler on the UI thread, which either opens the screen for that row
 * or shows a popup asking the user to join the device WiFi. The deposit row checks for a stored
 * login object and opens either the deposit or the login screen. initView must run before
 * initData, because initData uses the views it binds; onDestroy shuts down the client and frees
 * the header image.
 */
package com.wellanex.howard.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.wellanex.howard.R;
import com.wellanex.howard.activity.AlterWifiPassActivity;
import com.wellanex.howard.activity.DeviceDepositActivity;
import com.wellanex.howard.activity.LoginActivity;
import com.wellanex.howard.activity.SkipActivity;
import com.wellanex.howard.activity.WebViewActivity;
import com.wellanex.howard.base.BaseFragment;
import com.wellanex.howard.base.Constant;
import com.wellanex.howard.bean.LoginInfo;
import com.wellanex.howard.utils.DensityUtils;
import com.wellanex.howard.utils.PreferenceUtils;
import com.wellanex.howard.view.RatioLayout;

import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

public class DeviceManageFragment extends BaseFragment {
    private static final String TAG = DeviceManageFragment.class.getSimpleName();
    /**
     * The three message codes below are the what values the worker thread in requestMifiFirstPage
     * posts to mHandler.
     */
    private static final int NETWORK_DISCONNECT = 0;
    private static final int REQUEST_FIRST_FAIL = 1;
    private static final int REQUEST_FIRST_SUCCESS = 2;
    /**
     * These request codes travel in Message.arg1 so the handler knows which screen to open once
     * the fetch succeeds.
     */
    private static final int ALTER_NAME_CODE = 101;
    private static final int ALTER_PASS_CODE = 102;
    private static final int GET_CONNECTED_DEVICE_CODE = 103;
    private static final boolean ISINPUT = false;
    private ImageView image_back, image_detail;
    private TextView center_title_tv, right_title_tv;
    private RelativeLayout modify_wifi_name_layout, modify_wifi_pass_layout,
            look_devices_layout, device_deposit_layout;
    private RatioLayout ratio_layout;
    /**
     * One Intent serves every navigation, and extras are never removed, so the "url" extra put for
     * the web page stays on it for later targets.
     */
    private Intent intent;
    private PopupWindow connectWifiPopupWindow;
    private HttpClient httpClient;
    private LoginInfo loginInfo;
    private PreferenceUtils preferenceUtils;
    /**
     * Set by getCookie from the joined cookie string, or null when the pattern there does not
     * match.
     */
    private String sessionId;

    /**
     * A Handler built with no Looper argument uses the constructing thread's looper, so worker
     * results are handled on the thread that owns the views.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            // The fetch can finish after the fragment has detached; without this check, the window
            // and startActivity calls below would use a null activity.
            if (getActivity() == null) {
                return;
            }
            cancelProgressDialog();
            switch (msg.what) {
                case NETWORK_DISCONNECT:
                    connectWifiWindow();
                    break;
                case REQUEST_FIRST_FAIL:
                    connectWifiWindow();
                    break;
                case REQUEST_FIRST_SUCCESS:
                    // The name and device-list rows open the same web page, and the password row
                    // opens a native screen; any other arg1 restarts the Intent with its previous
                    // target.
                    if (msg.arg1 == ALTER_NAME_CODE || msg.arg1 == GET_CONNECTED_DEVICE_CODE) {
                        intent.setClass(getActivity(), WebViewActivity.class);
                        intent.putExtra("url", Constant.MIFI_HOST + "/index.html");
                    } else if (msg.arg1 == ALTER_PASS_CODE) {
                        intent.setClass(getActivity(), AlterWifiPassActivity.class);
                    }
                    startActivity(intent);
                    break;
            }
        }
    };

    @Override
    protected View initView() {
        View view = View.inflate(getActivity(), R.layout.device_manage_main_fragment, null);
        image_back = (ImageView) view.findViewById(R.id.image_back);
        center_title_tv = (TextView) view.findViewById(R.id.center_title_tv);
        right_title_tv = (TextView) view.findViewById(R.id.right_title_tv);
        modify_wifi_name_layout = (RelativeLayout) view.findViewById(R.id.modify_wifi_name_layout);
        modify_wifi_pass_layout = (RelativeLayout) view.findViewById(R.id.modify_wifi_pass_layout);
        look_devices_layout = (RelativeLayout) view.findViewById(R.id.look_devices_layout);
        device_deposit_layout = (RelativeLayout) view.findViewById(R.id.device_deposit_layout);
        ratio_layout = (RatioLayout) view.findViewById(R.id.ratio_layout);
        image_detail = (ImageView) view.findViewById(R.id.image_detail);
        right_title_tv.setOnClickListener(this);
        modify_wifi_name_layout.setOnClickListener(this);
        modify_wifi_pass_layout.setOnClickListener(this);
        look_devices_layout.setOnClickListener(this);
        device_deposit_layout.setOnClickListener(this);
        right_title_tv.setText("去连接WiFi");
        right_title_tv.setVisibility(View.VISIBLE);
        right_title_tv.setTextColor(getResources().getColor(R.color.top_title_color));
        ratio_layout.setRatio(0.451f);
        Glide.with(this)
                .load(R.drawable.modify_mifi_wifi_setting)
                .into(image_detail);
        return view;
    }

    @Override
    protected void initData() {
        super.initData();
        // The Intent is created here rather than in initView, so widgetClick and the handler
        // depend on initData having run.
        intent = new Intent();
        image_back.setVisibility(View.GONE);
        center_title_tv.setText("设备管理");
        preferenceUtils = new PreferenceUtils(getActivity());
        httpClient = new DefaultHttpClient();
        // With a 5000 ms connect timeout and an 8000 ms read timeout, an unreachable device throws
        // within seconds, and the worker then posts NETWORK_DISCONNECT, which shows the popup.
        httpClient.getParams().setParameter(HttpConnectionParams.CONNECTION_TIMEOUT, 5000);
        httpClient.getParams().setParameter(HttpConnectionParams.SO_TIMEOUT, 8000);
    }

    @Override
    public String getPageTitle() {
        // Returns the title set in initData, so it only holds meaningful text after initData.
        return center_title_tv.getText().toString();
    }

    @Override
    public void widgetClick(View v) {
        // Cases that break reach the shared startActivity at the end; the three fetch cases return
        // because navigation waits until the handler gets the result.
        switch (v.getId()) {
            case R.id.right_title_tv:
                intent.setClass(getActivity(), SkipActivity.class);
                break;
            case R.id.modify_wifi_name_layout:
                requestMifiFirstPage(ALTER_NAME_CODE);
                return;
            case R.id.modify_wifi_pass_layout:
                requestMifiFirstPage(ALTER_PASS_CODE);
                return;
            case R.id.look_devices_layout:
                requestMifiFirstPage(GET_CONNECTED_DEVICE_CODE);
                return;
            case R.id.device_deposit_layout:
                if (checkIsLogin()) {
                    intent.setClass(getActivity(), DeviceDepositActivity.class);
                } else {
                    intent.setClass(getActivity(), LoginActivity.class);
                }
                break;
        }
        startActivity(intent);
    }

    /**
     * A login counts as present when any non-null object is stored under the login key; the object
     * is also kept in loginInfo.
     */
    public boolean checkIsLogin() {
        loginInfo = (LoginInfo) preferenceUtils.readObject(Constant.ShareConstant.LOGIN_KEY);
        if (loginInfo != null) {
            return true;
        }
        return false;
    }

    private void connectWifiWindow() {
        DisplayMetrics displayMetrics = DensityUtils.getDisplayMetrics(getActivity());
        int scrrenWidth = displayMetrics.widthPixels;
        // The popup is four fifths of the screen width, so a 1080 px screen gives 864 px.
        int lywidth = (int) (scrrenWidth * 4.0f / 5);
        View popView = LayoutInflater.from(getActivity()).inflate(R.layout.connect_wifi_window,
                null);
        connectWifiPopupWindow = new PopupWindow(popView, lywidth, LayoutParams.WRAP_CONTENT, true);
        connectWifiPopupWindow.setTouchable(true);
        connectWifiPopupWindow.setOutsideTouchable(true);
        connectWifiPopupWindow.update();
        // PopupWindow only dismisses on outside touches and the back key when it has a non-null
        // background, so an empty BitmapDrawable is set.
        connectWifiPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        RelativeLayout root_layout = (RelativeLayout) popView.findViewById(R.id.root_layout);
        // Dims the activity window to half opacity while the popup is open; the dismiss listener
        // sets it back to 1.
        LayoutParams params = getActivity().getWindow().getAttributes();
        params.alpha = 0.5f;
        getActivity().getWindow().setAttributes(params);
        connectWifiPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                LayoutParams params = getActivity().getWindow().getAttributes();
                params.alpha = 1f;
                getActivity().getWindow().setAttributes(params);
            }
        });
        // Tapping the popup body opens SkipActivity and dismisses the popup, which also runs the
        // listener that restores full opacity.
        root_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent.setClass(getActivity(), SkipActivity.class);
                startActivity(intent);
                connectWifiPopupWindow.dismiss();
            }
        });
        connectWifiPopupWindow.setAnimationStyle(R.style.SignPopupAnimation);
        connectWifiPopupWindow.showAtLocation(root_layout, Gravity.CENTER, 0, 0);
    }

    private void requestMifiFirstPage(final int code) {
        // When isNetwork reports no network, nothing happens: no progress dialog and no popup.
        if (isNetwork(getActivity())) {
            showProgressDialog("设备WiFi搜索中...");
            Thread t = new Thread() {
                @Override
                public void run() {
                    HttpGet get = null;
                    try {
                        get = new HttpGet(Constant.MIFI_HOST + "/index.html");
                        HttpResponse response = httpClient.execute(get);
                        // Only status 200 counts as success; another status posts
                        // REQUEST_FIRST_FAIL and any exception posts NETWORK_DISCONNECT, and the
                        // handler shows the same popup for both.
                        if (response.getStatusLine().getStatusCode() == 200) {
                            // Cookies are read after a successful response, so they include any
                            // the device has just set.
                            getCookie(httpClient);
                            // Reading the body to a string consumes the entity; it is passed to
                            // logcat, whose body is empty.
                            String entity = EntityUtils.toString(response.getEntity(), "utf-8");
                            logcat(entity);
                            Message msg = mHandler.obtainMessage();
                            msg.what = REQUEST_FIRST_SUCCESS;
                            msg.arg1 = code;
                            mHandler.sendMessage(msg);
                        } else {
                            mHandler.sendEmptyMessage(REQUEST_FIRST_FAIL);
                            Log.e(TAG, "请连接设备WiFi网络");
                        }
                    } catch (Exception e) {
                        mHandler.sendEmptyMessage(NETWORK_DISCONNECT);
                        Log.e(TAG, "Http请求异常，请连接设备WiFi网络");
                    } finally {
                        // Aborting in finally releases the connection whether the request
                        // succeeded, failed or threw.
                        if (get != null) {
                            get.abort();
                        }
                    }
                }
            };
            t.start();
        }

    }

    public void getCookie(HttpClient httpClient) {
        // The cast holds because initData creates a DefaultHttpClient, which extends
        // AbstractHttpClient.
        List<Cookie> cookies = ((AbstractHttpClient) httpClient).getCookieStore().getCookies();
        Log.d(TAG, "cookies_size=" + cookies.size());
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < cookies.size(); i++) {
            Cookie cookie = cookies.get(i);
            String cookieName = cookie.getName();
            String cookieValue = cookie.getValue();
            // Cookies with an empty name or value are skipped; the others are joined as
            // "name=value;".
            if (!TextUtils.isEmpty(cookieName) && !TextUtils.isEmpty(cookieValue)) {
                sb.append(cookieName + "=");
                sb.append(cookieValue + ";");
            }
        }
        String cookieAll = sb.toString();
        // The session id is the text between the first "-" and the next ";". For example,
        // "a=x-123;b=y;" splits into "a=x" and "123;b=y;", giving "123". "a=x;" has no "-", and
        // "a=x-1-2;" gives "1" with no ";", so both yield null.
        String[] str = cookieAll.split("-");
        sessionId = str.length > 1 && str[1].contains(";") ? str[1].substring(0, str[1].indexOf(";")) : null;
    }

    /**
     * Gets the page body from the worker thread; its body is empty, so nothing is written.
     */
    public void logcat(String json) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Shutting down the connection manager closes the client's pooled connections, and the
        // client is not used after this.
        httpClient.getConnectionManager().shutdown();
        if (image_detail != null) {
            // Glide's request is cleared first so it stops targeting the view. The bitmap is only
            // recycled when present and not already recycled, and the field is set to null before
            // recycling.
            Glide.clear(image_detail);
            Drawable drawable = image_detail.getDrawable();
            if (drawable instanceof BitmapDrawable) {
                Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                if (bitmap != null && !bitmap.isRecycled()) {
                    image_detail = null;
                    bitmap.recycle();
                }
            }
        }

        System.gc();
    }
}
