/*
 * Daily sign-in screen. It reads the stored login, reports a page event through SubmitService,
 * then fetches the user's signed dates to mark them on the calendar. The sign button is enabled
 * only if today's yyyyMMdd string is missing from those dates. Tapping the button posts a sign
 * request; a reply code of 100 or 101 broadcasts a sign-success action, shows a popup, disables
 * the button and adds today to the calendar. Requests are skipped without a login or a network
 * connection. mHandler schedules the popup's auto-dismiss and is cleared in onDestroy.
 */
package com.wellanex.howard.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;
import com.wellanex.howard.R;
import com.wellanex.howard.base.BaseActivity;
import com.wellanex.howard.base.Constant;
import com.wellanex.howard.bean.LoginInfo;
import com.wellanex.howard.bean.SignInfo;
import com.wellanex.howard.service.SubmitService;
import com.wellanex.howard.utils.ClickUtils;
import com.wellanex.howard.utils.DensityUtils;
import com.wellanex.howard.utils.OLog;
import com.wellanex.howard.utils.PreferenceUtils;
import com.wellanex.howard.utils.ToastUtil;
import com.wellanex.howard.view.Calendar.CalendarView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 签到
 */

public class SignActivity extends BaseActivity {
	private static final String TAG = SignActivity.class.getSimpleName();
	/**
	 * Signed dates as strings. refreshData replaces the list, and a successful sign appends today
	 * to it.
	 */
	private List<String> mDatas = new ArrayList<>();
	private CalendarView mCalendarView;
	private ImageView image_back;
	private TextView center_title_tv;
	private ImageView sign_image;
	private TextView date_tv;
	/**
	 * Computed once in initData as yyyyMMdd. The contains check in refreshData matches only if the
	 * server's dates turn into strings of the same form.
	 */
	private String currentDate;
	/**
	 * The request code picks which parsing branch runs in requestData's response handler.
	 */
	public static final int FIND_SIGN_CODE = 101;
	public static final int ADD_SIGN_CODE = 102;
	private LoginInfo loginInfo;
	private PreferenceUtils mPreferenceUtils;
	/**
	 * Created during construction, so it posts to the activity's main thread.
	 */
	private Handler mHandler = new Handler();

	@Override
	public void setRootView() {
		setContentView(R.layout.mine_main_sign_activity);
	}

	@Override
	public void initData() {
		currentDate = getCurrentDate();
		mPreferenceUtils = new PreferenceUtils(this);
		loginInfo = (LoginInfo) mPreferenceUtils.readObject(Constant.ShareConstant.LOGIN_KEY);
		// "0" stands in for the user id when no login is stored.
		SubmitService.startSubmitService("签到页",loginInfo == null ? "0" : loginInfo.getUserId());
	}

	@Override
	public void initWidget() {
		super.initWidget();
		initView();
		// initView runs first, so the views exist by the time the response handler changes them.
		requestData("https://www.app-host.example/app/appAccount/findUserSignin",FIND_SIGN_CODE);
	}

