package com.wellanex.howard;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alipay.sdk.app.PayTask;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.wellanex.howard.base.BaseApplication;
import com.wellanex.howard.base.Constant.ShareConstant;
import com.wellanex.howard.bean.LoginInfo;
import com.wellanex.howard.bean.PersonalInfo;
import com.wellanex.howard.utils.Bimp;
import com.wellanex.howard.utils.ClickUtils;
import com.wellanex.howard.utils.PreferenceUtils;
import com.wellanex.howard.view.autorefresh.AutoRefreshLayout;
import com.wellanex.stub.ApiServer;
import com.wellanex.stub.RouterServer;
import com.zhy.http.okhttp.OkHttpUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import cn.sharesdk.onekeyshare.OnekeyShare;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test harness: starts the stand-ins once per JVM, resets them before each test and points the app at them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * Static, so they start once per JVM and all test classes share them; resetStandIns clears
     * their state before each test.
     */
    protected static final ApiServer api = ApiServer.start();
    protected static final RouterServer router = RouterServer.start();

    protected static final OkHttpClient client;

    /** The app's posts (user id, token, password, orders) that went out over plain http: none may. */
    private static final List<String> cleartext = new java.util.concurrent.CopyOnWriteArrayList<>();

    static {
        System.setProperty("mifi.host", router.base());
        HttpUrl base = HttpUrl.get(api.base());
        // Glide and DownloadService use HttpURLConnection: send it to the API stand-in as a proxy (it answers by path)
        System.setProperty("http.proxyHost", base.host());
        System.setProperty("http.proxyPort", String.valueOf(base.port()));
        client = new OkHttpClient.Builder().addInterceptor(chain -> {
            // Checked on the request as the app built it, before the rewrite below. POSTs to the
            // API's own host come from post() and are not recorded. An https POST is not recorded
            // either. A plain-http POST to any other host is recorded and fails the test.
            if (!chain.request().isHttps() && chain.request().method().equals("POST") && !chain.request().url().host().equals(base.host())) {
                cleartext.add(chain.request().url().toString());
            }
            // Every request, https or not, goes as plain http to the API server's host and port
            // with its path unchanged.
            return chain.proceed(chain.request().newBuilder()
                    .url(chain.request().url().newBuilder().scheme("http").host(base.host()).port(base.port()).build()).build());
        }).build();
    }

    protected BaseApplication app;

    @Before
    public void resetStandIns() {
        api.reset();
        router.reset();
        // network() may have installed another client in the previous test; this puts the plain
        // one back.
        OkHttpUtils.initClient(client);
        PayTask.setPaid(false);
        WXAPIFactory.setPaid(false);
        OnekeyShare.lastShare = null;
        Bimp.selpic.clear();
        afterGuard();
        app = BaseApplication.getApplication();
        // Cleared last, so only posts made during this test are checked afterwards.
        cleartext.clear();
    }

    @After
    public void nothingSentInCleartext() {
        // Compared with an empty list so that a failure prints the offending URLs.
        assertEquals(new ArrayList<String>(), cleartext);
    }

    /** A person's next tap comes after ClickUtils' 2 s double-tap guard, which reads the wall clock: forget the earlier taps. */
    protected static void afterGuard() {
        try {
            // Reads a private static field by name; if it is renamed, every test fails here with a
            // RuntimeException.
            Field f = ClickUtils.class.getDeclaredField("lastClickTimes");
            f.setAccessible(true);
            ((SparseArray<?>) f.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /** Waits for the app's requests (and Glide's loads) and runs the main looper until both are quiet. */
    protected void settle() {
        // Gives up quietly after 10 s, unlike await, which fails.
        long end = System.currentTimeMillis() + 10000;
        do {
            // First wait until no call is running or queued and Glide is idle. Then run the main
            // looper, which may start new calls. Repeat while calls are running or Glide is busy.
            while ((client.dispatcher().runningCallsCount() + client.dispatcher().queuedCallsCount() > 0 || glideBusy()) && System.currentTimeMillis() < end) {
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
        } while ((client.dispatcher().runningCallsCount() > 0 || glideBusy()) && System.currentTimeMillis() < end);
    }

    /** Lets the app's own threads work, running the main looper, until done holds; fails if it doesn't within 10 s. */
    protected static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        // Polls every 10 ms. The final assert re-reads done, so a condition met on the last pass
        // still passes.
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** Lets the main looper's clock run on (delayed posts, list layout). */
    protected static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Glide's load threads at work (they hand the picture to the main looper when done). */
    private static boolean glideBusy() {
        // Scans every JVM thread. An idle Glide pool thread is parked in
        // PriorityBlockingQueue.take, so any other stack counts as busy.
        return Thread.getAllStackTraces().keySet().stream()
                .anyMatch(t -> t.getName().startsWith("fifo-pool-thread") && !java.util.Arrays.toString(t.getStackTrace()).contains("PriorityBlockingQueue.take"));
    }

    /** Logs a seed user in, leaving what the app's login and Mine tab leave: LoginInfo and PersonalInfo. */
    protected LoginInfo login(String phone, String password) throws Exception {
        // Sent through client, so the rewrite applies. Uses the first returnInfo entry;
        // getJSONObject throws JSONException if the array is empty.
        JSONObject user = new JSONObject(post("/appserver/appStateless/checkLogin", "userPhone", phone, "userPwd", password))
                .getJSONArray("returnInfo").getJSONObject(0);
        // optString gives "" for missing keys, so no field is null.
        LoginInfo loginInfo = new LoginInfo(user.optString("userId"), user.optString("userPhone"), user.optString("userPwd"),
                user.optString("userName"), user.optString("compellation"), user.optString("specType"), user.optString("createDate"),
                user.optString("shareCode"), user.optString("portraitUrl"), user.optString("token"), user.optString("hydbUserId"));
        PreferenceUtils prefs = new PreferenceUtils(app);
        prefs.saveObject(ShareConstant.LOGIN_KEY, loginInfo);
        // The profile is fetched with the new login's user id and token and parsed whole by
        // fastjson.
        prefs.saveObject(ShareConstant.PERSONAL_KEY, JSON.parseObject(post("/service/appNewUser/getSingleUser",
                "userId", loginInfo.getUserId(), "token", loginInfo.getToken()), PersonalInfo.class));
        return loginInfo;
    }

    protected String post(String path, String... params) throws Exception {
        FormBody.Builder form = new FormBody.Builder();
        // params are name/value pairs, e.g. ("userPhone", p, "userPwd", w) gives two fields. An
        // odd count throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < params.length; i += 2) {
            form.add(params[i], params[i + 1]);
        }
        return client.newCall(new Request.Builder().url(api.base() + path).post(form.build()).build()).execute().body().string();
    }

    /** The app's requests now end at this interceptor instead of the server. */
    protected static void network(Interceptor interceptor) {
        // Built on client, so its cleartext check and rewrite run first and the added interceptor
        // sees the rewritten request. This lasts until the next resetStandIns.
        OkHttpUtils.initClient(client.newBuilder().addInterceptor(interceptor).build());
    }

    /** An interceptor's 200 answer of this type and body to the chain's request. */
    protected static Response answer(Interceptor.Chain chain, String type, String body) {
        // Always code 200. type must parse as a media type such as "application/json", or
        // MediaType.get throws.
        return new Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                .body(ResponseBody.create(MediaType.get(type), body)).build();
    }

    /** The text a person reads in the TextView with this id. */
    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static String text(Activity page, int id) {
        return text(page.getWindow().getDecorView(), id);
    }

    /** The texts of one view id in the shown rows of a list. */
    protected static List<String> rows(ViewGroup list, int id) {
        // Runs 100 ms of looper time first so the list lays out. Only rows currently attached as
        // children are read, and rows without a TextView of that id are skipped.
        idle(100);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View t = list.getChildAt(i).findViewById(id);
            if (t instanceof TextView) texts.add(((TextView) t).getText().toString());
        }
        return texts;
    }

    /** The same in the rows of the screen's AutoRefreshLayout. */
    protected static List<String> rows(Activity page, int id) {
        return rows(((AutoRefreshLayout) page.findViewById(R.id.autorefresh_layout)).getmRecyclerView(), id);
    }

    /** A finger dragging across the view from y0 to y1. */
    protected static void drag(View v, float y0, float y1) {
        long t = SystemClock.uptimeMillis();
        // Ten moves, 50 ms apart, each a tenth of the way, then up at 600 ms. For example, y0=100
        // and y1=600 moves through 150, 200, ... 600.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y0, 0));
        for (int i = 1; i <= 10; i++)
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, MotionEvent.ACTION_MOVE, 100, y0 + (y1 - y0) * i / 10, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_UP, 100, y1, 0));
    }

    /** A finger pulling the list down. */
    protected static void pullDown(View v) {
        long t = SystemClock.uptimeMillis();
        // All events share one timestamp. Down at 50, moves to 200 and 500, up at 500: a 450-pixel
        // pull with no time between events.
        for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, 50}, {MotionEvent.ACTION_MOVE, 200}, {MotionEvent.ACTION_MOVE, 500}, {MotionEvent.ACTION_UP, 500}})
            v.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 100, e[1], 0));
    }

    /** Fails unless the intent opens this screen. */
    protected static void assertOpens(Class<?> screen, Intent intent) {
        // Compares the class name only; throws NullPointerException if the intent has no
        // component.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    protected String lastToast() {
        // null when no toast has been shown.
        return ShadowToast.getLatestToast() == null ? null : ShadowToast.getTextOfLatestToast();
    }
}
