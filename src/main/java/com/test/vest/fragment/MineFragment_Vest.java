/*
 * Shows the user's profile page. It reads the stored login record from preferences, fetches the
 * user's profile from a server, and switches the header between a login prompt and the user's
 * phone, nickname and portrait. initView must run before initData, because initData may call
 * updateLoginState, which uses the views bound there. Login, register, portrait-update and logout
 * broadcasts either fetch the profile again or clear the stored data. Each tappable row opens a
 * screen, and most rows send users with no stored login to the login screen instead.
 */
package com.test.vest.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.test.vest.activity.AccountActivity_Vest;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;
import com.wellanex.howard.R;
import com.wellanex.howard.activity.DeviceOrderActivity;
import com.wellanex.howard.activity.HelpCenterActivity;
import com.wellanex.howard.activity.InfoPerfectActivity;
import com.wellanex.howard.activity.LoginActivity;
import com.wellanex.howard.activity.MessageActivity;
import com.wellanex.howard.activity.MineFlowActivity;
import com.wellanex.howard.activity.PersonInfoActivity;
import com.wellanex.howard.activity.SettingActivity;
import com.wellanex.howard.activity.SignActivity;
import com.wellanex.howard.activity.WebViewActivity;
import com.wellanex.howard.base.BaseFragment;
import com.wellanex.howard.base.Constant;
import com.wellanex.howard.bean.LoginInfo;
import com.wellanex.howard.bean.PersonalInfo;
import com.wellanex.howard.bitmap.BitmapManager;
import com.wellanex.howard.fragment.MineFragment;
import com.wellanex.howard.utils.OLog;
import com.wellanex.howard.utils.PreferenceUtils;
import com.wellanex.howard.utils.ToastUtil;
import com.wellanex.howard.view.CircleImageView;

import okhttp3.Call;

public class MineFragment_Vest extends BaseFragment {

	private static final int REQUEST_FAIL = 0;
	private static final int REQUEST_SUCCESS = 1;
	private static final int PARSE_ERROR = 2;
	private static final String TAG = MineFragment.class.getSimpleName();

	private TextView tv_userphone, tv_username, login_tv;

	private CircleImageView my_head_img;

	private RelativeLayout account_layout, share_layout, message_layout, flow_layout, order_layout, perfect_info_layout, help_center_layout, setting_layout;
	/**
	 * One Intent is reused for every click; widgetClick only changes its target class and, for two
	 * rows, adds the login record as an extra.
	 */
	private Intent intent;
	private LocalBroadcastManager mBroadcastManager;
	private PreferenceUtils mPreferenceUtils;
	/**
	 * In-memory copy of the stored login record. checkLogin, updateLoginState and the login
	 * broadcast reload it from preferences, and recycleUserData clears it.
	 */
	private LoginInfo loginInfo;
	private LinearLayout head_layout, sign_layout;

	/**
	 * Last profile read from preferences; the first returnInfo entry supplies the phone, nickname,
	 * card id and portrait URL shown in the header.
	 */
	private PersonalInfo perInfo;

	@Override
	protected View initView() {
		View view = View.inflate(getActivity(), R.layout.mine_main_fragment_vest, null);

		my_head_img = (CircleImageView) view.findViewById(R.id.my_head_img);
		tv_userphone = (TextView) view.findViewById(R.id.tv_userphone);
		tv_username = (TextView) view.findViewById(R.id.tv_username);
		login_tv = (TextView) view.findViewById(R.id.login_tv);

		head_layout = (LinearLayout) view.findViewById(R.id.head_layout);

		sign_layout = (LinearLayout) view.findViewById(R.id.sign_layout);

		account_layout = (RelativeLayout) view.findViewById(R.id.account_layout);

		share_layout = (RelativeLayout) view.findViewById(R.id.share_layout);

		message_layout = (RelativeLayout) view.findViewById(R.id.message_layout);

		flow_layout = (RelativeLayout) view.findViewById(R.id.flow_layout);

		order_layout = (RelativeLayout) view.findViewById(R.id.order_layout);

		perfect_info_layout = (RelativeLayout) view.findViewById(R.id.perfect_info_layout);

		help_center_layout = (RelativeLayout) view.findViewById(R.id.help_center_layout);

		setting_layout = (RelativeLayout) view.findViewById(R.id.setting_layout);

		// Setting the fragment itself as listener sends every tap to widgetClick, which picks the
		// action by view id.
		login_tv.setOnClickListener(this);
		head_layout.setOnClickListener(this);
		sign_layout.setOnClickListener(this);
		account_layout.setOnClickListener(this);
		share_layout.setOnClickListener(this);
		message_layout.setOnClickListener(this);
		flow_layout.setOnClickListener(this);
		order_layout.setOnClickListener(this);
		perfect_info_layout.setOnClickListener(this);
		help_center_layout.setOnClickListener(this);
		setting_layout.setOnClickListener(this);

		return view;
	}

