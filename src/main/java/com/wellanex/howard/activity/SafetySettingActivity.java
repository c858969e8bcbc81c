/*
 * Drives a settings screen that reads and changes the WiFi name and password of a device reached
 * over HTTP at Constant.MIFI_HOST. Each network step runs on its own thread and reports back to
 * mHandler, whose switch on the main thread starts the next step. The order is: load the index
 * page, from which getCookie takes sessionId and isLoginMifi decides whether a login request is
 * needed, then load the security page to fill both fields. Edits are accepted only while isLogined
 * is true. Returning from the system WiFi settings restarts the whole chain.
 */
package com.wellanex.howard.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellanex.howard.R;
import com.wellanex.howard.base.BaseActivity;
import com.wellanex.howard.base.Constant;
import com.wellanex.howard.jsonparse.ParseMifiUtil;
import com.wellanex.howard.utils.ToastUtil;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class SafetySettingActivity extends BaseActivity {
	private static final String TAG = SafetySettingActivity.class.getSimpleName();
	private static final boolean ISINPUT = false;
	/**
	 * Values of Message.what posted to mHandler; REQUEST_FIRST_SUCCESS and
	 * REQUEST_WIFIINFOS_SUCCESS carry page HTML as a String in msg.obj, the two MODIFY_*_SUCCESS
	 * codes carry a Boolean.
	 */
	private static final int NETWORK_DISCONNECT = 0x00;
	private static final int REQUEST_FIRST_FAIL = 0x01;
	private static final int REQUEST_FIRST_SUCCESS = 0x02;
	private static final int REQUEST_LOGIN_FAIL = 0x03;
	private static final int REQUEST_LOGIN_SUCCESS = 0x04;
	private static final int REQUEST_WIFIINFOS_FAIL = 0x05;
	private static final int REQUEST_WIFIINFOS_SUCCESS = 0x06;
	private static final int MODIFY_PASS_FAIL = 0x07;
	private static final int MODIFY_PASS_SUCCESS = 0x08;
	private static final int MODIFY_SSID_FAIL = 0x09;
	private static final int MODIFY_SSID_SUCCESS = 0x0a;

	private ImageView image_back;
	private TextView center_title_tv;
	private EditText et_wifiname;
	private TextView tv_modify_wifiname;
	private EditText et_wifipass;
	private TextView tv_modify_wifipass;
	private TextView tv_connect_wifi;

	private HttpClient httpClient; // HttpClient实例
	/**
	 * Null until the first page loads; sent unencoded as the token parameter of every login and
	 * config request.
	 */
	private String sessionId; // 设备mifi标识
	/**
	 * Set true only on the main thread by the handler or checkMifiLoginState, and read by both
	 * input checks to allow or refuse a change.
	 */
	private boolean isLogined = false; // 是否登录mifi成功
	/**
	 * Read only by isLoginMifi, which runs right after this is assigned.
	 */
	private String result;// mifi第一个页面的结果
	/**
	 * Index 0 is the name and index 1 the password; the input checks use them to reject a value
	 * equal to the current one.
	 */
	private String[] wifiInfos;// mifiwifi名称和密码
	@Override
	public void setRootView() {
		setContentView(R.layout.device_main_safetysetting_activity);
	}

	@Override
	public void initData() {
		// One client is shared by every worker thread, so cookies received with the first page are
		// kept in its cookie store and sent with later requests.
		httpClient = new DefaultHttpClient(); // 获取HttpClient对象
		// Gives up after 5 s when connecting and after 8 s of no data while reading; a timeout
		// surfaces as an IOException in the worker threads.
		httpClient.getParams().setParameter(HttpConnectionParams.CONNECTION_TIMEOUT, 5 * 1000);
		httpClient.getParams().setParameter(HttpConnectionParams.SO_TIMEOUT, 8 * 1000);
	}

	@Override
	public void initWidget() {
		super.initWidget();
		initView();
		// Starts the load, then login check, then read chain described by the handler cases.
		requestMifiFirstPage();// 第一次请求mifi的第一个页面
	}

	private void initView() {
		image_back = (ImageView) findViewById(R.id.image_back);
		center_title_tv = (TextView) findViewById(R.id.center_title_tv);
		et_wifiname = (EditText) findViewById(R.id.et_wifiname);
		et_wifipass = (EditText) findViewById(R.id.et_wifipass);
		tv_modify_wifiname = (TextView) findViewById(R.id.tv_modify_wifiname);
		tv_modify_wifipass = (TextView) findViewById(R.id.tv_modify_wifipass);
		tv_connect_wifi = (TextView) findViewById(R.id.tv_connect_wifi);
		/** 设置监听 */
		image_back.setOnClickListener(this);
		tv_modify_wifiname.setOnClickListener(this);
		tv_modify_wifipass.setOnClickListener(this);
		tv_connect_wifi.setOnClickListener(this);
		/** 设置标题 */
		center_title_tv.setText("修改WiFi名称");
	}

	@Override
	public String getPageTitle() {
		// Relies on initView having set the title text.
		return center_title_tv.getText().toString();
	}

	@Override
	public void widgetClick(View v) {
		switch (v.getId()) {
		case R.id.image_back:
			finish();
			break;
		case R.id.tv_modify_wifiname:
			checkInputSSID();
			break;
		case R.id.tv_modify_wifipass:
			checkInputPass();
			break;
		case R.id.tv_connect_wifi:
			Intent wifiSettingsIntent = new Intent("android.settings.WIFI_SETTINGS");
			// The request code 102 is the one onActivityResult checks for.
			startActivityForResult(wifiSettingsIntent, 102);
			break;

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 102:
			// Coming back from the settings screen yields RESULT_CANCELED here, so the user may
			// now be on another network.
			if (resultCode == RESULT_CANCELED) {// 判断是切换wifi后的返回值
				isLogined = false;
				// A timeout of 0 closes every idle connection, so the next request opens a fresh
				// socket instead of reusing one tied to the old network.
				httpClient.getConnectionManager().closeIdleConnections(0, TimeUnit.MILLISECONDS);// 关闭所有空闲Connection
				requestMifiFirstPage();
			}
			break;
		}
	}

	/** 检查输入的SSID是否符合要求 */
	private void checkInputSSID() {
		String newSSID = et_wifiname.getText().toString().trim();
		if (TextUtils.isEmpty(newSSID)) {
			ToastUtil.showToast(this, "请输入新名称");
		} else if (wifiInfos != null && wifiInfos.length >= 2 && wifiInfos[0].equals(newSSID)) {
			ToastUtil.showToast(this, "请输入新名称");
		} else if (newSSID.length() < 1) {
			ToastUtil.showToast(this, "名称长度最少8位");
		} else if (isLogined) {
			modifyWifiSSID(newSSID);
		} else {
			ToastUtil.showToast(this, "请连接设备WiFi网络");
		}
	}

	/** 检查输入的密码是否符合要求 */
	private void checkInputPass() {
		String newPass = et_wifipass.getText().toString().trim();
		if (TextUtils.isEmpty(newPass)) {
			ToastUtil.showToast(this, "请输入新密码");
		} else if (wifiInfos != null && wifiInfos.length >= 2 && wifiInfos[1].equals(newPass)) {
			ToastUtil.showToast(this, "请输入新密码");
		} else if (newPass.length() < 8) {
			ToastUtil.showToast(this, "密码长度最少8位");
		} else if (isLogined) {
			modifyWifiPass(newPass);
		} else {
			ToastUtil.showToast(this, "请连接设备WiFi网络");
		}
	}

	private Handler mHandler = new Handler() {
		// Runs on the main thread, because the Handler is created during the activity's
		// construction; this is why the workers touch views only through it.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case NETWORK_DISCONNECT:
				ToastUtil.showToast(SafetySettingActivity.this, "请连接设备WiFi网络");
				break;
			case REQUEST_FIRST_FAIL:
				ToastUtil.showToast(SafetySettingActivity.this, "请连接设备WiFi网络");
				break;
			case REQUEST_FIRST_SUCCESS:
				// Stored before checkMifiLoginState, which parses it.
				result = (String) msg.obj;
				checkMifiLoginState();
				break;
			case REQUEST_LOGIN_FAIL:
				ToastUtil.showToast(SafetySettingActivity.this, "请连接设备WiFi网络");
				break;
			case REQUEST_LOGIN_SUCCESS:
				isLogined = true;
				lookWifiNameAndPass();
				break;
			case REQUEST_WIFIINFOS_FAIL:
				ToastUtil.showToast(SafetySettingActivity.this, "请求查看WIFI名称失败");
				break;
			case REQUEST_WIFIINFOS_SUCCESS:
				wifiInfos = ParseMifiUtil.parseWifiInfo((String) msg.obj);
				// A null result or one with fewer than two entries from parseWifiInfo leaves the
				// fields as they are and only shows a toast.
				if (wifiInfos != null && wifiInfos.length >= 2) {
					et_wifiname.setText(wifiInfos[0]);
					et_wifipass.setText(wifiInfos[1]);
				} else {
					ToastUtil.showToast(SafetySettingActivity.this, "解析WiFi名称或密码失败");
				}
				break;
			case MODIFY_SSID_FAIL:
				ToastUtil.showToast(SafetySettingActivity.this, "请求修改WiFi名称失败");
				break;
			case MODIFY_SSID_SUCCESS:
				// The Boolean comes from optBoolean("success"), so a reply without that key
				// arrives here as false.
				boolean SSIDState = (Boolean) msg.obj;
				if (SSIDState) {
					// After a successful change, further edits are refused until the chain runs
					// again, for example after returning from WiFi settings.
					isLogined = false;
					ToastUtil.showToast(SafetySettingActivity.this, "修改WiFi名称成功");
				} else {
					ToastUtil.showToast(SafetySettingActivity.this, "修改WiFi名称失败");
				}
				break;
			case MODIFY_PASS_FAIL:
				break;
			case MODIFY_PASS_SUCCESS:
				boolean passState = (Boolean) msg.obj;
				if (passState) {
					isLogined = false;
					ToastUtil.showToast(SafetySettingActivity.this, "修改WiFi密码成功");
				} else {
					ToastUtil.showToast(SafetySettingActivity.this, "修改WiFi密码失败");
				}
				break;
			}
		};
	};

	/** 请求mifi的第一个页面 */
	private void requestMifiFirstPage() {
		Thread t = new Thread() {
			@Override
			public void run() {
				HttpGet httpGet = null;
				try {
					httpGet = new HttpGet(Constant.MIFI_HOST + "/index.html"); // Get请求
					HttpResponse response = httpClient.execute(httpGet); // 执行GET请求
					if (response.getStatusLine().getStatusCode() == 200) { // 判断返回码是否为200
						// Must succeed before any later request, as it sets sessionId; if the
						// cookie text has no usable token it throws, and the catch below reports
						// NETWORK_DISCONNECT.
						getCookie(httpClient); // 获取cookie提取sessionId
						String result = EntityUtils.toString(response.getEntity(), "utf-8"); // 获取响应内容
						logcat(result);
						Message msg = mHandler.obtainMessage();
						msg.what = REQUEST_FIRST_SUCCESS;
						msg.obj = result;
						mHandler.sendMessage(msg);
					} else {
						mHandler.sendEmptyMessage(REQUEST_FIRST_FAIL);
						Log.e(TAG, "请连接设备WiFi网络");
					}
				} catch (Exception e) {
					mHandler.sendEmptyMessage(NETWORK_DISCONNECT);
					Log.e(TAG, "Http请求异常，请连接设备WiFi网络");
				} finally {
					if (httpGet != null) {
						// Aborting in finally releases the connection whether the body was read,
						// the status was not 200, or an exception was thrown.
						httpGet.abort();
					}
				}
			}
		};
		t.start();
	}

	/** 检查是否登录过 */
	private void checkMifiLoginState() {
		// Skips the login request when the index page already shows the logged-in navigation.
		if (!isLoginMifi()) { // 如果没有登录mifi
			isLogined = false;
			loginMifi(); // 模拟登录mifi
		} else {
			isLogined = true;
			lookWifiNameAndPass(); // 查看WiFi名称和密码
		}
	}

	/** 请求登录设备 */
	public void loginMifi() {
		Thread t = new Thread() {
			@Override
			public void run() {
				HttpGet httpGet = null;
				try {
					// Login counts as successful on any 200 reply; the body is only read and
					// passed to logcat.
					String loginUrl = Constant.MIFI_HOST + "/Forms/config?token=" + sessionId + "&session.password=admin&ok_redirect=/index.html&err_redirect=/index.html";
					httpGet = new HttpGet(loginUrl); // Get请求
					HttpResponse response = httpClient.execute(httpGet); // 执行GET请求
					if (response.getStatusLine().getStatusCode() == 200) { // 判断返回码是否为200
						String result = EntityUtils.toString(response.getEntity(), "utf-8"); // 获取响应内容
						logcat(result);
						mHandler.sendEmptyMessage(REQUEST_LOGIN_SUCCESS);
					} else {
						mHandler.sendEmptyMessage(REQUEST_LOGIN_FAIL);
						Log.e(TAG, "设备登录失败");
					}
				} catch (IOException e) {
					Log.e(TAG, "设备登录异常");
				} finally {
					if (httpGet != null) {
						httpGet.abort();
					}
				}
			}
		};
		t.start();
	}

	/** 查看设备WIFI名称和密码 */
	public void lookWifiNameAndPass() {
		Thread t = new Thread() {
			@Override
			public void run() {
				HttpGet httpGet = null;
				try {
					String WIFINameAndPass = Constant.MIFI_HOST + "/security.html";
					httpGet = new HttpGet(WIFINameAndPass); // Get请求
					HttpResponse response = httpClient.execute(httpGet); // 执行GET请求
					if (response.getStatusLine().getStatusCode() == 200) { // 判断返回码是否为200
						String result = EntityUtils.toString(response.getEntity(), "utf-8"); // 获取响应内容
						logcat(result);
						Message msg = mHandler.obtainMessage();
						msg.what = REQUEST_WIFIINFOS_SUCCESS;
						msg.obj = result;
						mHandler.sendMessage(msg);
					} else {
						mHandler.sendEmptyMessage(REQUEST_WIFIINFOS_FAIL);
						Log.e(TAG, "请求查看WiFi名称和密码失败");
					}
				} catch (IOException e) {
					Log.e(TAG, "请求查看WiFi名称和密码异常");
				} finally {
					if (httpGet != null) {
						httpGet.abort();
					}
				}
			}
		};
		t.start();
	}

	/** 请求修改WIfi密码 */
	public void modifyWifiPass(final String newPass) {
		Thread t = new Thread() {
			@Override
			public void run() {
				HttpGet httpGet = null;
				try {
					// 对参数值编码，防止特殊字符破坏请求参数
					String wifiPass = Constant.MIFI_HOST + "/Forms/config?wifi.passPhrase=" + URLEncoder.encode(newPass, "UTF-8") + "&general.setupCompleted=true&router.forceSetup=false&ok_redirect=/success.json&err_redirect=/error.json&token=" + sessionId + "&wifi.restart=Restart";
					httpGet = new HttpGet(wifiPass); // Get请求
					HttpResponse response = httpClient.execute(httpGet); // 执行GET请求
					if (response.getStatusLine().getStatusCode() == 200) { // 判断返回码是否为200
						String result = EntityUtils.toString(response.getEntity(), "utf-8"); // 获取响应内容
						Log.d(TAG, "modifyPass_result=" + result);
						try {
							JSONObject jsonObject = new JSONObject(result);
							// A reply without a boolean "success" field yields false and is shown
							// as a failed change.
							boolean success = jsonObject.optBoolean("success");
							Message msg = mHandler.obtainMessage();
							msg.what = MODIFY_PASS_SUCCESS;
							msg.obj = success;
							mHandler.sendMessage(msg);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else {
						Log.e(TAG, "请求修改WiFi密码失败");
					}
				} catch (IOException e) {
					Log.e(TAG, "请求修改WiFi密码异常" + " e=" + e.toString());
				} finally {
					if (httpGet != null) {
						httpGet.abort();
					}
				}
			}
		};
		t.start();
	}

	/** 请求修改WIfi名称 */
	public void modifyWifiSSID(final String newSSID) {
		Thread t = new Thread() {
			@Override
			public void run() {
				HttpGet httpGet = null;
				try {
					// 对参数值编码，防止特殊字符破坏请求参数
					String wifiSSID = Constant.MIFI_HOST + "/Forms/config?wifi.SSID=" + URLEncoder.encode(newSSID, "UTF-8") + "&general.setupCompleted=true&router.forceSetup=false&ok_redirect=/success.json&err_redirect=/error.json&token=" + sessionId + "&wifi.restart=Restart";
					httpGet = new HttpGet(wifiSSID); // Get请求
					HttpResponse response = httpClient.execute(httpGet); // 执行GET请求
					if (response.getStatusLine().getStatusCode() == 200) { // 判断返回码是否为200
						String result = EntityUtils.toString(response.getEntity(), "utf-8"); // 获取响应内容
						Log.d(TAG, "modifySSID_result=" + result);
						try {
							JSONObject jsonObject = new JSONObject(result);
							boolean success = jsonObject.optBoolean("success");
							Message msg = mHandler.obtainMessage();
							msg.what = MODIFY_SSID_SUCCESS;
							msg.obj = success;
							mHandler.sendMessage(msg);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else {
						Log.e(TAG, "请求修改WiFi名称失败");
					}
				} catch (IOException e) {
					Log.e(TAG, "请求修改WiFi名称异常" + " e=" + e.toString());
				} finally {
					if (httpGet != null) {
						httpGet.abort();
					}
				}
			}
		};
		t.start();
	}

	/** 判断是否登录过MIFI */
	private boolean isLoginMifi() {
		// Looks for the first ul whose id is nav_status and counts its li items: 4 or more means
		// logged in, while 3, or no such ul at all, means a login is needed.
		Document doc = Jsoup.parse(result);
		Element elementsByAttribute;
		Elements elements = null;
		Elements ulElements = doc.select("ul");
		for (Element e : ulElements) {
			if (e.attr("id").equals("nav_status")) {
				elementsByAttribute = e;
				elements = elementsByAttribute.select("li");
				Log.e(TAG, "标签<li>的个数：" + elements.size());
				break;
			}
		}
		return elements != null && elements.size() > 3;
	}

	public void getCookie(HttpClient httpClient) {
		// The cast holds because initData builds a DefaultHttpClient, which extends
		// AbstractHttpClient.
		List<Cookie> cookies = ((AbstractHttpClient) httpClient).getCookieStore().getCookies();
		Log.d(TAG, "cookies_size=" + cookies.size());
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < cookies.size(); i++) {
			Cookie cookie = cookies.get(i);
			String cookieName = cookie.getName();
			String cookieValue = cookie.getValue();
			// Cookies with an empty name or value are left out of the joined text.
			if (!TextUtils.isEmpty(cookieName) && !TextUtils.isEmpty(cookieValue)) {
				sb.append(cookieName + "=");
				sb.append(cookieValue + ";");
			}
		}
		// 拿到cookie
		String cookieAll = sb.toString();
		Log.d(TAG, "cookieAll：" + cookieAll);
		// For example "SID=abc-123;" splits into "SID=abc" and "123;", giving sessionId "123";
		// text with no "-" throws an ArrayIndexOutOfBoundsException, and a second "-" before the
		// ";" throws on substring.
		String[] split = cookieAll.split("-");
		sessionId = split[1].substring(0, split[1].indexOf(";"));
		Log.d(TAG, "sessionid=" + sessionId);
	}

	public void logcat(String value) {
	}

	@Override
	protected void onDestroy() {
		// When HttpClient instance is no longer needed,
		// shut down the connection manager to ensure
		// immediate deallocation of all system resources
		httpClient.getConnectionManager().shutdown();
		super.onDestroy();
	}
}
