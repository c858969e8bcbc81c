/*
 * Builds the account page: a header with avatar, name and four balances, plus a twelve-item menu
 * grid whose taps open other screens, most of them only when a saved login record exists. Login
 * and profile data live in preferences under LOGIN_KEY and PERSONAL_KEY. checkLogin and
 * updateLoginState reload the loginInfo field from there on every call. requestPersonalInfo posts
 * the user id and token, stores the parsed profile, then lets updateLoginState redraw from
 * storage. A local broadcast receiver, registered in initData and unregistered in onDestroy,
 * refreshes after logins and account changes and clears everything on logout.
 */
package com.wellanex.howard.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;
import com.wellanex.howard.R;
import com.wellanex.howard.activity.DepositActivity;
import com.wellanex.howard.activity.DeviceOrderActivity;
import com.wellanex.howard.activity.HelpCenterActivity;
import com.wellanex.howard.activity.InfoPerfectActivity;
import com.wellanex.howard.activity.LoginActivity;
import com.wellanex.howard.activity.LuckDrawActivity;
import com.wellanex.howard.activity.MainActivity;
import com.wellanex.howard.activity.MessageActivity;
import com.wellanex.howard.activity.MineFlowActivity;
import com.wellanex.howard.activity.PersonInfoActivity;
import com.wellanex.howard.activity.RedPacketActivity;
import com.wellanex.howard.activity.SettingActivity;
import com.wellanex.howard.activity.SignActivity;
import com.wellanex.howard.activity.WalletBillActivity;
import com.wellanex.howard.activity.WantFlowcardActivity;
import com.wellanex.howard.activity.WebViewActivity;
import com.wellanex.howard.adapter.MineMenuItemAdapter;
import com.wellanex.howard.base.BaseFragment;
import com.wellanex.howard.base.Constant;
import com.wellanex.howard.bean.LoginInfo;
import com.wellanex.howard.bean.MenuInfo;
import com.wellanex.howard.bean.PersonalInfo;
import com.wellanex.howard.bitmap.BitmapManager;
import com.wellanex.howard.service.SubmitService;
import com.wellanex.howard.utils.OLog;
import com.wellanex.howard.utils.PreferenceUtils;
import com.wellanex.howard.utils.ToastUtil;
import com.wellanex.howard.utils.UiUtils;
import com.wellanex.howard.view.CircleImageView;
import com.wellanex.howard.view.LineGridView;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class MineFragment extends BaseFragment {

	private static final String TAG = MineFragment.class.getSimpleName();
	/**
	 * One Intent, created in initData, is shared by every navigation; each tap sets its target
	 * class, and sometimes extras, on this same object before startActivity.
	 */
	private Intent intent;
	// 我的界面
	private RelativeLayout head_layout;
	private ImageView image_setting;
	private RelativeLayout click_layout;
	// 头像
	private CircleImageView my_head_img;
	// VIP头像
	private ImageView img_vip_head;
	// VIP小箭头
	private ImageView img_vip_right;
	// 用户名和手机号
	private LinearLayout logined_layout;
	private TextView tv_username, tv_userphone;
	private TextView un_login_tv;
	// 账户余额 红包 金币 成长值
	private TextView tv_xiaofei_balance, tv_redpaket_balance, tv_gold_count, tv_growth_value;
	private LinearLayout xiaofei_balance_layout, redpacket_layout, gold_layout, growth_value_layout;
	// 菜单
	private LineGridView mMenuGridview;
	private MineMenuItemAdapter adapter;
	/**
	 * Order matters: MyGridViewItemListener maps adapter positions 0 to 11 to screens by index, so
	 * these entries must stay in the order initMeunData adds them.
	 */
	private List<MenuInfo> menuList = new ArrayList<>();
	/**
	 * Null means logged out; checkLogin, updateLoginState and the login broadcasts overwrite this
	 * field from preferences.
	 */
	private LoginInfo loginInfo;
	/**
	 * Last profile read from PERSONAL_KEY; every displayed field comes from the first element of
	 * its return list.
	 */
	private PersonalInfo mPersonalInfo;
	private LocalBroadcastManager mBroadcastManager;
	private PreferenceUtils mPreferenceUtils;

	@Override
	protected View initView() {

		// Inflated with no parent; the returned view becomes the fragment's content.
		View view = View.inflate(getActivity(), R.layout.mine_main_fragment, null);

		// 获取控件
		image_setting = (ImageView) view.findViewById(R.id.image_setting);
		my_head_img = (CircleImageView) view.findViewById(R.id.my_head_img);
		img_vip_head = (ImageView) view.findViewById(R.id.img_vip_head);
		img_vip_right = (ImageView) view.findViewById(R.id.img_vip_right);
		head_layout = (RelativeLayout) view.findViewById(R.id.head_layout);
		click_layout = (RelativeLayout) view.findViewById(R.id.click_layout);
		logined_layout = (LinearLayout) view.findViewById(R.id.logined_layout);
		tv_userphone = (TextView) view.findViewById(R.id.tv_userphone);
		tv_username = (TextView) view.findViewById(R.id.tv_username);
		un_login_tv = (TextView) view.findViewById(R.id.un_login_tv);
		xiaofei_balance_layout = (LinearLayout) view.findViewById(R.id.xiaofei_balance_layout);
		redpacket_layout = (LinearLayout) view.findViewById(R.id.redpacket_layout);
		gold_layout = (LinearLayout) view.findViewById(R.id.gold_layout);
		growth_value_layout = (LinearLayout) view.findViewById(R.id.growth_value_layout);
		mMenuGridview = (LineGridView) view.findViewById(R.id.gridview);
		tv_xiaofei_balance = (TextView) view.findViewById(R.id.tv_xiaofei_balance);
		tv_redpaket_balance = (TextView) view.findViewById(R.id.tv_redpaket_balance);
		tv_gold_count = (TextView) view.findViewById(R.id.tv_gold_count);
		tv_growth_value = (TextView) view.findViewById(R.id.tv_growth_value);
		// 设置点击事件
		image_setting.setOnClickListener(this);
		head_layout.setOnClickListener(this);
		click_layout.setOnClickListener(this);
		xiaofei_balance_layout.setOnClickListener(this);
		redpacket_layout.setOnClickListener(this);
		gold_layout.setOnClickListener(this);
		growth_value_layout.setOnClickListener(this);
		return view;
	}

	@Override
	protected void initData() {
		// initData uses mMenuGridview and the header views, so it relies on initView having
		// already bound them.
		super.initData();
		intent = new Intent();
		mPreferenceUtils = new PreferenceUtils(getActivity());
		// The menu list is filled before the adapter is built, so the grid shows all twelve
		// entries on first layout.
		initMeunData();
		registerBroadcast();
		// The adapter must exist before updateLoginState runs, because both branches of that
		// method call adapter.setUnMsgCount and notifyDataSetChanged.
		adapter = new MineMenuItemAdapter(getActivity(), menuList, R.layout.mine_menu_item, new MyGridViewItemListener());
		mMenuGridview.setFocusable(false);
		mMenuGridview.setAdapter(adapter);
		// When logged in, the header is drawn only after the network reply arrives; when logged
		// out, the empty state is drawn at once from preferences.
		if (checkLogin()) {
			requestPersonalInfo(loginInfo.getUserId());
		} else {
			updateLoginState();
		}
	}

	// 填充Menu数据
	private void initMeunData() {
		menuList.add(new MenuInfo(R.drawable.mine_duobao2x, "抽奖记录"));
		menuList.add(new MenuInfo(R.drawable.mine_prize2x, "中奖记录"));
		menuList.add(new MenuInfo(R.drawable.mine_deposit_center2x, "小飞充值"));
		menuList.add(new MenuInfo(R.drawable.mine_money_redpacket2x, "现金红包"));
		menuList.add(new MenuInfo(R.drawable.mine_invite2x, "邀请有礼"));
		menuList.add(new MenuInfo(R.drawable.mine_message2x, "我的消息"));
		menuList.add(new MenuInfo(R.drawable.mine_feicard_flow2x, "飞卡流量"));
		menuList.add(new MenuInfo(R.drawable.mine_info2x, "我的资料"));
		menuList.add(new MenuInfo(R.drawable.mine_order, "我的订单"));
		menuList.add(new MenuInfo(R.drawable.mine_help_center2x, "帮助中心"));
		menuList.add(new MenuInfo(R.drawable.mine_want_flowcard2x, "我要流量卡"));
		menuList.add(new MenuInfo(R.drawable.mine_sign2x, "签到"));
	}

	@Override
	public String getPageTitle() {
		return "我的";
	}

	@Override
	public void widgetClick(View v) {
		// Each case only chooses a target; the single startActivity after the switch launches it,
		// including for an unmatched id.
		switch (v.getId()) {
		case R.id.image_setting:// 设置
			intent.setClass(getActivity(), SettingActivity.class);
			break;
		case R.id.head_layout:
		// The header and the click area share one branch. The event recorded for a guest passes
		// "0" as the user id.
		case R.id.click_layout:// 跳转到个人信息界面
			if (this.checkLogin()) {
				intent.setClass(getActivity(), PersonInfoActivity.class);
			} else {
				intent.setClass(getActivity(), LoginActivity.class);
				SubmitService.startSubmitService("我的-登录或注册", "0");
			}
			break;
		case R.id.xiaofei_balance_layout:// 跳转到充值界面
			if (this.checkLogin()) {
				intent.setClass(getActivity(), DepositActivity.class);
				// The balance tiles send different requestCode extras: 0 for the top-up screen, 1
				// for red packets, and 3 and 2 to WalletBillActivity for gold and growth value.
				// The number is the only thing separating those last two taps.
				intent.putExtra("requestCode", 0);
			} else {
				intent.setClass(getActivity(), LoginActivity.class);
			}
			break;
		case R.id.redpacket_layout:// 跳转到现金红包界面
			if (this.checkLogin()) {
				intent.setClass(getActivity(), RedPacketActivity.class);
				intent.putExtra("requestCode", 1);
			} else {
				intent.setClass(getActivity(), LoginActivity.class);
			}
			break;
		case R.id.gold_layout:// 跳转到金币交易明细界面
			if (this.checkLogin()) {
				intent.setClass(getActivity(), WalletBillActivity.class);
				intent.putExtra("requestCode", 3);
			} else {
				intent.setClass(getActivity(), LoginActivity.class);
			}
			break;
		case R.id.growth_value_layout:// 跳转到成长值交易明细界面
			if (this.checkLogin()) {
				intent.setClass(getActivity(), WalletBillActivity.class);
				intent.putExtra("requestCode", 2);
			} else {
				intent.setClass(getActivity(), LoginActivity.class);
			}
			break;
		default:
			break;
		}
		startActivity(intent);
	}

	/** 检查用户是否已经登录 */
	public boolean checkLogin() {
		// Besides answering, this refreshes the loginInfo field, so code after a checkLogin call
		// sees the current stored record.
		loginInfo = (LoginInfo) mPreferenceUtils.readObject(Constant.ShareConstant.LOGIN_KEY);
		return loginInfo != null;
	}

	// 广播接收者，接收登录状态及账户变化广播后刷新界面
	private BroadcastReceiver mLoginChangeBroadCast = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// 获取广播指令
			String action = intent.getAction();
			// The record is reread here because after a logout the field is null and only
			// preferences hold the newly saved login.
			if ("com.wellanex.flow.userlogin".equals(action) || "com.wellanex.flow.userregister".equals(action)) {
				// 获取用户信息
				loginInfo = (LoginInfo) mPreferenceUtils.readObject(Constant.ShareConstant.LOGIN_KEY);
				// 刷新界面
				requestPersonalInfo(loginInfo.getUserId());
			} else if ("com.wellanex.flow.headupdate".equals(action)) {
				requestPersonalInfo(loginInfo.getUserId());
			} else if ("com.wellanex.flow.sign_success".equals(action)) {
				requestPersonalInfo(loginInfo.getUserId());
			} else if ("com.wellanex.flow.wallet_deposit_state".equals(action)) {
				// A missing extra defaults to 100, so only an explicit state of 0 triggers a
				// refresh; the pay-state branch below works the same way.
				int state = intent.getIntExtra("state", 100);
				if (state == 0) {
					requestPersonalInfo(loginInfo.getUserId());
				}
			} else if ("com.wellanex.flow.pay_device_or_card_state".equals(action)) {
				int payState = intent.getIntExtra("payState", 100);
				if (payState == 0) {
					requestPersonalInfo(loginInfo.getUserId());
				}
			} else if ("com.wellanex.flow.draw_pay_success".equals(action)) {
				requestPersonalInfo(loginInfo.getUserId());
			} else if ("com.wellanex.flow.prize_sale_success".equals(action)) {
				requestPersonalInfo(loginInfo.getUserId());
			} else if ("com.wellanex.flow.message_deleted".equals(action)) {
				requestPersonalInfo(loginInfo.getUserId());
			} else if ("com.wellanex.flow.bankcard_operate".equals(action)) {
				requestPersonalInfo(loginInfo.getUserId());
			} else if ("com.wellanex.flow.exitlogin".equals(action)) {// 退出登录
				// Logout is handled locally without a network call: stored data is wiped and the
				// empty header is drawn.
				recycleUserData();
			}
		}
	};

	/** 注册广播 */
	protected void registerBroadcast() {
		// A LocalBroadcastManager delivers only broadcasts sent inside this app process.
		mBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.wellanex.flow.userlogin");
		filter.addAction("com.wellanex.flow.userregister");
		filter.addAction("com.wellanex.flow.headupdate");
		filter.addAction("com.wellanex.flow.sign_success");
		filter.addAction("com.wellanex.flow.wallet_deposit_state");
		filter.addAction("com.wellanex.flow.pay_device_or_card_state");
		filter.addAction("com.wellanex.flow.draw_pay_success");
		filter.addAction("com.wellanex.flow.prize_sale_success");
		filter.addAction("com.wellanex.flow.message_deleted");
		filter.addAction("com.wellanex.flow.bankcard_operate");
		filter.addAction("com.wellanex.flow.exitlogin");
		mBroadcastManager.registerReceiver(mLoginChangeBroadCast, filter);
	}

	/**
	 * Clears the user flag and the three stored objects, nulls both fields, then calls
	 * updateLoginState, which reads the now-empty LOGIN_KEY and draws the logged-out header.
	 */
	private void recycleUserData() {
		Constant.ShareConstant.USER_FLAG = "";
		mPreferenceUtils.saveObject(Constant.ShareConstant.LOGIN_KEY, null);
		mPreferenceUtils.saveObject(Constant.ShareConstant.PERSONAL_KEY, null);
		mPreferenceUtils.saveObject(Constant.ShareConstant.ACCOUNT_KEY, null);
		loginInfo = null;
		mPersonalInfo = null;
		updateLoginState();
	}

	/** 根据登录状态更新界面 */
	private void updateLoginState() {
		// The UI is drawn from storage, not from method arguments, so callers must save
		// PERSONAL_KEY first, as requestPersonalInfo does before calling here.
		loginInfo = (LoginInfo) mPreferenceUtils.readObject(Constant.ShareConstant.LOGIN_KEY);
		mPersonalInfo = (PersonalInfo) mPreferenceUtils.readObject(Constant.ShareConstant.PERSONAL_KEY);
		if (loginInfo == null) {
			un_login_tv.setVisibility(View.VISIBLE);
			logined_layout.setVisibility(View.GONE);
			my_head_img.setImageResource(R.drawable.head_default);
			my_head_img.setBorderColor(getActivity().getResources().getColor(R.color.white_tint));
			my_head_img.setBorderWidth(UiUtils.dip2px(1));
			img_vip_head.setVisibility(View.GONE);
			img_vip_right.setVisibility(View.GONE);
			// Logged-out values are fixed placeholders, and the unread-message badge is reset to
			// 0.
			tv_xiaofei_balance.setText("0.0");
			tv_redpaket_balance.setText("0.0");
			tv_gold_count.setText("0");
			tv_growth_value.setText("0");
			adapter.setUnMsgCount(0);
			adapter.notifyDataSetChanged();
		} else {
			if (mPersonalInfo == null) {
				// When a login exists but no profile is stored, the views keep whatever they
				// showed before and only a toast appears.
				ToastUtil.showToast(getActivity(), "更新个人信息失败");
			} else {
				un_login_tv.setVisibility(View.GONE);
				logined_layout.setVisibility(View.VISIBLE);
				tv_userphone.setText("账  号: " + mPersonalInfo.getReturnInfo().get(0).getUserPhone());
				tv_username.setText("昵  称: " + mPersonalInfo.getReturnInfo().get(0).getUserName());
				BitmapManager.get().display(my_head_img, mPersonalInfo.getReturnInfo().get(0).getPortraitUrl());
				tv_xiaofei_balance.setText(mPersonalInfo.getReturnInfo().get(0).getWallet() + "");
				tv_redpaket_balance.setText(mPersonalInfo.getReturnInfo().get(0).getRedPacket() + "");
				tv_gold_count.setText(mPersonalInfo.getReturnInfo().get(0).getGold() + "");
				tv_growth_value.setText(mPersonalInfo.getReturnInfo().get(0).getIntegral() + "");
				// 是否为VIP用户
				if ("1".equals(mPersonalInfo.getReturnInfo().get(0).getAgent())) {
					my_head_img.setBorderColor(getActivity().getResources().getColor(R.color.vip_yellow));
					my_head_img.setBorderWidth(UiUtils.dip2px(2));
					img_vip_head.setVisibility(View.VISIBLE);
					img_vip_right.setVisibility(View.VISIBLE);
				} else {
					my_head_img.setBorderColor(getResources().getColor(R.color.white_tint));
					my_head_img.setBorderWidth(UiUtils.dip2px(1));
					img_vip_head.setVisibility(View.GONE);
					img_vip_right.setVisibility(View.GONE);
				}
				// Counts of zero or below all become 0, so a negative count never reaches the
				// adapter.
				if (mPersonalInfo.getReturnInfo().get(0).getUnMsgCount() > 0) {
					adapter.setUnMsgCount(mPersonalInfo.getReturnInfo().get(0).getUnMsgCount());
				} else {
					adapter.setUnMsgCount(0);
				}
				adapter.notifyDataSetChanged();
				// A "Y" flag asks the host to show its coupon window; the cast means this fragment
				// must be hosted by MainActivity.
				if ("Y".equals(mPersonalInfo.getReturnInfo().get(0).getLotteryFlag())) {
					MainActivity activity = (MainActivity) getActivity();
					activity.showCouponWindow();
				}
				// 保存用户信息
				loginInfo.setUserName(mPersonalInfo.getReturnInfo().get(0).getUserName());
				loginInfo.setCardId(mPersonalInfo.getReturnInfo().get(0).getCardId());
				loginInfo.setPortraitUrl(mPersonalInfo.getReturnInfo().get(0).getPortraitUrl());
				mPreferenceUtils.saveObject(Constant.ShareConstant.LOGIN_KEY, loginInfo);
			}
		}
	}

	/** 请求个人信息 */
	private void requestPersonalInfo(String userId) {
		// With no network the method returns before showing a dialog, so nothing on screen
		// changes.
		if (!isNetwork(getActivity()))
			return;
		showProgressDialog("正在加载数据...");
		// The token is read from the loginInfo field, so that field must hold a record when this
		// is called.
		OkHttpUtils.post().url("https://api.example/service/appNewUser/getSingleUser").addParams("userId", userId).addParams("token", loginInfo.getToken())
				.build().execute(new StringCallback() {

					@Override
					public void onError(Call call, Exception e, int id) {
						// The reply can arrive after the fragment is detached; returning early
						// avoids UI work with no activity.
						if (getActivity() == null) {
							return;
						}
						OLog.d(TAG, "onError:" + e.getMessage());
						cancelProgressDialog();
						ToastUtil.showToast(getActivity(), "加载数据失败");
					}

					@Override
					public void onResponse(String response, int id) {
						if (getActivity() == null) {
							return;
						}
						OLog.d(TAG, "onResponse:" + response);
						cancelProgressDialog();
						/* 解析数据 */
						try {
							PersonalInfo personalInfo = JSON.parseObject(response, PersonalInfo.class);
							if (personalInfo == null) {
								ToastUtil.showToast(getActivity(), "加载数据失败");
							} else {
								// The profile is stored before its code is checked, so a reply
								// with any code replaces PERSONAL_KEY. Only code 100 redraws the
								// header, for example; any other code just shows the server's msg.
								mPreferenceUtils.saveObject(Constant.ShareConstant.PERSONAL_KEY, personalInfo);
								if (personalInfo.getCode() == 100) {
									// 刷新界面
									updateLoginState();
								} else {
									ToastUtil.showToast(getActivity(), personalInfo.getMsg());
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
							ToastUtil.showToast(getActivity(), "解析数据错误");
						}
					}
				});

	}

	/**
	 * Handles grid taps by position. Positions follow initMeunData, and every branch except help
	 * center sends guests to LoginActivity.
	 */
	class MyGridViewItemListener implements MineMenuItemAdapter.OnMenuItemClickListener {

		@Override
		public void onClick(View view, int position) {
			if (position == 0) {// 抽奖记录
				if (checkLogin()) {
					intent.setClass(getActivity(), LuckDrawActivity.class);
					intent.putExtra("requestType", LuckDrawActivity.LUCK_DRAW_CODE);
				} else {
					intent.setClass(getActivity(), LoginActivity.class);
				}
			} else if (position == 1) {// 中奖记录
				if (checkLogin()) {
					intent.setClass(getActivity(), LuckDrawActivity.class);
					intent.putExtra("requestType", LuckDrawActivity.WING_DRAW_CODE);
				} else {
					intent.setClass(getActivity(), LoginActivity.class);
				}
				// loginInfo was just refreshed by checkLogin, so guests are recorded with user id
				// "0".
				SubmitService.startSubmitService("我的-中奖记录", loginInfo == null ? "0" : loginInfo.getUserId());
			} else if (position == 2) {// 小飞充值
				if (checkLogin()) {
					intent.setClass(getActivity(), DepositActivity.class);
					intent.putExtra("requestCode", 0);
				} else {
					intent.setClass(getActivity(), LoginActivity.class);
				}
				SubmitService.startSubmitService("我的-小飞充值", loginInfo == null ? "0" : loginInfo.getUserId());
			} else if (position == 3) {// 现金红包
				if (checkLogin()) {
					intent.setClass(getActivity(), RedPacketActivity.class);
					intent.putExtra("requestCode", 1);
				} else {
					intent.setClass(getActivity(), LoginActivity.class);
				}
			} else if (position == 4) {// 邀请有礼
				if (checkLogin()) {
					intent.setClass(getActivity(), WebViewActivity.class);
				} else {
					intent.setClass(getActivity(), LoginActivity.class);
				}
			} else if (position == 5) {// 我的消息
				if (checkLogin()) {
					intent.setClass(getActivity(), MessageActivity.class);
					intent.putExtra("loginInfo", loginInfo);
				} else {
					intent.setClass(getActivity(), LoginActivity.class);
				}
			} else if (position == 6) {// 飞卡流量
				if (checkLogin()) {
					intent.setClass(getActivity(), MineFlowActivity.class);
				} else {
					intent.setClass(getActivity(), LoginActivity.class);
				}
			} else if (position == 7) {// 我的资料
				if (checkLogin()) {
					intent.setClass(getActivity(), InfoPerfectActivity.class);
				} else {
					intent.setClass(getActivity(), LoginActivity.class);
				}
			} else if (position == 8) {// 我的订单
				if (checkLogin()) {
					intent.setClass(getActivity(), DeviceOrderActivity.class);
				} else {
					intent.setClass(getActivity(), LoginActivity.class);
				}
			} else if (position == 9) {// 帮助中心
				// Help center is the one menu entry that opens without a login check.
				intent.setClass(getActivity(), HelpCenterActivity.class);
				SubmitService.startSubmitService("我的-帮助中心", loginInfo == null ? "0" : loginInfo.getUserId());
			} else if (position == 10) {// 我要流量卡
				if (checkLogin()) {
					intent.setClass(getActivity(), WantFlowcardActivity.class);
				} else {
					intent.setClass(getActivity(), LoginActivity.class);
				}
			} else if (position == 11) {// 签到
				if (checkLogin()) {
					intent.setClass(getActivity(), SignActivity.class);
				} else {
					intent.setClass(getActivity(), LoginActivity.class);
				}
			}
			// Shares the fragment's Intent, so the class set above decides the screen; a position
			// outside 0 to 11 launches whatever target the Intent already holds.
			startActivity(intent);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in initData so the manager holds no reference to this
		// fragment after destruction.
		mBroadcastManager.unregisterReceiver(mLoginChangeBroadCast);
	}

}
