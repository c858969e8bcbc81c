/*
 * Confirms a draw order for one commodity passed in the launching intent's extras, with the saved
 * login info read from preferences. initData loads both, and initView fills the screen and
 * computes the upper limit for the count. A text watcher and the minus and plus buttons keep
 * addCount and the points label in step. The confirm button posts an order with addCount; the
 * reply's status picks either a toast or a popup. The popup dims the window, and when it is
 * dismissed it restores the window and may close the activity after a delay posted on the shared
 * handler.
 */
package com.wellanex.howard.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;
import com.wellanex.howard.R;
import com.wellanex.howard.base.BaseActivity;
import com.wellanex.howard.base.Constant;
import com.wellanex.howard.bean.AddressInfo;
import com.wellanex.howard.bean.DrawDetailInfo;
import com.wellanex.howard.bean.LoginInfo;
import com.wellanex.howard.bitmap.BitmapManager;
import com.wellanex.howard.service.SubmitService;
import com.wellanex.howard.utils.DensityUtils;
import com.wellanex.howard.utils.OLog;
import com.wellanex.howard.utils.PreferenceUtils;
import com.wellanex.howard.utils.ToastUtil;

import okhttp3.Call;

import org.json.JSONObject;

public class RightNowDrawActivity extends BaseActivity{

	/**
	 * Commodity deserialized from the "data" extra; its activity supplies the id, target state and
	 * remaining count used below.
	 */
	private DrawDetailInfo.DataBean.CommodityBean commodityBean;

