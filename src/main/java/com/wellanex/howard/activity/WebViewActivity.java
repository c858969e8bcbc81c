/*
 * Shows a web page in a WebView, loaded from the "url" extra or, when none is given and a user is
 * stored, from an address fetched from the server. Page navigation goes through
 * shouldOverrideUrlLoading, which turns links with scheme "m" into native actions: opening
 * screens, starting a share, or calling page JavaScript with the stored user's id. Share content
 * comes either from the server's share-info reply, passed to the main thread through mHandler, or
 * from values the page pushes into the "shareInstance" JavaScript bridge. checkIsLogin must run
 * before any use of loginInfo, since it is the only place that field is loaded. On destroy,
 * cookies and the WebView cache are wiped.
 */
package com.wellanex.howard.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;

import com.alibaba.fastjson.JSON;
import com.meiqia.meiqiasdk.util.MQUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;
import com.wellanex.howard.R;
import com.wellanex.howard.base.BaseActivity;
import com.wellanex.howard.base.Constant;
import com.wellanex.howard.bean.LoginInfo;
import com.wellanex.howard.bean.ShareInfo;
import com.wellanex.howard.service.SubmitService;
import com.wellanex.howard.utils.OLog;
import com.wellanex.howard.utils.PreferenceUtils;
import com.wellanex.howard.utils.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONObject;

public class WebViewActivity extends BaseActivity {

    private WebView                  webview;
    private ImageView                image_back;
    private TextView                 center_title_tv, tv_error;
    /**
     * url holds the launch extra; shareHref holds the link from the latest server share info and
     * is compared in the WeChat customize callback to tell which source a share came from.
     */
    private String                   url, shareHref;
    /**
     * One Intent is reused for every navigation, so setClass replaces the target but extras put by
     * one branch (loginInfo, requestCode, registerType) stay on it for later launches.
     */
    private Intent                   intent;
    /**
     * These request codes pick the endpoint and parameters in requestData and the parsing branch
     * in requestServer.
     */
    private static final int         GET_USER_SHARE_INFO_CODE = 0x65;
    private static final int         GET_SHARE_WEB_URL_CODE   = 0x66;
    /**
     * These are msg.what values that network callbacks send to mHandler.
     */
    private static final int         REQUEST_SUCCESS          = 0x01;
    private static final int         REQUEST_FAIL             = 0x00;
    private static final int         PARSE_ERROR              = 0x02;
    /**
     * Shared by both requests and cleared at the start of each requestData call.
     */
    private Map<String, String>      params                   = new HashMap<>();
    /**
     * Set by mHandler on a successful share-info reply; read by refreshData and by the WeChat
     * customize callback.
     */
    private ShareInfo                shareInfo;
    private LoginInfo                loginInfo;
    private PreferenceUtils          preferenceUtils;
    /**
     * Created in initWebView, so it stays null until a page has been set up.
     */
    private MyJavascriptInterface    shareInstance;

    @Override
    public void setRootView() {
        setContentView(R.layout.home_load_html_activity);
    }

    @Override
    public void initData() {
        intent = new Intent();
        url = getIntent().getStringExtra("url");
        preferenceUtils = new PreferenceUtils(this);
        // ShareSDK is initialised here so it is ready before showImgShare builds an OnekeyShare.
        ShareSDK.initSDK(getApplicationContext());
    }

    /**
     * 初始化控件
     */
    public void initWidget() {
        super.initWidget();
        initView();
        // A launch URL is loaded directly; without one, the page address has to be fetched for a
        // logged-in user, and if no user is stored only a toast is shown and the WebView is never
        // configured.
        if (!TextUtils.isEmpty(url)) {
            initWebView(url);
        } else {
            if (checkIsLogin()) {
                requestData(GET_SHARE_WEB_URL_CODE);
            } else {
                ToastUtil.showToast(this, "您还未登录，请先登录");
            }
        }
    }

