/*
 * Lets the user view and change the Wi-Fi name and password of a device reached over HTTP at
 * Constant.MIFI_HOST. On start, a background thread fetches the device's index page and pulls a
 * session token out of the cookies. The handler on the UI thread then checks that page for a
 * logged-in state and either logs in first or goes straight to reading the security page, whose
 * parsed name and password fill the two inputs. The modify buttons check the input and send a
 * config request carrying the token, and the JSON success flag comes back through the same
 * handler. Every network call runs on its own thread and reports only by message, and all of them
 * share one HttpClient, whose cookie store keeps the session.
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
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class AlterWifiPassActivity extends BaseActivity {

	private static final String TAG = AlterWifiPassActivity.class
			.getSimpleName();
	private ImageView image_back;
	private TextView center_title_tv;
	private EditText et_wifiname, et_wifipass;
	private TextView tv_modify_wifiname, tv_modify_wifipass, tv_connect_wifi;

	/**
	 * One client is shared by every request thread, so the cookies set by the index page stay in
	 * its cookie store for the later login and config requests.
	 */
	private HttpClient httpClient;
	private static final boolean ISINPUT = false;

	/**
	 * Set only on the UI thread by the handler and by the check method. The modify buttons send a
	 * request only while this is true, and it is cleared again after a successful change.
	 */
	private boolean isLogined = false;// 是否已经登录的标记

	private static final int NETWORK_DISCONNECT = 0;
	private static final int REQUEST_FIRST_FAIL = 1;
	private static final int REQUEST_FIRST_SUCCESS = 2;
	private static final int REQUEST_LOGIN_FAIL = 3;
	private static final int REQUEST_LOGIN_SUCCESS = 4;
	private static final int REQUEST_WIFIINFOS_FAIL = 5;
	private static final int REQUEST_WIFIINFOS_SUCCESS = 6;
	private static final int MODIFY_PASS_FAIL = 7;
	private static final int MODIFY_SSID_FAIL = 9;
	private static final int MODIFY_PASS_SUCCESS = 8;
	private static final int MODIFY_SSID_SUCCESS = 10;

	@Override
	public void setRootView() {
		setContentView(R.layout.device_alter_wifi_pass_activity);
	}

	@Override
	public void initData() {
		// Runs before initWidget, which starts the first request, so the client and its timeouts
		// exist before any thread uses it.
		httpClient = new DefaultHttpClient();
		// 设置连接时间
		httpClient.getParams().setParameter("http.connection.timeout", 7000);
		// 设置响应时间
		httpClient.getParams().setParameter("http.socket.timeout", 8000);
	}

	@Override
	public void initWidget() {
		super.initWidget();
		initView();
		// Starts the chain: first page, then a login check, then the login if needed, then the
		// Wi-Fi info.
		requestMifiFirstPage();
	}

	/** 初始化控件 */
	private void initView() {
		image_back = (ImageView) findViewById(R.id.image_back);
		center_title_tv = (TextView) findViewById(R.id.center_title_tv);
		et_wifiname = (EditText) findViewById(R.id.et_wifiname);
		et_wifipass = (EditText) findViewById(R.id.et_wifipass);
		tv_modify_wifiname = (TextView) findViewById(R.id.tv_modify_wifiname);
		tv_modify_wifipass = (TextView) findViewById(R.id.tv_modify_wifipass);
		tv_connect_wifi = (TextView) findViewById(R.id.tv_connect_wifi);

		image_back.setOnClickListener(this);
		tv_modify_wifiname.setOnClickListener(this);
		tv_modify_wifipass.setOnClickListener(this);
		tv_connect_wifi.setOnClickListener(this);

		center_title_tv.setText("修改WiFi密码");
	}

	@Override
	public String getPageTitle() {
		return center_title_tv.getText().toString();
	}

	@Override
	public void widgetClick(View v) {
		switch (v.getId()) {
		case R.id.image_back:
			finish();
			break;
		case R.id.tv_connect_wifi:// 连接WIFI
			Intent wifiSettingsIntent = new Intent("android.settings.WIFI_SETTINGS");
			// Request code 101 lets onActivityResult recognise the return from the system Wi-Fi
			// settings screen.
			startActivityForResult(wifiSettingsIntent, 101);
			break;
		case R.id.tv_modify_wifiname:// 修改WIFI名称
			checkInputSSID();
			break;
		case R.id.tv_modify_wifipass:// 修改WIFI密码
			checkInputPass();
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 0 is RESULT_CANCELED, which the settings screen normally returns on back.
		// The phone may now be on a different network, so the login flag is reset, idle
		// connections are dropped, and the whole chain is run again.
		if (requestCode == 101 && resultCode == 0) {
			isLogined = false;
			httpClient.getConnectionManager().closeIdleConnections(0, TimeUnit.MILLISECONDS);// 主动关闭闲置连接,参数一：闲置的时间数值，参数二：闲置的时间单位
			requestMifiFirstPage();
		}
	}

	/** 检查输入的SSID */
	private void checkInputSSID() {
		// Checks run in order and the first failing one shows its toast. For example, "abc" is not
		// empty and not equal to the current name, but its length is 3, which is below 8, so the
		// length toast appears. The request goes out only when every check passes and the login
		// flag is set.
		String newSSID = et_wifiname.getText().toString().trim();
		if (TextUtils.isEmpty(newSSID)) {
			ToastUtil.showToast(this, "请输入新名称");
		} else if (wifiInfos != null && wifiInfos.length >= 2 && wifiInfos[0].equals(newSSID)) {
			ToastUtil.showToast(this, "请输入新名称");
		} else if (newSSID.length() < 8) {
			ToastUtil.showToast(this, "名称长度最少8位");
		} else if (isLogined) {
			modifyWifiSSID(newSSID);// 修改新SSID
		} else {
			ToastUtil.showToast(this, "请连接设备WiFi网络");
		}
	}

	/** 检查输入的密码 */
	private void checkInputPass() {
		String newPass = et_wifipass.getText().toString().trim();
		if (TextUtils.isEmpty(newPass)) {
			ToastUtil.showToast(this, "请输入新密码");
		} else if (wifiInfos != null && wifiInfos.length >= 2 && wifiInfos[1].equals(newPass)) {
			ToastUtil.showToast(this, "请输入新密码");
		} else if (newPass.length() < 8) {
			ToastUtil.showToast(this, "密码长度最少8位");
		} else if (isLogined) {
			modifyWifiPass(newPass);// 修改新密码
		} else {
			ToastUtil.showToast(this, "请连接设备WiFi网络");
		}
	}

	/** 首页Html数据 */
	private String result;

	/**
	 * 发送请求获取首页数据
	 */
	private void requestMifiFirstPage() {
		Thread t = new Thread() {
			@Override
			public void run() {
				HttpGet httpRequest = null;
				try {
					// 创建HttpGet对象。
					try {
						httpRequest = new HttpGet(Constant.MIFI_HOST + "/index.html");
					} catch (Exception e) {
						// Kept from the original flow: if building the request fails, the user is
						// asked to join the device network and the thread ends before any execute.
						mHandler.sendEmptyMessage(NETWORK_DISCONNECT);
						Log.e(TAG, "Http请求异常，请连接设备WiFi网络");
						return;
					}
					// 发送请求并等待响应
					HttpResponse httpResponse = httpClient.execute(httpRequest);
					// 若状态码为200 ok
					if (httpResponse.getStatusLine().getStatusCode() == 200) {
						// 获取cookie
						getCookie(httpClient);
						// 读取响应
						String result = EntityUtils.toString(httpResponse.getEntity(), "utf-8");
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
					// Also catches runtime exceptions, including the one getCookie throws when the
					// cookie text has no '-', so that case is reported as a missing device
					// network.
					mHandler.sendEmptyMessage(NETWORK_DISCONNECT);
					Log.e(TAG, "Http请求异常，请连接设备WiFi网络");
				} finally {
					if (httpRequest != null) {
						// Aborting in finally releases the connection the request holds, so the
						// shared client can carry the next request from another thread.
						httpRequest.abort();
					}
				}
			}
		};
		t.start();

	}

	/**
	 * 检查是否已经登录了路由器
	 */
	private void checkMifiLoginState() {
		// Runs on the UI thread after the first page arrives, and relies on the result field that
		// the handler has just set.
		boolean isLogin = isLoginMifi();
		if (!isLogin) {
			isLogined = false;
			loginMifi();// 先登录设备
		} else {
			isLogined = true;
			lookWifiNameAndPass();// 可直接查看WIFI名称和密码
		}
	}

	/**
	 * 登录设备路由器
	 */
	public void loginMifi() {
		Thread t = new Thread() {
			@Override
			public void run() {
				// 请求登录
				HttpGet httpRequest = null;
				try {
					// 创建HttpGet对象
					httpRequest = new HttpGet(Constant.MIFI_HOST + "/Forms/config?token=" + sessionId
							+ "&session.password=admin&ok_redirect=/index.html&err_redirect=/index.html");
					// 发送请求并等待响应
					HttpResponse httpResponse = httpClient.execute(httpRequest);
					// 若状态码为200 ok
					if (httpResponse.getStatusLine().getStatusCode() == 200) {
						// The body is read only to consume the response. Success is judged by the
						// 200 status alone, and the handler then loads the Wi-Fi info.
						String result = EntityUtils.toString(httpResponse.getEntity(), "utf-8");
						logcat(result);
						mHandler.sendEmptyMessage(REQUEST_LOGIN_SUCCESS);
					} else {
						mHandler.sendEmptyMessage(REQUEST_LOGIN_FAIL);
						Log.e(TAG, "设备登录失败");
					}
				} catch (IOException e) {
					Log.e(TAG, "设备登录异常");
				} finally {
					if (httpRequest != null) {
						httpRequest.abort();
					}
				}
			}
		};
		t.start();
	}

	/**
	 * 查看WiFi名称和密码
	 */
	public void lookWifiNameAndPass() {
		Thread t = new Thread() {
			@Override
			public void run() {
				HttpGet httpRequest = null;
				try {
					// 创建HttpGet对象
					httpRequest = new HttpGet(Constant.MIFI_HOST + "/security.html");
					// 发送请求并等待响应
					HttpResponse httpResponse = httpClient.execute(httpRequest);
					// 若状态码为200 ok
					if (httpResponse.getStatusLine().getStatusCode() == 200) {
						// The raw HTML is passed to the handler, which parses it with
						// ParseMifiUtil on the UI thread.
						String result = EntityUtils.toString(httpResponse.getEntity(), "utf-8");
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
					if (httpRequest != null) {
						httpRequest.abort();
					}
				}
			}
		};
		t.start();
	}

	/**
	 * 修改WiFi密码
	 */
	public void modifyWifiPass(final String newPass) {
		Thread t = new Thread() {
			@Override
			public void run() {
				HttpGet httpRequest = null;
				try {
					// 创建HttpGet对象
					httpRequest = new HttpGet(Constant.MIFI_HOST + "/Forms/config?wifi.passPhrase=" + URLEncoder.encode(newPass, "utf-8")
							+ "&general.setupCompleted=true&router.forceSetup=false&ok_redirect=/success.json&err_redirect=/error.json&token="
							+ sessionId + "&wifi.restart=Restart");
					// 发送请求并等待响应
					HttpResponse httpResponse = httpClient.execute(httpRequest);
					// 若状态码为200 ok
					if (httpResponse.getStatusLine().getStatusCode() == 200) {
						String result = EntityUtils.toString(httpResponse.getEntity(), "utf-8");
						Log.d(TAG, "modifyPass_result=" + result);
						try {
							JSONObject json = new JSONObject(result);
							// optBoolean gives false when "success" is missing, so a JSON body
							// without that key is shown as a failed change.
							boolean success = json.optBoolean("success");
							Message msg = mHandler.obtainMessage();
							msg.what = MODIFY_PASS_SUCCESS;
							// Autoboxed to Boolean. The handler unboxes it with a cast.
							msg.obj = success;
							mHandler.sendMessage(msg);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else {
						Log.e(TAG, "请求修改WiFi密码失败");
						mHandler.sendEmptyMessage(MODIFY_PASS_FAIL);
					}
				} catch (IOException e) {
					Log.e(TAG, "请求修改WiFi密码异常" + " e=" + e.toString());
				} finally {
					if (httpRequest != null) {
						httpRequest.abort();
					}
				}
			}
		};
		t.start();
	}

	/**
	 * 修改SSID
	 */
	public void modifyWifiSSID(final String newSSID) {
		Thread t = new Thread() {
			@Override
			public void run() {
				HttpGet httpRequest = null;
				try {
					// 创建HttpGet对象
					httpRequest = new HttpGet(Constant.MIFI_HOST + "/Forms/config?wifi.SSID=" + URLEncoder.encode(newSSID, "utf-8")
							+ "&general.setupCompleted=true&router.forceSetup=false&ok_redirect=/success.json&err_redirect=/error.json&token="
							+ sessionId + "&wifi.restart=Restart");
					// 发送请求并等待响应
					HttpResponse httpResponse = httpClient.execute(httpRequest);
					// 若状态码为200 ok
					if (httpResponse.getStatusLine().getStatusCode() == 200) {
						String result = EntityUtils.toString(httpResponse.getEntity(), "utf-8");
						Log.d(TAG, "modifySSID_result=" + result);
						try {
							JSONObject json = new JSONObject(result);
							boolean success = json.optBoolean("success");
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
					if (httpRequest != null) {
						httpRequest.abort();
					}
				}
			}
		};
		t.start();
	}

	/**
	 * 处理首页Html代码，判断是否已经登录：用Jsoup解析HTML，
	 * id为nav_status的ul中li的个数大于3时表示已登录
	 */
	private boolean isLoginMifi() {
		// Parses the stored first-page HTML. Only the first ul whose id is "nav_status" is
		// examined.
		Document document = Jsoup.parse(result);
		Elements ulElements = document.select("ul"); // 查找所有标签为ul的元素
		Elements liElements = null;
		// 查找id为"nav_status"的ul
		for (Element element : ulElements) {
			String id = element.attr("id"); // 获取元素的id属性值
			if (id.equals("nav_status")) {
				liElements = element.select("li");
				Log.e(TAG, "标签<li>的个数：" + liElements.size());
				break;
			}
		}
		// With 4 or more li items the user counts as logged in. With 3 or fewer, or when there is
		// no such ul, the result is false and a login follows.
		return liElements != null && liElements.size() > 3;
	}

	private String sessionId;

	/**
	 * 更新获取Cookie记录已经设备的sessionid
	 */
	public void getCookie(HttpClient httpClient) {
		List<Cookie> cookies = ((AbstractHttpClient) httpClient).getCookieStore().getCookies();
		Log.d(TAG, "cookies_size=" + cookies.size());
		StringBuffer sb = new StringBuffer();
		// Cookies with an empty name or value are skipped. Each one kept is added as
		// "name=value;".
		for (int i = 0; i < cookies.size(); i++) {
			Cookie cookie = cookies.get(i);
			String cookieName = cookie.getName();
			String cookieValue = cookie.getValue();
			if (!TextUtils.isEmpty(cookieName) && !TextUtils.isEmpty(cookieValue)) {
				sb.append(cookieName + "=");
				sb.append(cookieValue + ";");
			}
		}
		String cookieAll = sb.toString();
		Log.d(TAG, "cookieAll_length：" + cookieAll.length());
		// 将cookie保存下来sessionId
		String[] cookieArray = cookieAll.split("-");
		sessionId = cookieArray[1].substring(0, cookieArray[1].indexOf(";"));
		Log.d(TAG, "sessionid obtained");
	}

	public void logcat(String json) {
	}

	/** 记录WiFi名称和密码 */
	private String[] wifiInfos;

	/**
	 * Created when the activity is built on the main thread, so handleMessage runs there and may
	 * touch views and shared fields without locking.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case NETWORK_DISCONNECT:
				ToastUtil.showToast(AlterWifiPassActivity.this, "请连接设备WiFi网络");
				break;
			case REQUEST_FIRST_FAIL:
				ToastUtil.showToast(AlterWifiPassActivity.this, "请连接设备WiFi网络");
				break;
			case REQUEST_FIRST_SUCCESS:
				// The page is stored in the field before the check, because isLoginMifi reads it
				// from there.
				result = (String) msg.obj;
				checkMifiLoginState();
				break;
			case REQUEST_LOGIN_FAIL:
				ToastUtil.showToast(AlterWifiPassActivity.this, "请连接设备WiFi网络");
				break;
			case REQUEST_LOGIN_SUCCESS:
				isLogined = true;
				lookWifiNameAndPass();// 已经登录了，可以直接查看WIFI的名称和密码
				break;
			case REQUEST_WIFIINFOS_FAIL:
				ToastUtil.showToast(AlterWifiPassActivity.this, "请求查看WIFI密码失败");
				break;
			case REQUEST_WIFIINFOS_SUCCESS:
				String infosRes = (String) msg.obj;
				// The parser's array must hold at least a name and a password. A shorter array or
				// null leaves the inputs unchanged and shows a parse error.
				wifiInfos = ParseMifiUtil.parseWifiInfo(infosRes);
				if (wifiInfos != null && wifiInfos.length >= 2) {
					et_wifiname.setText(wifiInfos[0]);
					et_wifipass.setText(wifiInfos[1]);
				} else {
					ToastUtil.showToast(AlterWifiPassActivity.this, "解析WiFi名称或密码失败");
				}
				break;
			case MODIFY_PASS_FAIL:
				ToastUtil.showToast(AlterWifiPassActivity.this, "请求修改WiFi密码失败");
				break;
			case MODIFY_SSID_FAIL:

				break;
			case MODIFY_PASS_SUCCESS:
				boolean passState = (boolean) msg.obj;
				if (passState) {
					// A successful change restarts the device's Wi-Fi (wifi.restart in the
					// request), so the phone must rejoin and log in again before another change is
					// accepted.
					isLogined = false;
					ToastUtil.showToast(AlterWifiPassActivity.this, "修改WiFi密码成功");
				} else {
					ToastUtil.showToast(AlterWifiPassActivity.this, "修改WiFi密码失败");
				}
				break;
			case MODIFY_SSID_SUCCESS:
				boolean SSIDState = (boolean) msg.obj;
				if (SSIDState) {
					isLogined = false;
					ToastUtil.showToast(AlterWifiPassActivity.this, "修改WiFi名称成功");
				} else {
					ToastUtil.showToast(AlterWifiPassActivity.this, "修改WiFi名称失败");
				}
				break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		// Shuts down the shared client's connection manager before the activity goes away. Any
		// request thread still running then fails with an IOException.
		httpClient.getConnectionManager().shutdown();
		super.onDestroy();
	}
}
