/*
 * Shows a refreshable list of the clients connected to a device's WiFi by reading pages from the
 * device's built-in web server. On start it fetches /index.html and takes a token from the
 * cookies. It then hands the page to the main-thread Handler, which checks the page's nav_status
 * menu: if that shows a login, it loads /wifiuser.html directly; otherwise it first sends the
 * /Forms/config login. Each request runs on a new Thread and reports back only through mHandler
 * messages, so datas, result and the list widget are changed on the main thread. A single
 * DefaultHttpClient serves every request, so cookies from the first page are sent with the later
 * calls.
 */
package com.wellanex.howard.activity;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellanex.howard.R;
import com.wellanex.howard.adapter.ConnectedDeviceAdapter;
import com.wellanex.howard.base.BaseActivity;
import com.wellanex.howard.base.Constant;
import com.wellanex.howard.bean.DevicesInfo;
import com.wellanex.howard.jsonparse.ParseMifiUtil;
import com.wellanex.howard.utils.ToastUtil;
import com.wellanex.howard.view.autorefresh.AutoRefreshLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Description:查看当期连接的设备
 */
public class ConnectedDevicesListActivity extends BaseActivity {
    private TextView center_title_tv;
    private ImageView image_back;
    private AutoRefreshLayout mAutoRefreshLayout;
    private ConnectedDeviceAdapter adapter;
    /**
     * Backing list shared with the adapter; each successful user-list reply clears and refills it,
     * so it holds only the latest snapshot.
     */
    private List<DevicesInfo> datas = new ArrayList<>();
    private static final String TAG = ConnectedDevicesListActivity.class
            .getSimpleName();
    private HttpClient httpClient;
    /**
     * Token cut from the cookie text by getCookie and added to the login URL; it is null until the
     * first page has loaded.
     */
    private String sessionId;
    /**
     * Body of /index.html, stored when REQUEST_FIRST_SUCCESS arrives and parsed by isLoginMifi.
     */
    private String result;
    private boolean isLogined = false;
    /**
     * Message codes that the worker threads post to mHandler, one for each outcome of each
     * request.
     */
    private static final int NETWORK_DISCONNECT = 0;
    private static final int REQUEST_FIRST_FAIL = 1;
    private static final int REQUEST_FIRST_SUCCESS = 2;
    private static final int REQUEST_LOGIN_FAIL = 3;
    private static final int REQUEST_LOGIN_SUCCESS = 4;
    private static final int REQUEST_USER_FAIL = 5;
    private static final int REQUEST_USER_SUCCESS = 6;

    private static final boolean ISINPUT = false;

    @Override
    public void setRootView() {
        setContentView(R.layout.device_look_connected_activity);
    }

    @Override
    public void initData() {
        // A 5000 ms connect timeout and an 8000 ms read timeout make an unreachable device fail
        // within seconds and reach the catch blocks.
        httpClient = new DefaultHttpClient();
        httpClient.getParams().setParameter(
                "http.connection.timeout", 5000);
        httpClient.getParams().setParameter("http.socket.timeout",
                8000);
    }

    @Override
    public void initWidget() {
        super.initWidget();
        initView();
        // The request needs httpClient from initData and the views from initView, because the
        // replies update mAutoRefreshLayout.
        requestMifiFirstPage();
    }

    private void initView() {
        image_back = (ImageView) findViewById(R.id.image_back);
        image_back.setOnClickListener(this);
        center_title_tv = (TextView) findViewById(R.id.center_title_tv);

        mAutoRefreshLayout = (AutoRefreshLayout) findViewById(R.id.autorefresh_layout);
        // BOTH mode allows pull-down and load-more, and both call lookWifiUser, which reloads the
        // whole list because the list has no paging.
        mAutoRefreshLayout.setRefreshMode(AutoRefreshLayout.RefreshMode.BOTH);
        adapter = new ConnectedDeviceAdapter(ConnectedDevicesListActivity.this, datas);
        // Converts 1 dp to pixels for this screen's density.
        mAutoRefreshLayout.setItemSpacing(dip2px(this, 1));
        mAutoRefreshLayout.setAdapter(adapter);
        mAutoRefreshLayout.setOnRefreshListen(new AutoRefreshLayout.RefreshListen() {
            @Override
            public void onRefresh() {
                lookWifiUser();
            }

            @Override
            public void onLoadMore() {
                lookWifiUser();
            }
        });
        center_title_tv.setText("当前连接的用户");
    }