    private void initView() {
        image_back = (ImageView) findViewById(R.id.image_back);
        center_title_tv = (TextView) findViewById(R.id.center_title_tv);
        webview = (WebView) findViewById(R.id.webView);
        tv_error = (TextView) findViewById(R.id.tv_error);
        findViewById(R.id.view_line).setVisibility(View.GONE);
        image_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public String getPageTitle() {
        // Returns whatever title is on screen, which onReceivedTitle keeps in step with the loaded
        // page.
        return center_title_tv.getText().toString();
    }

    @SuppressLint({
            "JavascriptInterface", "SetJavaScriptEnabled",
            "AddJavascriptInterface"
    })
    private void initWebView(final String url) {
        webview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        WebSettings setting = webview.getSettings();
        setting.setJavaScriptEnabled(true);// 支持JavaScript
        shareInstance = new MyJavascriptInterface();
        // The bridge is registered before loadUrl so page scripts can reach it as
        // window.shareInstance from the first load.
        webview.addJavascriptInterface(shareInstance, "shareInstance");
        setting.setDomStorageEnabled(true);// 使用localStorage则必须打开；
        // Caching is off, so every load is fetched from the network.
        setting.setCacheMode(WebSettings.LOAD_NO_CACHE);
        setting.setSupportZoom(true);
        setting.setBuiltInZoomControls(true);
        setting.setUseWideViewPort(true);
        // Starts the page at 130 percent scale.
        webview.setInitialScale(130);
        webview.loadUrl(url);// 加载页面
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                OLog.e(WebViewActivity.class.getSimpleName(), "------------shouldOverrideUrlLoading------------");
                Uri uri = Uri.parse(url);
                // Each branch tests the scheme "m" and then a specific host to choose the native
                // action.
                if (uri.getScheme().equals("m") && uri.getHost().equals("myFlowCard.com")) {
                    // 我的流量卡
                    if (!checkIsLogin()) {
                        // Without a stored user the login screen opens; otherwise the flow card
                        // screen opens with the current loginInfo attached.
                        intent.setClass(WebViewActivity.this, LoginActivity.class);
                    } else {
                        intent.setClass(WebViewActivity.this, MineFlowActivity.class);
                        intent.putExtra("loginInfo", loginInfo);
                    }
                    startActivity(intent);
                } else if (uri.getScheme().equals("m") && uri.getHost().equals("myShare.com")) {
                    // 分享链接
                    if (checkIsLogin()) {
                        // The reply goes through mHandler to refreshData and then to showImgShare.
                        requestData(GET_USER_SHARE_INFO_CODE);
                    } else {
                        ToastUtil.showToast(WebViewActivity.this, "您还未登录，请先登录");
                    }
                    // The event is reported whether or not a user is stored, with user id "0" when
                    // none is.
                    SubmitService.startSubmitService("邀请新用户页-立即邀请", loginInfo == null ? "0" : loginInfo.getUserId());
                } else if (uri.getScheme().equals("m") && uri.getHost().equals("myCustomerService.com")) {
                    // 美洽智能客服
                    checkIsLogin();
                    conversationWrapper(loginInfo);
                } else if (uri.getScheme().equals("m") && uri.getHost().equals("restorePoints.com")) {
                    if (checkIsLogin()) {
                        intent.setClass(WebViewActivity.this, DepositActivity.class);
                        intent.putExtra("requestCode", 0);
                    } else {
                        // Registration gets the registerType from the launching intent, or -1 when
                        // it carried none.
                        intent.setClass(WebViewActivity.this, RegisterActivity.class);
                        intent.putExtra("registerType", getIntent().getIntExtra("registerType", -1));
                    }
                    SubmitService
                            .startSubmitService("首充全返页-马上参与", loginInfo == null ? "0" : loginInfo.getUserId());
                    startActivity(intent);
                } else if (uri.getScheme().equals("m") && uri.getHost().equals("lotteryLogin.com")) {
                    if (!checkIsLogin()) {
                        intent.setClass(WebViewActivity.this, LoginActivity.class);
                        // The result comes back to onActivityResult, which then calls initUser
                        // with 0.
                        startActivityForResult(intent, 0x6a);
                    } else {
                        // With a stored user the page is told at once, with 1 as the second
                        // argument; for user id "42" this loads javascript:initUser('42', 1).
                        webview.loadUrl("javascript:initUser('" + loginInfo.getUserId() + "', " + 1 + ")");
                    }
                } else if (uri.getScheme().equals("m") && uri.getHost().equals("lotteryPrizesLogin.com")) {
                    if (!checkIsLogin()) {
                        intent.setClass(WebViewActivity.this, LoginActivity.class);
                        // The result comes back to onActivityResult, which then calls initMyPrices
                        // with 0.
                        startActivityForResult(intent, 0x6c);
                    } else {
                        webview.loadUrl("javascript:initMyPrices('" + loginInfo.getUserId() + "', " + 1 + ")");
                    }
                } else if (uri.getScheme().equals("m") && uri.getHost().equals("lotteryShare.com")) {
                    if (!checkIsLogin()) {
                        intent.setClass(WebViewActivity.this, LoginActivity.class);
                        // This reuses the lottery-login request code, so a login started from here
                        // ends with initUser rather than a share.
                        startActivityForResult(intent, 0x6a);
                    } else {
                        String shareHref = shareInstance.shareHref;
                        // A share starts only if the page has already pushed its values through
                        // addShreArgs.
                        if (!TextUtils.isEmpty(shareHref)) {
                            showImgShare(WebViewActivity.this, shareInstance.shareTitle, shareInstance.shareDesc,
                                         shareInstance.qrCodeUrl, shareHref);
                        }
                    }
                } else if (uri.getScheme().equals("m") && uri.getHost().equals("lotteryDicount.com")) {
                    if (checkIsLogin()) {
                        intent.setClass(WebViewActivity.this, DepositActivity.class);
                        intent.putExtra("requestCode", 0);
                    } else {
                        intent.setClass(WebViewActivity.this, LoginActivity.class);
                    }
                    startActivity(intent);
                } else if (uri.getScheme().equals("m") && uri.getHost().equals("lotteryCard.com")) {
                    if (checkIsLogin()) {
                        intent.setClass(WebViewActivity.this, AddressManageActivity.class);
                    } else {
                        intent.setClass(WebViewActivity.this, LoginActivity.class);
                    }
                    startActivity(intent);
                } else if (uri.getScheme().equals("m") && uri.getHost().equals("lotteryIndex.com")) {
                    // This link closes the screen instead of loading anything.
                    finish();
                } else {
                    view.loadUrl(url);
                }
                Log.e("TAG", "url===" + url);
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // The WebView is hidden and the error text shown; nothing here makes it visible
                // again after a later successful load.
                Log.e("wg", failingUrl);
                tv_error.setText("加载数据失败");
                webview.setVisibility(View.GONE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

            }
        });
        webview.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                center_title_tv.setText(title);
                super.onReceivedTitle(view, title);
            }

        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Acts only when login returned RESULT_OK and a user is now stored; checkIsLogin also
        // reloads loginInfo for the calls below.
        if (resultCode == RESULT_OK && checkIsLogin()) {
            if (requestCode == 0x6a) {
                webview.loadUrl("javascript:initUser('" + loginInfo.getUserId() + "', " + 0 + ")");
            } else if (requestCode == 0x6c) {
                webview.loadUrl("javascript:initMyPrices('" + loginInfo.getUserId() + "', " + 0 + ")");
            }
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Request code 1 retries conversationWrapper when the first permission was granted;
        // otherwise the SDK's storage-permission message is shown.
        switch (requestCode) {
            case 1: {
                //has permission request
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    conversationWrapper(loginInfo);
                } else {
                    MQUtils.show(this, R.string.mq_sdcard_no_permission);
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * The page calls window.shareInstance.addShreArgs to store share values here; the
     * lottery-share branch, the WeChat customize callback and onComplete read them later.
     */
    class MyJavascriptInterface {
        public String qrCodeUrl;
        public String shareHref;
        public String shareWxHref;
        public String shareCode;
        public String shareTitle;
        public String shareDesc;
        public String redPacketSum;

        @JavascriptInterface
        public void addShreArgs(String qrCodeUrl, String shareHref, String shareWxHref, String shareCode,
                                String shareTitle, String shareDesc,
                                String redPacketSum) {
            this.qrCodeUrl = qrCodeUrl;
            this.shareHref = shareHref;
            this.shareWxHref = shareWxHref;
            this.shareCode = shareCode;
            this.shareTitle = shareTitle;
            this.shareDesc = shareDesc;
            this.redPacketSum = redPacketSum;
        }
    }

    /**
     * Built with no Looper during activity construction, so it is tied to the main thread and
     * handleMessage runs there.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REQUEST_FAIL:
                    ToastUtil.showToast(WebViewActivity.this, "加载数据失败");
                    break;
                case REQUEST_SUCCESS:
                    shareInfo = (ShareInfo) msg.obj;
                    // A code of 100 marks success; any other code shows the server's message.
                    if (shareInfo.getCode() == 100) {
                        refreshData();
                    } else {
                        ToastUtil.showToast(WebViewActivity.this, shareInfo.getMsg());
                    }
                    break;
                case PARSE_ERROR:
                    ToastUtil.showToast(WebViewActivity.this, "解析数据错误");
                    break;
            }
        }

    };

    private void refreshData() {
        // Only the first returnInfo entry is used; an empty list does nothing, and an entry with
        // an empty share link shows a toast.
        if (shareInfo.getReturnInfo().size() > 0) {
            shareHref = shareInfo.getReturnInfo().get(0).getShareHref();
            if (!TextUtils.isEmpty(shareHref)) {
                showImgShare(WebViewActivity.this, shareInfo.getReturnInfo().get(0).getShareTitle(),
                             shareInfo.getReturnInfo().get(0).getShareDesc(),
                             shareInfo.getReturnInfo().get(0).getQrCodeUrl(), shareHref);
            } else {
                ToastUtil.showToast(this, "获取数据失败");
            }
        }
    }

    public boolean checkIsLogin() {
        // Re-reads the stored user on every call, so loginInfo follows the latest login or logout
        // and becomes null when none is stored.
        loginInfo = (LoginInfo) preferenceUtils.readObject(Constant.ShareConstant.LOGIN_KEY);
        return loginInfo != null;
    }

    /**
     * 图文分享
     */
    public void showImgShare(final Activity context, String title, String content, String imgUrl,
                             String shareUrl) {
        OnekeyShare oks = new OnekeyShare();
        // 关闭sso授权
        oks.disableSSOWhenAuthorize();
        // title标题
        oks.setTitle(title);
        // titleUrl是标题的网络链接
        oks.setTitleUrl(shareUrl);
        // text是分享文本
        oks.setText(content);
        // The title link and the shared link are both set to shareUrl.
        oks.setUrl(shareUrl);
        // comment是我对这条分享的评论
        oks.setComment(context.getResources().getString(R.string.app_name));
        // site是分享此内容的网站名称
        oks.setSite(context.getString(R.string.app_name));
        // siteUrl是分享此内容的网站地址
        oks.setSiteUrl("http://sharesdk.cn");
        oks.setImageUrl(imgUrl);
        oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
            @Override
            public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
                if ("Wechat".equals(platform.getName()) || "WechatMoments".equals(platform.getName())) {
                    // shareUrl equals the shareHref field only when refreshData started the share.
                    // For example, if refreshData stored "A" and shared "A", the first server
                    // entry's WeChat link is used; if the lottery branch shares the page's "B",
                    // the bridge's shareWxHref is used.
                    if (shareUrl.equals(shareHref)) {
                        paramsToShare.setUrl(shareInfo.getReturnInfo().get(0).getShareWxHref());
                    } else {
                        paramsToShare.setUrl(shareInstance.shareWxHref);
                    }

                }
            }
        });
        oks.setCallback(new PlatformActionListener() {

            @Override
            public void onError(Platform arg0, int arg1, Throwable arg2) {
                Toast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {
                // callbackShare is called whenever the page has pushed a share link, even when the
                // finished share came from server data.
                if (!TextUtils.isEmpty(shareInstance.shareHref)) {
                    webview.loadUrl("javascript:callbackShare()");
                    Log.e("TAG", "分享成功准备回调JS");
                }
                Toast.makeText(context, "分享成功", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancel(Platform arg0, int arg1) {
                Toast.makeText(context, "分享取消", Toast.LENGTH_SHORT).show();
            }
        });

        // 启动分享GUI
        oks.show(context);
    }

    /**
     * Both requests read loginInfo, so callers must have a successful checkIsLogin first. The
     * share-info endpoint is the default, and the web-URL code switches the address and sends only
     * userId.
     */
    private void requestData(int requestCode) {
        params.clear();
        String url = "https://www.shareapi.example/app/appUser/findUserShareInfo";
        switch (requestCode) {
            case GET_USER_SHARE_INFO_CODE:
                params.put("userId", loginInfo.getUserId());
                params.put("token", loginInfo.getToken());
                params.put("sysType", "2");
                break;
            case GET_SHARE_WEB_URL_CODE:
                params.put("userId", loginInfo.getUserId());
                url = "https://www.shareapi.example/app/appVisit/getShareHref";
                break;
        }
        requestServer(url, params, requestCode);
    }

    private void requestServer(String url, Map<String, String> params, final int requestCode) {
        // The response is routed by the requestCode captured here, and any failure is turned into
        // a handler message.
        OkHttpUtils.post().url(url).params(params).build().execute(new StringCallback() {

            @Override
            public void onError(Call call, Exception e, int id) {
                OLog.d(WebViewActivity.class.getSimpleName(), "onError:" + e.getMessage());
                mHandler.sendEmptyMessage(REQUEST_FAIL);
            }

            @Override
            public void onResponse(String response, int id) {
                OLog.d(WebViewActivity.class.getSimpleName(), "onResponse:" + response);
                try {
                    if (requestCode == GET_USER_SHARE_INFO_CODE) {
                        // fastjson maps the reply onto ShareInfo; its code is checked later in
                        // mHandler.
                        ShareInfo shareInfo = JSON.parseObject(response, ShareInfo.class);
                        Message msg = mHandler.obtainMessage();
                        msg.obj = shareInfo;
                        msg.what = REQUEST_SUCCESS;
                        mHandler.sendMessage(msg);
                    } else if (requestCode == GET_SHARE_WEB_URL_CODE) {
                        JSONObject jsonObject = new JSONObject(response);
                        String responseCode = jsonObject.optString("code");
                        String msg = jsonObject.optString("msg");
                        // A missing code gives "" from optString and a non-numeric one fails too;
                        // both make parseInt throw, which is caught below and becomes PARSE_ERROR.
                        if (Integer.parseInt(responseCode) == 100) {
                            parseWebUrl(jsonObject);
                        } else {
                            // This toast is shown from the callback itself, not through mHandler.
                            ToastUtil.showToast(WebViewActivity.this, msg);
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    mHandler.sendEmptyMessage(PARSE_ERROR);
                }
            }

            private void parseWebUrl(JSONObject jsonObject) {
                // When returnInfo is absent, optJSONArray returns null and length() throws, which
                // ends in PARSE_ERROR; an empty array loads nothing.
                JSONArray array = jsonObject.optJSONArray("returnInfo");
                if (array.length() > 0) {
                    String url = array.optString(0);
                    // The first array element is taken as the page address, and initWebView sets
                    // up and loads the page.
                    initWebView(url);
                }

            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first steps through the WebView's history; the activity handles the key only when
        // there is no page to go back to.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webview.canGoBack()) {
            webview.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    protected void onDestroy() {
        super.onDestroy();
        // createInstance must come before CookieSyncManager.getInstance, which throws
        // IllegalStateException otherwise.
        CookieSyncManager.createInstance(this);
        CookieManager cookieManager = CookieManager.getInstance();
        // This removes every cookie the app's WebViews hold, not only this page's.
        cookieManager.removeAllCookie();
        CookieSyncManager.getInstance().sync();
        // Clients are detached so no callbacks reach the finished activity; clearCache(true) also
        // deletes cached files on disk.
        webview.setWebChromeClient(null);
        webview.setWebViewClient(null);
        webview.getSettings().setJavaScriptEnabled(false);
        webview.clearCache(true);
    }

}
