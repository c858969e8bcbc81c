/*
 * Shows one message passed in the intent as "messageInfo", titled by its type. If the message is
 * unread ("N") and a login exists, it posts an update to the server; the delete button posts a
 * delete. When the server answers code "100", either action broadcasts the same local action, and
 * only a delete also closes the screen.
 */
package com.wellanex.howard.activity;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;
import com.wellanex.howard.R;
import com.wellanex.howard.base.BaseActivity;
import com.wellanex.howard.base.Constant;
import com.wellanex.howard.bean.LoginInfo;
import com.wellanex.howard.bean.MessageInfo;
import com.wellanex.howard.utils.OLog;
import com.wellanex.howard.utils.PreferenceUtils;
import com.wellanex.howard.utils.ToastUtil;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 系统消息详情页
 */

public class SystemMsgDetailActivity extends BaseActivity {
	private TextView center_title_tv;
	private ImageView image_back;
	private TextView right_title_tv;
	private TextView tv_date;
	private TextView tv_content;
	/**
	 * Created in initData and reused as the broadcast intent in refreshData.
	 */
	private Intent intent;
	private MessageInfo messageInfo;
	private LoginInfo loginInfo;
	private PreferenceUtils preferenceUtils;
	/**
	 * These two codes tell refreshData whether to close the screen after the broadcast.
	 */
	private static final int DELETE_MESSAGE_CODE = 0;
	private static final int UPDATE_MESSAGE_CODE = 1;

	@Override
	public void setRootView() {
		setContentView(R.layout.mine_system_message_detail_activity);
	}

	@Override
	public void initData() {
		intent = new Intent();
		messageInfo = (MessageInfo) getIntent().getSerializableExtra("messageInfo");
		preferenceUtils = new PreferenceUtils(this);
		loginInfo = (LoginInfo) preferenceUtils.readObject(Constant.ShareConstant.LOGIN_KEY);
	}

	@Override
	public void initWidget() {
		super.initWidget();
		initView();
	}

	private void initView() {
		image_back = (ImageView) findViewById(R.id.image_back);
		center_title_tv = (TextView) findViewById(R.id.center_title_tv);
		right_title_tv = (TextView) findViewById(R.id.right_title_tv);
		tv_date = (TextView) findViewById(R.id.tv_date);
		tv_content = (TextView) findViewById(R.id.tv_content);
		image_back.setOnClickListener(this);
		right_title_tv.setOnClickListener(this);
		right_title_tv.setText("删除");
		right_title_tv.setVisibility(View.VISIBLE);
		// getMsgType is called on directly, so the extra must be present with a non-null type.
		// Type "5" gets the referrer title and everything else the system title.
		if(messageInfo.getMsgType().equals("5")){
			center_title_tv.setText("推荐人消息");
		}else{
			center_title_tv.setText("系统消息");
		}
		tv_date.setText(messageInfo.getCreateDate());
		tv_content.setText(messageInfo.getMsgText());
		// The update is sent only for messages flagged "N" while logged in; it runs once per
		// screen creation.
		if(messageInfo.getMsgFlag().equals("N") && loginInfo != null){
			requestServer("https://www.app-host.example/app/appAccount/updateUserMsg",UPDATE_MESSAGE_CODE);
		}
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
			case R.id.right_title_tv:
				// The guard is needed because requestServer reads loginInfo's fields without a
				// null check.
				if(loginInfo != null){
					requestServer("https://www.app-host.example/app/appAccount/deleteUserMsg",DELETE_MESSAGE_CODE);
				}else{
					ToastUtil.showToast(SystemMsgDetailActivity.this, "登录信息异常，请退出当前页面重试");
				}
				break;
			default:
				break;
		}
	}

	private void requestServer(String url,final int requestCode) {
		// There is no progress dialog or network check here, and a failure is only logged, so the
		// user sees nothing on error.
		OkHttpUtils
				.post()
				.url(url)
				.addParams("userId",loginInfo.getUserId())
				.addParams("msgId",messageInfo.getMsgId())
				.addParams("token", loginInfo.getToken())
				.build()
				.execute(new StringCallback() {
					@Override
					public void onError(Call call, Exception e, int id) {
						OLog.d(SystemMsgDetailActivity.class.getSimpleName(), "onError:" + e.getMessage());
					}

					@Override
					public void onResponse(String response, int id) {
						OLog.d(SystemMsgDetailActivity.class.getSimpleName(), "onResponse:" + response);
						try {
							JSONObject jsonObject = new JSONObject(response);
							String responseCode = jsonObject.optString("code");
							String msg = jsonObject.optString("msg");
							// The code is compared as the string "100". Any other value shows the
							// server's msg, which is "" if missing.
							if("100".equals(responseCode)){
								refreshData(requestCode);
							}else{
								ToastUtil.showToast(SystemMsgDetailActivity.this,msg);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							ToastUtil.showToast(SystemMsgDetailActivity.this,"解析数据失败");
						}
					}
				});
	}

	private void refreshData(int requestCode) {
		// Both a read update and a delete send this same action.
		intent.setAction("com.wellanex.flow.message_deleted");
		LocalBroadcastManager.getInstance(SystemMsgDetailActivity.this).sendBroadcast(intent);
		if(requestCode == DELETE_MESSAGE_CODE){
			finish();
		}
	}
}