    @Override
    public String getPageTitle() {
        // Reads the text that initView set, so it gives the title only after initView has run.
        return center_title_tv.getText().toString();
    }

    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.image_back:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Created during field setup, so it is bound to the activity's main thread, and every UI
     * change from the worker threads goes through here.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case NETWORK_DISCONNECT://db.网络没有连接的
                    ToastUtil.showToast(ConnectedDevicesListActivity.this, "请连接设备WiFi网络");
                    break;
                case REQUEST_FIRST_FAIL://db.第一次请求服务器失败
                    ToastUtil.showToast(ConnectedDevicesListActivity.this, "请连接设备WiFi网络");
                    break;
                case REQUEST_FIRST_SUCCESS://db.第一次请求成功
                    // Stores the page so isLoginMifi can parse it while deciding whether to log
                    // in.
                    result = (String) msg.obj;
                    checkMifiLoginState();
                    break;
                case REQUEST_LOGIN_FAIL://db.请求登录失败
                    ToastUtil.showToast(ConnectedDevicesListActivity.this, "设备登录失败");
                    break;
                case REQUEST_LOGIN_SUCCESS://db.请求登录成功
                    isLogined = true;
                    lookWifiUser();
                    break;
                case REQUEST_USER_FAIL://db.请求实体WiFi用户信息失败
                    // On failure both the refresh and load-more indicators are reset so the user
                    // can retry, and datas is left alone so the old rows stay.
                    mAutoRefreshLayout.onRefreshComplete();//重置状态
                    mAutoRefreshLayout.onLoadMoreError();//逻辑同下
                    mAutoRefreshLayout.notifyDataSetChanged();//通知刷新
                    break;
                case REQUEST_USER_SUCCESS://db.请求实体WiFi用户信息成功
                    mAutoRefreshLayout.onRefreshComplete();//重置状态
                    // Clears the list before parsing, so a null or empty parse leaves an empty
                    // list with load-more marked finished.
                    datas.clear();
                    List<DevicesInfo> devicesInfos = ParseMifiUtil.parseWifiUser((String) msg.obj);
                    if (devicesInfos != null && devicesInfos.size() > 0) {
                        mAutoRefreshLayout.onLoadMoreSuccesse();//恢复状态
                        datas.addAll(devicesInfos);
                    } else {
                        mAutoRefreshLayout.onLoadMoreFinish();//没有数据了
                        ToastUtil.showToast(ConnectedDevicesListActivity.this, "解析WiFi名称和密码失败");
                    }
                    mAutoRefreshLayout.notifyDataSetChanged();//更新列表
                    break;
                default:
                    break;
            }

        }
    };


    /**
     * Both branches end in lookWifiUser: directly when already logged in, or after loginMifi posts
     * REQUEST_LOGIN_SUCCESS.
     */
    private void checkMifiLoginState() {
        if (!isLoginMifi()) {
            isLogined = false;
            loginMifi();
        } else {
            isLogined = true;
            lookWifiUser();
        }
    }

    /**
     * 请求设备http
     */
    private void requestMifiFirstPage() {
        Thread t = new Thread() {
            public void run() {
                HttpGet request = null;
                try {
                    request = new HttpGet(Constant.MIFI_HOST + "/index.html");
                    HttpResponse response = httpClient.execute(request);
                    if (response.getStatusLine().getStatusCode() == 200) {
                        // Runs only on a 200 reply and before the body is read; it relies on the
                        // cookie store that this response has just filled.
                        getCookie(httpClient);
                        String result = EntityUtils.toString(
                                response.getEntity(), "utf-8");
                        logcat(result);
                        Message msg = mHandler.obtainMessage();
                        msg.what = REQUEST_FIRST_SUCCESS;
                        msg.obj = result;
                        mHandler.sendMessage(msg);
                    } else {
                        //db.发送登录失败标识
                        mHandler.sendEmptyMessage(REQUEST_FIRST_FAIL);
                        Log.e(TAG, "请检查当前连接的是否是设备WiFi");
                    }
                } catch (Exception e) {//接口异常
                    // Any exception in the try, including one thrown inside getCookie, is reported
                    // as a lost network connection.
                    mHandler.sendEmptyMessage(NETWORK_DISCONNECT);
                    Log.e(TAG, "请检查您的网络连接");
                } finally {
                    // Aborting in finally releases the connection on the shared client whether the
                    // request succeeded or failed.
                    if (request != null && !request.isAborted()) {
                        request.abort();
                    }
                }
            }
        };
        // 启动线程
        t.start();
    }

    /**
     * 登录mifi
     */
    public void loginMifi() {
        Thread t = new Thread() {
            public void run() {
                try {
                    // The login form fields go in the query string of a GET, with the token from
                    // getCookie and both redirects pointing back to /index.html.
                    HttpGet request = new HttpGet(
                            Constant.MIFI_HOST + "/Forms/config?token="
                                    + sessionId
                                    + "&session.password=admin&ok_redirect=/index.html&err_redirect=/index.html");
                    HttpResponse response = httpClient.execute(request);
                    if (response.getStatusLine().getStatusCode() == 200) {
                        String result = EntityUtils.toString(
                                response.getEntity(), "utf-8");
                        logcat(result);
                        mHandler.sendEmptyMessage(REQUEST_LOGIN_SUCCESS);
                    } else {
                        mHandler.sendEmptyMessage(REQUEST_LOGIN_FAIL);
                        Log.e(TAG, "设备登录失败");
                    }
                    request.abort();
                } catch (IOException e) {
                    Log.e(TAG, "设备登录异常");
                }
            }
        };
        // 启动线程
        t.start();
    }

    /**
     * 查看当前连接的用户
     */
    public void lookWifiUser() {
        Thread t = new Thread() {
            public void run() {
                try {
                    HttpGet request = new HttpGet(Constant.MIFI_HOST + "/wifiuser.html");
                    HttpResponse response = httpClient.execute(request);
                    if (response.getStatusLine().getStatusCode() == 200) {
                        String result = EntityUtils.toString(
                                response.getEntity(), "utf-8");
                        logcat(result);

                        Message msg = mHandler.obtainMessage();
                        msg.what = REQUEST_USER_SUCCESS;
                        msg.obj = result;
                        mHandler.sendMessage(msg);
                    } else {
                        mHandler.sendEmptyMessage(REQUEST_USER_FAIL);
                        Log.e(TAG, "请求查看当前连接的用户信息失败");
                    }
                    // Aborting after the body is read frees the connection so the shared client
                    // can serve the next refresh.
                    request.abort();
                } catch (IOException e) {
                    mHandler.sendEmptyMessage(REQUEST_USER_FAIL);
                    Log.e(TAG, "请求查看当前连接的用户信息异常");
                }
            }
        };
        // 启动线程
        t.start();
    }


    // 获取Session ID
    public void getCookie(HttpClient httpClient) {
        // The cast works because initData creates a DefaultHttpClient, which is an
        // AbstractHttpClient.
        List<Cookie> cookies = ((AbstractHttpClient) httpClient).getCookieStore().getCookies();
        Log.d(TAG, "cookies_size=" + cookies.size());
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < cookies.size(); i++) {
            Cookie cookie = cookies.get(i);
            String cookieName = cookie.getName();
            String cookieValue = cookie.getValue();
            // Cookies with an empty name or value are skipped; the rest are joined as name=value;
            // pairs.
            if (!TextUtils.isEmpty(cookieName) && !TextUtils.isEmpty(cookieValue)) {
                sb.append(cookieName + "=");
                sb.append(cookieValue + ";");
            }
        }
        String cookieAll = sb.toString();
        // The token is the text between the first '-' and the next ';'. For example,
        // "k=p-q;m=r-s;" splits into ["k=p", "q;m=r", "s;"], and taking piece 1 up to its ';'
        // gives "q".
        String[] cookieArray = cookieAll.split("-");
        sessionId = cookieArray[1].substring(0,
                cookieArray[1].indexOf(";"));
    }

    /**
     * 判断是否已经登录
     *
     * @return 是否登陆
     */
    private boolean isLoginMifi() {
        // Only the first ul whose id is nav_status is used; if the page has no such list,
        // liElements stays null and the method returns false, which leads to a login.
        Document doc = Jsoup.parse(result);
        Elements ulElements = doc.select("ul");
        Elements liElements = null;
        for (Element e : ulElements) {
            if (e.attr("id").equals("nav_status")) {
                liElements = e.select("li");
                Log.e(TAG, "标签<li>的个数：" + liElements.size());
                break;
            }
        }
        // More than three items means logged in: four li tags give true, three give false.
        return liElements != null && liElements.size() > 3;
    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    public static int dip2px(Context context, float dpValue) {
        // applyDimension multiplies by the screen density, and the cast truncates: 1 dp at density
        // 2.0 gives 2, and at density 1.5 gives 1.
        float scale = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                dpValue,
                context.getResources().getDisplayMetrics());
        return (int) scale;
    }

    //logcat测试日志
    public void logcat(String result) {
    }
}