	@Override
	protected void initData() {
		super.initData();

		// 注册登录观察者
		registerBroadcast();
		// Preferences must exist before checkLogin reads them below; the receiver registered just
		// above also reads them, but only when a broadcast arrives.
		mPreferenceUtils = new PreferenceUtils(getActivity());
		intent = new Intent();

		// With a stored login, the header is filled only after the profile request succeeds;
		// without one, updateLoginState shows the login prompt at once.
		if (checkLogin()) {
			requestPersonalInfo(loginInfo.getUserId());
		} else {
			updateLoginState();
		}

	}

	@Override
	public String getPageTitle() {
		return "我的";
	}

	@Override
	public void widgetClick(View v) {
		// Every case except help center and settings checks the stored login again on each tap, so
		// a logout elsewhere sends the next tap to LoginActivity.
		switch (v.getId()) {
			case R.id.login_tv:
			case R.id.head_layout:
				if (checkLogin()) {
					intent.setClass(getActivity(), PersonInfoActivity.class);
				} else {
					intent.setClass(getActivity(), LoginActivity.class);
				}
				break;

			case R.id.sign_layout:
				if (checkLogin()) {
					intent.setClass(getActivity(), SignActivity.class);
				} else {
					intent.setClass(getActivity(), LoginActivity.class);
				}

				break;

			case R.id.account_layout:
				if (checkLogin()) {
					intent.setClass(getActivity(), AccountActivity_Vest.class);
				} else {
					intent.setClass(getActivity(), LoginActivity.class);
				}
				break;

			case R.id.share_layout:
				if (checkLogin()) {
					intent.setClass(getActivity(), WebViewActivity.class);
				} else {
					intent.setClass(getActivity(), LoginActivity.class);
				}
				break;

			case R.id.message_layout:
				if (checkLogin()) {
					intent.setClass(getActivity(), MessageActivity.class);
					// The message and flow screens receive the login record as an extra, so
					// LoginInfo has to be a type putExtra accepts, such as Serializable or
					// Parcelable.
					intent.putExtra("loginInfo", loginInfo);
				} else {
					intent.setClass(getActivity(), LoginActivity.class);
				}
				break;

			case R.id.flow_layout:
				if (checkLogin()) {
					intent.setClass(getActivity(), MineFlowActivity.class);
					intent.putExtra("loginInfo", loginInfo);
				} else {
					intent.setClass(getActivity(), LoginActivity.class);

				}
				break;

			case R.id.order_layout:
				if (checkLogin()) {
					intent.setClass(getActivity(), DeviceOrderActivity.class);
				} else {
					intent.setClass(getActivity(), LoginActivity.class);
				}
				break;

			case R.id.perfect_info_layout:
				if (checkLogin()) {
					intent.setClass(getActivity(), InfoPerfectActivity.class);
				} else {
					intent.setClass(getActivity(), LoginActivity.class);
				}
				break;

			case R.id.help_center_layout:
				intent.setClass(getActivity(), HelpCenterActivity.class);
				break;

			case R.id.setting_layout:
				intent.setClass(getActivity(), SettingActivity.class);
				break;

			default:
				break;
		}
		// One startActivity after the switch launches whichever class the matching case set.
		startActivity(intent);
	}

	public boolean checkLogin() {
		// Reading preferences on each call both answers the check and refreshes the loginInfo
		// field, which later cases and requestPersonalInfo use for the user id and token.
		loginInfo = (LoginInfo) mPreferenceUtils.readObject(Constant.ShareConstant.LOGIN_KEY);
		if (loginInfo == null) {
			return false;
		}
		return true;
	}

	protected void registerBroadcast() {
		mBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
		IntentFilter filter = new IntentFilter();
		// These four actions must match the strings tested in mLoginChangeBroadCast; an action
		// added here without a branch there is received but ignored.
		filter.addAction("com.wellanex.flow.userlogin");
		filter.addAction("com.wellanex.flow.userregister");
		filter.addAction("com.wellanex.flow.headupdate");
		filter.addAction("com.wellanex.flow.exitlogin");
		// Because it is registered through LocalBroadcastManager, only broadcasts sent within this
		// app reach the receiver.
		mBroadcastManager.registerReceiver(mLoginChangeBroadCast, filter);
	}