	private ImageView image_back,img_commodity,img_reduce, img_add;
	private TextView center_title_tv,tv_commodity_name,tv_show_name,tv_total_count,tv_pay_jifen,tv_sure_draw,tv_address;
	private EditText et_add_count;
	private LinearLayout add_address_layout;
	/**
	 * Number of entries to buy; starts at 1, is sent as vo.buyNumber and is shown as the points
	 * cost (one point per entry).
	 */
	private int addCount=1;
	/**
	 * Remaining entries, captured once in initView; checkData blocks ordering when it is zero or
	 * less.
	 */
	private int remain=0;
	/**
	 * Upper limit the text watcher enforces on addCount.
	 */
	private int maxCount;
	private PreferenceUtils mPreferenceUtils;
	private PopupWindow remindPopupWindow;
	private LoginInfo loginInfo;
	/**
	 * Bound to the main looper so the delayed finish runs on the UI thread; onDestroy clears it.
	 */
	private Handler handler=new Handler(Looper.getMainLooper());
	private AddressInfo addressInfo;
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops a pending delayed finish so it cannot run after the activity is destroyed.
		handler.removeCallbacksAndMessages(null);
		cancelProgressDialog();
	}

	@Override
	public void setRootView() {
		setContentView(R.layout.right_now_draw_activity);
	}

	@Override
	public String getPageTitle() {
		return null;
	}

	@Override
	public void initData() {
		super.initData();
		Bundle bundle=getIntent().getExtras();
		mPreferenceUtils=new PreferenceUtils(this);
		loginInfo= (LoginInfo) mPreferenceUtils.readObject(Constant.ShareConstant.LOGIN_KEY);
		// Assumes the extras carry a "data" entry; initView dereferences commodityBean without a
		// check.
		commodityBean= (DrawDetailInfo.DataBean.CommodityBean) bundle.getSerializable("data");
	}

	@Override
	public void initWidget() {
		initView();
	}

	private void initView() {
		image_back = (ImageView) findViewById(R.id.image_back);
		center_title_tv = (TextView) findViewById(R.id.center_title_tv);
		img_commodity = (ImageView) findViewById(R.id.img_commodity);
		tv_commodity_name = (TextView) findViewById(R.id.tv_commodity_name);
		tv_show_name = (TextView) findViewById(R.id.tv_show_name);
		tv_total_count = (TextView) findViewById(R.id.tv_total_count);
		img_reduce = (ImageView) findViewById(R.id.img_reduce);
		img_add = (ImageView) findViewById(R.id.img_add);
		et_add_count = (EditText) findViewById(R.id.et_add_count);
		add_address_layout = (LinearLayout) findViewById(R.id.add_address_layout);
		tv_address = (TextView) findViewById(R.id.tv_address);
		tv_pay_jifen = (TextView) findViewById(R.id.tv_pay_jifen);
		tv_sure_draw = (TextView) findViewById(R.id.tv_sure_draw);

		image_back.setOnClickListener(this);
		img_reduce.setOnClickListener(this);
		img_add.setOnClickListener(this);
		add_address_layout.setOnClickListener(this);
		tv_sure_draw.setOnClickListener(this);

		center_title_tv.setText("确认抽奖");
		BitmapManager.get().display(img_commodity, commodityBean.getUrlPrefix() + commodityBean.getIntroduceImg1());
		tv_commodity_name.setText(commodityBean.getActivity().getCommodityName());
		tv_show_name.setText("期号:" + commodityBean.getActivity().getShowName());
		// The assignment inside the string concatenation stores the remaining count in remain
		// while it is displayed.
		tv_total_count.setText("总需"+commodityBean.getActivity().getMaxJoinPeople()+"人次/剩余"+(remain= commodityBean.getActivity().getRemaineWishingNo())+"人次");
		// Caps the limit at 5000, e.g. remain 8000 gives 5000 and remain 120 gives 120.
		maxCount=(remain<=5000?remain:5000);
		// A remaining count of zero or less would make the limit unusable, so it falls back to
		// addCount (1), e.g. remain 0 gives maxCount 1.
		maxCount=(maxCount<=0?addCount:maxCount);
		et_add_count.setText(addCount + "");
		et_add_count.setSelection(et_add_count.getText().toString().length());
		et_add_count.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Clearing the field sets addCount to 1 but leaves the field empty, so the label
				// reads 1 while the box is blank.
				if (TextUtils.isEmpty(s)) {
					addCount = 1;
				}else if(s.toString().startsWith("0")){
					addCount = 1;
					et_add_count.setText(addCount + "");
					et_add_count.setSelection(et_add_count.getText().toString().length());
				} else if(Integer.parseInt(s.toString())>maxCount){
					addCount=maxCount;
					et_add_count.setText(addCount + "");
					et_add_count.setSelection(et_add_count.getText().toString().length());
				} else {
					addCount=Integer.parseInt(s.toString());
				}
				tv_pay_jifen.setText(addCount + "积分");
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	@Override
	public void widgetClick(View v) {
		switch (v.getId()){
			case R.id.image_back:
				finish();
				break;
			// Decrement stops at 1; setText also triggers the text watcher, which recomputes
			// addCount from the new text.
			case R.id.img_reduce:
				if (addCount>1){
					addCount--;
					et_add_count.setText(addCount + "");
					et_add_count.setSelection(et_add_count.getText().toString().length());
					tv_pay_jifen.setText(addCount + "积分");
				}
				break;
			// No limit is checked here, but setText fires the text watcher, which pulls addCount
			// back to maxCount when the increment exceeds it, and the label below then shows the
			// clamped value.
			case R.id.img_add:
				addCount++;
				et_add_count.setText(addCount + "");
				et_add_count.setSelection(et_add_count.getText().toString().length());
				tv_pay_jifen.setText(addCount + "积分");
				break;
			case R.id.add_address_layout:
				// Request code 0 is what onActivityResult matches; the "isBuy" extra is passed to
				// the address screen.
				Intent intent=new Intent(this,AddressManageActivity.class);
				intent.putExtra("isBuy",true);
				startActivityForResult(intent,0);
				break;
			case R.id.tv_sure_draw:
				checkData();
				break;
		}
	}

	private void checkData() {
		// Uses the remaining count from the intent, not a fresh value from the server.
		if (remain<=0){
			ToastUtil.showToast(this,"本期活动参与人次已满哦~");
		}else {
		    requestServer();
		    // Records the button press with the user id, or "0" when no login is stored.
		    SubmitService.startSubmitService("确认抽奖按钮",loginInfo==null?"0":loginInfo.getUserId());
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A returned address replaces the previous one and its detailed text is displayed.
		if (requestCode==0&&resultCode==RESULT_OK){
			addressInfo = (AddressInfo) data.getSerializableExtra("AddressInfo");
			tv_address.setText(addressInfo.getDetailsAddress());
		}

		// The cancel toast appears only if no address has been chosen earlier in this activity.
		if (requestCode==0&&resultCode==RESULT_CANCELED&&addressInfo==null) {
			ToastUtil.showToast(this, "添加地址取消了哦");
		}
	}

	private void requestServer() {
		// Without a network nothing is sent and no message is shown.
		if (isNetwork(this)){
			showProgressDialog("正在支付中...");
		OkHttpUtils
				.post()
				.url("https://www.draw-service.example/hydbWS/json/hydb/orders_createOrder.ws")
				.addParams("user", loginInfo.getUserPhone())
				.addParams("token",  loginInfo.getToken())
				.addParams("vo.userId",  loginInfo.getHydbUserId())
				.addParams("vo.phone", loginInfo.getUserPhone())
				.addParams("vo.activityId",  ""+commodityBean.getActivity().getId())
				.addParams("channel",  "ppinfo_wap")
				.addParams("vo.user.openid",  "android")
				.addParams("vo.targetState", commodityBean.getActivity().getTargetState()+"")
				.addParams("vo.buyNumber",  addCount+"")
				.build()
				.execute(new StringCallback() {
					@Override
					public void onError(Call call, Exception e, int id) {
						OLog.d(RightNowDrawActivity.class.getSimpleName(),"onError:"+e.getMessage());
						// The progress dialog is dismissed in both the error and response paths
						// before anything else is shown.
						cancelProgressDialog();
						ToastUtil.showToast(RightNowDrawActivity.this,"加载数据失败");
					}

					@Override
					public void onResponse(String response, int id) {
						OLog.d(RightNowDrawActivity.class.getSimpleName(),"onResponse:"+response);
						cancelProgressDialog();
						try {
							JSONObject jsonObject = new JSONObject(response);
							int status = jsonObject.optInt("status");
							String msg = jsonObject.optString("data");
							// Status 0 and 104 broadcast success and show the popup; 102 shows the
							// popup without broadcasting; 97 and 99 show fixed messages; 100 and
							// 103 show the server's "data" text; other statuses show nothing.
							if (status == 0) {
								sendStates(0);
							} else if (status == 104) {
								sendStates(104);
							} else if (status == 97) {
								ToastUtil.showToast(RightNowDrawActivity.this, "参数异常");
							} else if (status == 99) {
								ToastUtil.showToast(RightNowDrawActivity.this, "暂无数据");
							} else if (status == 100) {
								ToastUtil.showToast(RightNowDrawActivity.this, msg);
							} else if (status == 102) {
								jifenNoEnough(102);
							} else if (status == 103) {
								ToastUtil.showToast(RightNowDrawActivity.this, msg);
							}
						} catch (Exception e) {
							e.printStackTrace();
							ToastUtil.showToast(RightNowDrawActivity.this, "解析失败");
						}
					}
				});
		}
	}

	private void sendStates(int requestCode) {
		Intent intentState = new Intent();
		// Local broadcast, so only receivers registered in this app for this action see it, before
		// the popup for the given code opens.
		intentState.setAction("com.wellanex.flow.draw_pay_success");
		LocalBroadcastManager.getInstance(this).sendBroadcast(intentState);
		jifenNoEnough(requestCode);
	}

	/**
	 * Shared popup for status 0 (success, continue), 104 and 102 (both offer getting points); the
	 * code chooses the artwork, the button action and what happens on dismiss.
	 */
	private void jifenNoEnough(final int requestCode) {
		int screenWidth= DensityUtils.getScreenW(this);
		int layoutWidth=screenWidth*9/10;
		// Content is 90% of screen width with a 595:511 aspect, e.g. a 1080 px screen gives 972 by
		// 834 px.
		int layoutHeight=(int) (layoutWidth*511.0f/595.0f);
		View popView= LayoutInflater.from(this).inflate(R.layout.jifen_not_enough_window,null);
		remindPopupWindow=new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,true);
		remindPopupWindow.setTouchable(true);
		remindPopupWindow.setOutsideTouchable(true);
		remindPopupWindow.update();
		remindPopupWindow.setBackgroundDrawable(new BitmapDrawable());

		RelativeLayout parent_layout= (RelativeLayout) popView.findViewById(R.id.parent_layout);
		ImageView img_get_jifen=(ImageView) popView.findViewById(R.id.img_get_jifen);
		ImageView img_close=(ImageView) popView.findViewById(R.id.img_close);
		TextView tv_get_jifen=(TextView) popView.findViewById(R.id.tv_get_jifen);
		RelativeLayout.LayoutParams layoutParams= (RelativeLayout.LayoutParams) parent_layout.getLayoutParams();
		layoutParams.width=layoutWidth;
		layoutParams.height=layoutHeight;
		parent_layout.setLayoutParams(layoutParams);

		if (requestCode==0){
			parent_layout.setBackgroundResource(R.drawable.draw_success_continu);
			img_get_jifen.setImageResource(R.drawable.jifen_continue);
			tv_get_jifen.setText("继续");
		}else if (requestCode==104){
			parent_layout.setBackgroundResource(R.drawable.draw_success_get);
			img_get_jifen.setImageResource(R.drawable.jifen_get);
			tv_get_jifen.setText("获取积分");
		}else if (requestCode==102){
			parent_layout.setBackgroundResource(R.drawable.draw_failed_get);
			img_get_jifen.setImageResource(R.drawable.jifen_get);
			tv_get_jifen.setText("获取积分");
		}

		img_get_jifen.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// For 104 and 102, opens the deposit screen and dismisses; the dismiss listener
				// below then also records a close event.
				if (requestCode==104||requestCode==102) {
					SubmitService.startSubmitService("积分不足-获取积分",loginInfo==null?"0":loginInfo.getUserId());
					Intent intent = new Intent(RightNowDrawActivity.this, DepositActivity.class);
					intent.putExtra("requestCode", 0);
					startActivity(intent);
					remindPopupWindow.dismiss();
				}else if(requestCode==0){
					remindPopupWindow.dismiss();
				}
			}
		});
		img_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				remindPopupWindow.dismiss();
			}
		});
		WindowManager.LayoutParams params = getWindow().getAttributes();
		// Dims the whole activity window behind the popup; the dismiss listener restores full
		// opacity.
		params.alpha = 0.5f;
		getWindow().setAttributes(params);
		remindPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				WindowManager.LayoutParams params = getWindow().getAttributes();
				params.alpha = 1f;
				getWindow().setAttributes(params);
				// After success (0 or 104) the activity finishes 490 ms after dismissal; for 102
				// it stays open so the user can retry.
				if (requestCode==0||requestCode==104)
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						finish();
					}
				},490);
				// Fires on every dismissal of a 104 or 102 popup, including after the get-points
				// button.
				if (requestCode==104||requestCode==102){
					SubmitService.startSubmitService("积分不足-关闭",loginInfo==null?"0":loginInfo.getUserId());
				}
			}
		});
		remindPopupWindow.setAnimationStyle(R.style.SignPopupAnimation);
		remindPopupWindow.showAtLocation(parent_layout, Gravity.CENTER, 0, 0);
	}
}