	private void initView() {
		mCalendarView = (CalendarView) findViewById(R.id.calendarView);
		image_back = (ImageView) findViewById(R.id.image_back);
		center_title_tv = (TextView) findViewById(R.id.center_title_tv);
		sign_image = (ImageView) findViewById(R.id.sign_image);
		date_tv = (TextView) findViewById(R.id.date_tv);
		image_back.setOnClickListener(this);
		sign_image.setOnClickListener(this);
		mCalendarView.setClickable(false);
		mCalendarView.setOnClickDate(new CalendarView.OnClickListener() {
			@Override
			public void onClickDateListener(int year, int month, int day) {
				ToastUtil.showToast(getApplication(), year + "年" + month + "月" + day + "天");
				List<String> dates = mCalendarView.getSelectedDates();
				for (String date : dates) {
					OLog.e("test", "date: " + date);
				}
			}
		});

		center_title_tv.setText("签到");
		// Splits a value like Y-M-D on "-" and shows the first two parts as "Y年M月".
		String[] strs = mCalendarView.getDate().split("-");
		date_tv.setText(strs[0] + "年" + strs[1] + "月");
		// The button starts in the signed, disabled state until refreshData decides otherwise. If
		// the request is skipped, for lack of login or network, it stays disabled.
		sign_image.setImageResource(R.drawable.sign_over2x);
		sign_image.setClickable(false);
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
			case R.id.sign_image:
				// A second tap within 2000 ms of the last one is ignored, so only one sign request
				// goes out.
				if (ClickUtils.isFastDoubleClick(R.id.sign_image, 2000)) {    //防止快速点击
					return;
				}
				requestData("https://www.app-host.example/app/appAccount/addCheckUserSignin", ADD_SIGN_CODE);
				SubmitService.startSubmitService("每天签到",loginInfo == null ? "0" : loginInfo.getUserId());
				break;
			default:
				break;
		}

	}

	private void showSignedPopupWindow(int stateCode, String content) {
		int screenWidth = DensityUtils.getScreenW(this);
		// The card is 90% of the screen width, with its height kept at 511/595 of that width. For
		// example, a 1080 px screen gives 972 wide and (int) 834.77 = 834 high.
		int layoutWidth = screenWidth * 9 / 10;
		int layoutHeight = (int) (layoutWidth * 511.0f / 595.0f);

		View popView = LayoutInflater.from(this).inflate(R.layout.singed_success_window, null);
		// The popup fills the whole window and is focusable, so it takes input while it is shown.
		final PopupWindow popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
		popupWindow.setTouchable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.update();
		// A non-null background lets outside touches dismiss the popup on older platform versions.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());        //背景透明

		RelativeLayout parent_layout = (RelativeLayout) popView.findViewById(R.id.parent_layout);
		LinearLayout sign_normal_layout = (LinearLayout) popView.findViewById(R.id.sign_normal_layout);
		LinearLayout sign_coupon_layout = (LinearLayout) popView.findViewById(R.id.sign_coupon_layout);
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) parent_layout.getLayoutParams();
		layoutParams.width = layoutWidth;
		layoutParams.height = layoutHeight;
		parent_layout.setLayoutParams(layoutParams);

		// Code 100 shows the plain layout with the growth value. Code 101 shows the coupon layout,
		// whose close and use buttons are the only in-popup ways to dismiss it. Any other code
		// leaves both layouts as inflated.
		if (stateCode == 100) {
			sign_normal_layout.setVisibility(View.VISIBLE);
			sign_coupon_layout.setVisibility(View.GONE);
			TextView jifen_tv = (TextView) popView.findViewById(R.id.jifen_tv);
			jifen_tv.setText("+" + content + "成长值");
			parent_layout.setBackgroundResource(R.drawable.signed_success2x);
		} else if (stateCode == 101) {
			sign_normal_layout.setVisibility(View.GONE);
			sign_coupon_layout.setVisibility(View.VISIBLE);
			TextView tv_content = (TextView) popView.findViewById(R.id.tv_content);
			ImageView img_close = (ImageView) popView.findViewById(R.id.img_close);
			ImageView img_now_use = (ImageView) popView.findViewById(R.id.img_now_use);
			tv_content.setText(content);
			img_close.setImageResource(R.drawable.sign_img_close2x);
			img_close.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					popupWindow.dismiss();
				}
			});
			img_now_use.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(SignActivity.this, DepositActivity.class);
					// Opens DepositActivity with a "requestCode" extra of 0.
					intent.putExtra("requestCode", 0);
					startActivity(intent);
					popupWindow.dismiss();
				}
			});
			parent_layout.setBackgroundResource(R.drawable.signed_success_coupon2x);
		}
		// Dims the activity to half opacity. Every dismiss path, whether the button, outside touch
		// or timer, goes through the listener that restores it to 1.
		final WindowManager.LayoutParams params = getWindow().getAttributes();
		params.alpha = 0.5f;
		getWindow().setAttributes(params);
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				WindowManager.LayoutParams params = getWindow().getAttributes();
				params.alpha = 1f;
				getWindow().setAttributes(params);
			}
		});
		popupWindow.setAnimationStyle(R.style.SignPopupAnimation);
		popupWindow.showAtLocation(parent_layout, Gravity.CENTER, 0, 0);
		popupWindow.update();
		// Only the plain success popup closes itself after 3000 ms; the coupon popup waits for the
		// user.
		if (stateCode == 100) {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				popupWindow.dismiss();
			}
		}, 3000);//3秒
		}
		// Marks today locally so the calendar and button show the signed state without another
		// fetch.
		sign_image.setImageResource(R.drawable.sign_over2x);
		sign_image.setClickable(false);
		mDatas.add(currentDate);
		mCalendarView.setOptionalDate(mDatas);
	}

	private void requestData(String url,final int requestCode) {
		// Without a login or network the method returns silently, with no dialog, request or
		// toast.
		if (loginInfo != null && isNetwork(this)) {
			showProgressDialog("正在加载数据...");
		}else{
			return;
		}
		String userId = loginInfo.getUserId();
		OkHttpUtils
				.post()
				.url(url)
				.addParams("userId",userId)
				.addParams("Device", "android")
				.addParams("token", loginInfo.getToken())
				.build()
				.execute(new StringCallback() {
					@Override
					public void onError(Call call, Exception e, int id) {
						OLog.d(TAG, "onError:" + e.getMessage());
						cancelProgressDialog();
						ToastUtil.showToast(SignActivity.this, "加载数据失败");
					}

					@Override
					public void onResponse(String response, int id) {
						OLog.d(TAG, "onResponse:" + response);
						cancelProgressDialog();
						try {
							// The find reply is parsed with fastjson into SignInfo, and the add
							// reply with org.json. The multi-catch covers parse errors from both
							// libraries.
							if (requestCode == FIND_SIGN_CODE) {
								SignInfo signInfo = JSON.parseObject(response, SignInfo.class);
								if (signInfo == null) {
									ToastUtil.showToast(SignActivity.this, "加载数据失败");
								} else {
									refreshData(signInfo);
								}
							} else if (requestCode == ADD_SIGN_CODE) {
								JSONObject jsonObject = new JSONObject(response);
								// optInt gives 0 and optString gives "" when the key is missing,
								// so a reply without a code falls through to the toast branch.
								int responseCode = jsonObject.optInt("code");
								String msg = jsonObject.optString("msg");
								String integral = jsonObject.optString("integral");
								if (responseCode == 100) {      //签到成功
									refreshSignState(responseCode, integral);
								} else if(responseCode == 101){ //签到成功：优惠券
									refreshSignState(responseCode, msg);
								} else {
									ToastUtil.showToast(SignActivity.this, msg);
								}
							}
						} catch (JSONException | com.alibaba.fastjson.JSONException e) {
							e.printStackTrace();
							ToastUtil.showToast(SignActivity.this, "解析数据错误");
						}
					}
				});
	}

	private void refreshData(SignInfo signInfo) {
		// A null or empty list enables the button and leaves mDatas and the calendar unchanged.
		if (signInfo.getReturnInfo() != null && signInfo.getReturnInfo().size() > 0) {
			mDatas.clear();
			for (int i = 0; i < signInfo.getReturnInfo().size(); i++) {
				// Appending "" turns each returned entry into its string form for comparison with
				// currentDate.
				mDatas.add(signInfo.getReturnInfo().get(i) + "");
			}
			if (mDatas.contains(currentDate)) {
				sign_image.setImageResource(R.drawable.sign_over2x);
				sign_image.setClickable(false);
			} else {
				sign_image.setImageResource(R.drawable.sign_image2x);
				sign_image.setClickable(true);
			}
			mCalendarView.setOptionalDate(mDatas);
		} else {
			sign_image.setImageResource(R.drawable.sign_image2x);
			sign_image.setClickable(true);
		}
	}

	public void refreshSignState(int stateCode, String content) {
		Intent intent = new Intent();
		// LocalBroadcastManager delivers this action only to receivers registered in the same
		// process.
		intent.setAction("com.wellanex.flow.sign_success");
		LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
		showSignedPopupWindow(stateCode, content);
	}

	public String getCurrentDate() {
		// Formats the current time in the device's default time zone, giving for example an
		// eight-digit yyyyMMdd string. If formatting throws, "" is returned.
		Date date = new Date(System.currentTimeMillis());
		String str = "";
		SimpleDateFormat simpleFormat = null;
		try {
			simpleFormat = new SimpleDateFormat("yyyyMMdd");
			str = simpleFormat.format(date);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return str;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the pending auto-dismiss so it cannot run against a popup after the activity is
		// gone.
		mHandler.removeCallbacksAndMessages(null);
	}
}