	private BroadcastReceiver mLoginChangeBroadCast = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Login and register share one path: the newly stored record is read again so the
			// request uses the new user id and token.
			if ("com.wellanex.flow.userlogin".equals(action) || "com.wellanex.flow.userregister".equals(action)) {
				// 用户登录
				loginInfo = (LoginInfo) mPreferenceUtils.readObject(Constant.ShareConstant.LOGIN_KEY);
				requestPersonalInfo(loginInfo.getUserId());

			} else if ("com.wellanex.flow.headupdate".equals(action)) {
				// A portrait change reuses the cached loginInfo and fetches the profile again,
				// which redraws the header on success.
				requestPersonalInfo(loginInfo.getUserId());

			} else if ("com.wellanex.flow.exitlogin".equals(action)) {
				// 用户退出
				recycleUserData();
			}
		}
	};

	// 计入用户未登录情况
	private void recycleUserData() {
		// The flag and all three stored records are cleared before updateLoginState, so its fresh
		// read finds no login and shows the logged-out header.
		Constant.ShareConstant.USER_FLAG = "";
		mPreferenceUtils.saveObject(Constant.ShareConstant.LOGIN_KEY, null);
		mPreferenceUtils.saveObject(Constant.ShareConstant.PERSONAL_KEY, null);
		mPreferenceUtils.saveObject(Constant.ShareConstant.ACCOUNT_KEY, null);
		loginInfo = null;
		perInfo = null;
		updateLoginState();
	}

	private void updateLoginState() {
		loginInfo = (LoginInfo) mPreferenceUtils.readObject(Constant.ShareConstant.LOGIN_KEY);
		// Both records come from preferences, not from the fields, so the header always reflects
		// what was last saved.
		perInfo = (PersonalInfo) mPreferenceUtils.readObject(Constant.ShareConstant.PERSONAL_KEY);
		// The logged-out branch shows the login prompt, hides the sign row and user text, and
		// resets the portrait; the logged-in branch reads entry 0 of the stored profile's
		// returnInfo list.
		if (loginInfo == null) {
			login_tv.setVisibility(View.VISIBLE);
			sign_layout.setVisibility(View.GONE);
			tv_userphone.setVisibility(View.GONE);
			tv_username.setVisibility(View.GONE);
			my_head_img.setImageResource(R.drawable.head_default);
		} else {
			login_tv.setVisibility(View.GONE);
			sign_layout.setVisibility(View.VISIBLE);
			tv_userphone.setVisibility(View.VISIBLE);
			tv_username.setVisibility(View.VISIBLE);
			tv_userphone.setText("账  号: " + perInfo.getReturnInfo().get(0).getUserPhone());
			tv_username.setText("昵  称: " + perInfo.getReturnInfo().get(0).getUserName());

			BitmapManager.get().display(my_head_img, perInfo.getReturnInfo().get(0).getPortraitUrl());

			// Nickname, card id and portrait URL are copied into the login record and saved, so
			// other readers of LOGIN_KEY see the latest profile values.
			loginInfo.setUserName(perInfo.getReturnInfo().get(0).getUserName());
			loginInfo.setCardId(perInfo.getReturnInfo().get(0).getCardId());
			loginInfo.setPortraitUrl(perInfo.getReturnInfo().get(0).getPortraitUrl());
			mPreferenceUtils.saveObject(Constant.ShareConstant.LOGIN_KEY, loginInfo);
		}
	}

	// 得到账户登录信息
	private void requestPersonalInfo(String userId) {
		// With no network, the request is skipped without a message and the header keeps its
		// current state.
		if (!isNetwork(getActivity())) return;
		showProgressDialog("正在加载数据...");
		// The user id is posted together with the cached login token, so loginInfo must already be
		// set when this is called.
		OkHttpUtils.post().url("https://www.app-host.example/service/appNewUser/getSingleUser").addParams("userId", userId).addParams("token", loginInfo.getToken())
				.build()
				.execute(new StringCallback() {
					@Override
					public void onError(Call call, Exception e, int id) {
						OLog.d(TAG, "onError:" + e.getMessage());
						cancelProgressDialog();
						ToastUtil.showToast(getActivity(), "加载数据失败");
					}

					@Override
					public void onResponse(String response, int id) {
						OLog.d(TAG, "onResponse:" + response);
						cancelProgressDialog();
						try {
							PersonalInfo personalInfo = JSON.parseObject(response, PersonalInfo.class);
							if (personalInfo == null) {
								ToastUtil.showToast(getActivity(), "加载数据失败");
							} else {
								// The parsed profile is saved even when code is not 100, so any
								// later updateLoginState call reads this response.
								mPreferenceUtils.saveObject(Constant.ShareConstant.PERSONAL_KEY, personalInfo);
								
								// Only code 100 redraws the header; any other code shows the
								// server's msg text as a toast.
								if (personalInfo.getCode() == 100) {
									updateLoginState();
								} else {
									ToastUtil.showToast(getActivity(), personalInfo.getMsg());
								}
								
							}
						} catch (Exception e) {
							// JSON parse failures, and any exception thrown while updateLoginState
							// redraws the header, both end here and show the parse-error toast.
							e.printStackTrace();
							ToastUtil.showToast(getActivity(), "解析数据错误");
						}
					}
				});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// This pairs with registerBroadcast in initData, so the receiver does not outlive the
		// fragment.
		mBroadcastManager.unregisterReceiver(mLoginChangeBroadCast);
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case REQUEST_FAIL:
					ToastUtil.showToast(getActivity(), "加载数据失败");
					break;

				case REQUEST_SUCCESS:
					updateLoginState();
					break;

				case PARSE_ERROR:
					ToastUtil.showToast(getActivity(), "解析数据错误");
					break;

				default:
					break;
			}
		}
	};
}
