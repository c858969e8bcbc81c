/*
 * Hosts a full-screen WebView for a web page and ties it to the app's login. A logged-in user
 * first gets an empty load while requestServer posts the stored credentials. The reply's payBody
 * is parsed into a DuobaoBean and passed through mHandler, which loads the page URL with that id
 * and token and flags the history to be cleared once. A guest gets the page without credentials,
 * and links with scheme m are intercepted to open the login screen or the deposit screen. After a
 * successful login result the credentials request is repeated, and onDestroy wipes cookies, caches
 * and the WebView itself.
 */
package com.wellanex.howard.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;
import com.wellanex.howard.R;
import com.wellanex.howard.base.BaseActivity;
import com.wellanex.howard.base.Constant;
import com.wellanex.howard.bean.DuobaoBean;
import com.wellanex.howard.bean.LoginInfo;
import com.wellanex.howard.utils.PreferenceUtils;
import com.wellanex.howard.utils.ToastUtil;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class DuobaoWebActivity extends BaseActivity {

    private final static String TAG = DuobaoWebActivity.class.getSimpleName();

    private TextView center_title_tv;

    private ImageView image_back;

    private WebView mWebView;

    private PreferenceUtils preferenceUtils;

    private Intent intent;

    private LoginInfo loginInfo;

    /**
     * Set just before the credentialed URL is loaded; doUpdateVisitedHistory clears the history
     * once and resets the flag, so back cannot return to the page loaded earlier.
     */
    private boolean needClearHistory = false;

    private TextView tv_error;

    /**
     * Container the WebView is added to in code; destroyWebView removes it from here.
     */
    private LinearLayout mLayout;

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // What-codes: 1 for a network failure, 2 for a parsed DuobaoBean in obj, and 3 for a
            // response body that was not valid JSON.
            switch (msg.what) {
                case 1:
                    ToastUtil.showToast(DuobaoWebActivity.this, "加载数据失败");
                    break;

                case 2:
                    // mWebView is null after destroyWebView, so a reply that arrives after
                    // onDestroy is dropped here.
                    if (mWebView == null) {
                        break;
                    }
                    DuobaoBean duobaoBean = (DuobaoBean) msg.obj;
                    if (duobaoBean != null) {
                        // The query carries the bean's id as luId, its token, and appflag=android;
                        // for example, id 7 and token abc give ?luId=7&token=abc&appflag=android.
                        String newUrl = "https://www.mall.example/hydbWS/index_one_dollar.html" + "?luId=" + duobaoBean.getId() + "&token="
                                + duobaoBean.getToken() + "&appflag=android";
                        needClearHistory = true;
                        mWebView.loadUrl(newUrl);
                    } else {
                        ToastUtil.showToast(DuobaoWebActivity.this, "解析数据错误");
                    }
                    break;

                case 3:
                    ToastUtil.showToast(DuobaoWebActivity.this, "解析数据错误");
                    break;
            }
        }
    };


    @Override
    public void setRootView() {
        setContentView(R.layout.duobao_html_activity);
    }

    @Override
    public void initData() {
        // One Intent object is reused for every screen launched from intercepted links.
        intent = new Intent();
        preferenceUtils = new PreferenceUtils(this);
    }


    @Override
    public void initWidget() {
        super.initWidget();
        initView();
        // checkIsLogin also fills loginInfo, which requestServer reads. When logged in, an empty
        // URL is loaded while the credentials are fetched, and mHandler then loads the real page;
        // otherwise the page loads at once with only appflag=android.
        if (checkIsLogin()) {
            initWebView("");
            requestServer();
        } else {
            initWebView("http://www.mall.example/hydbWS/index_one_dollar.html"+ "?appflag=android");
        }
    }

    private void initView() {
        image_back = (ImageView) findViewById(R.id.image_back);
        center_title_tv = (TextView) findViewById(R.id.center_title_tv);
        tv_error = (TextView) findViewById(R.id.tv_error);

        mLayout = (LinearLayout) findViewById(R.id.mLayout);

//		修改webView大小为全屏
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // The WebView is built in code from the application context and added to fill mLayout;
        // destroyWebView later detaches and destroys it.
        mWebView = new WebView(getApplicationContext());
        mWebView.setLayoutParams(params);

        mLayout.addView(mWebView);

        findViewById(R.id.view_line).setVisibility(View.GONE);
        image_back.setOnClickListener(this);
    }


    @Override
    public void widgetClick(View v) {
        // Only the back image is matched here, and it closes the activity.
        switch (v.getId()) {
            case R.id.image_back:
                finish();
                break;
        }
    }

    @Override
    public String getPageTitle() {
        return center_title_tv.getText().toString();
    }


    /**
     * 初始化WebView
     *
     * @param url
     */
    private void initWebView(String url) {
        mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // With LOAD_NO_CACHE and the clearCache call below, each load goes to the network rather
        // than the cache.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE); // 关闭webview中缓存
        webSettings.setDomStorageEnabled(true); //设置DOM存储API是否可用
        webSettings.setSupportZoom(true); //  设置是否支持缩放
        webSettings.setBuiltInZoomControls(true); //设置是否显示缩放控制器
        webSettings.setDisplayZoomControls(false); //  控制显示（默认）还是隐藏缩放控制组件。
        webSettings.setTextZoom(100); //  设置文本缩放百分比
        // A wide viewport together with overview mode lays the page out at its declared width and
        // zooms out to fit the screen.
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);

        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onLoadResource(WebView view, String url) {
                Log.e(TAG, "onLoadResource url=" + url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) { // html加载时，加载资源前会回调
                Log.e(TAG, "intercept url=" + url);
                // Links with scheme m are handled by the app rather than loaded. Host myDuobao.com
                // opens LoginActivity for request code 101 only when no login is stored, and host
                // myTopUp.com opens DepositActivity and closes this screen only when one is; in
                // the other case of each, the tap does nothing.
                Uri uri = Uri.parse(url);
                if (uri.getScheme().equals("m") && uri.getHost().equals("myDuobao.com")) {
                    if (!checkIsLogin()) {
                        intent.setClass(DuobaoWebActivity.this, LoginActivity.class);
                        intent.putExtra("registerType", 19);
                        startActivityForResult(intent, 101);
                    }
                } else if (uri.getScheme().equals("m") && uri.getHost().equals("myTopUp.com")) {
                    if (checkIsLogin()) {
                        intent.setClass(DuobaoWebActivity.this, DepositActivity.class);
                        intent.putExtra("requestCode", 0);
                        startActivity(intent);
                        finish();
                    }
                } else {
                    // Every other URL is loaded in this same WebView; because true is returned in
                    // all cases, the WebView never follows a navigation by itself.
                    view.loadUrl(url);
                }
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Log.e(TAG, "onPageStarted url=" + url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                String title = view.getTitle();
                Log.e(TAG, "onPageFinished WebView title=" + title);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // A load error hides the WebView and shows the text in tv_error instead.
                tv_error.setText("加载数据失败了");
                mWebView.setVisibility(View.GONE);
            }

            @Override
            public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                // 加载登录后的新地址时清除之前的历史记录
                if (needClearHistory) {
                    needClearHistory = false;
                    view.clearHistory();
                }
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                // The title bar follows the page's title, which getPageTitle then returns.
                center_title_tv.setText(title);
                super.onReceivedTitle(view, title);
            }
        });

        //清空WebView缓存
        mWebView.clearCache(true);
        // Called only from initWidget; later pages, including the credentialed one, are loaded by
        // mHandler or by shouldOverrideUrlLoading.
        mWebView.loadUrl(url);
    }


    public boolean checkIsLogin() {
        // Reads the stored login on every call, so the result reflects a login made on another
        // screen, and refreshes loginInfo for requestServer; requestServer therefore has to follow
        // a true result from this method.
        loginInfo = (LoginInfo) preferenceUtils.readObject(Constant.ShareConstant.LOGIN_KEY);
        return loginInfo == null ? false : true;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the login started with request code 101 and returning RESULT_OK counts; any other
        // result code is ignored.
        if (requestCode == 101 && resultCode == RESULT_OK) {
            if (checkIsLogin()) {
                requestServer();
            } else {
                ToastUtil.showToast(this, "登录失败");
            }
        }
    }


    private void requestServer() {
        // Posts the stored user id, phone and token with source android and an empty referrer.
        // Results reach the UI through mHandler, except that a non-100 code has its msg toasted
        // directly from the callback.
        OkHttpUtils
                .post()
                .url("https://www.mall.example/app/snatch/getUserMsg")
                .addParams("userId", loginInfo.getUserId())
                .addParams("userPhone", loginInfo.getUserPhone())
                .addParams("token", loginInfo.getToken())
                .addParams("source", "android")
                .addParams("referrer", "")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Log.d(TAG, "onError:" + e.getMessage());
                        mHandler.sendEmptyMessage(1);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.d(TAG, "onResponse received");
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String responseCode = jsonObject.optString("code");
                            String msg = jsonObject.optString("msg");
                            // The code is compared as a string, so either a number 100 or the
                            // string "100" in the JSON matches.
                            if ("100".equals(responseCode)) {
                                parseDuobaoLoginData(jsonObject);
                            } else {
                                ToastUtil.showToast(DuobaoWebActivity.this, msg);
                            }
                        } catch (JSONException e) {
                            mHandler.sendEmptyMessage(3);
                        }
                    }

                    private void parseDuobaoLoginData(JSONObject jsonObject) {
                        // payBody is a JSON string embedded in the response; every backslash is
                        // removed before fastjson parses it, so {\"id\":7} becomes {"id":7}.
                        String payBody = jsonObject.optString("payBody").replace("\\", "");
                        Log.d(TAG, "payBody received");
                        DuobaoBean duobaoBean = JSON.parseObject(payBody, DuobaoBean.class);
                        // The bean is sent as message 2 even if parsing produced null; mHandler
                        // then shows the parse error toast.
                        Message msg = mHandler.obtainMessage();
                        msg.obj = duobaoBean;
                        msg.what = 2;
                        mHandler.sendMessage(msg);
                    }
                });
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret;
        // Back first steps through the WebView's history, and only when there is none does it fall
        // through to the default key handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
            mWebView.goBack();
            ret = true;
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        //清除Cookies
        CookieSyncManager.createInstance(this);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
        CookieSyncManager.getInstance().sync();

        // The clients are detached and JavaScript is turned off before destruction, so the WebView
        // stops calling into this activity's anonymous classes.
        mWebView.setWebChromeClient(null);
        mWebView.setWebViewClient(null);
        mWebView.getSettings().setJavaScriptEnabled(false);
        mWebView.clearCache(true);
        mWebView.clearHistory();
        mWebView.clearFormData();
        destroyWebView();
        try {
            // Deletes the two named WebView databases from the app's storage; a failure is only
            // printed.
            this.deleteDatabase("webview.db");
            this.deleteDatabase("webviewCache.db");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void destroyWebView() {
        if (mWebView != null) {
            mWebView.stopLoading();
            mWebView.removeAllViews();
            // The WebView is removed from its parent before destroy(), and the field is then
            // nulled, which is what makes mHandler skip a late message 2.
            ViewParent parent = mWebView.getParent();
            if (parent != null && parent instanceof ViewGroup) {
                ViewGroup viewGroup = (ViewGroup) parent;
                viewGroup.removeView(mWebView);
            }
            mWebView.destroy();
            mWebView = null;
        }
    }
}
