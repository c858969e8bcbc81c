/*
 * Lets a logged-in user change the login password: the save button validates the old and new
 * passwords, posts them with the stored user id and token, and closes the screen half a second
 * after a success response.
 */
package com.wellanex.howard.activity;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;
import com.wellanex.howard.R;
import com.wellanex.howard.base.BaseActivity;
import com.wellanex.howard.base.Constant;
import com.wellanex.howard.bean.LoginInfo;
import com.wellanex.howard.utils.PreferenceUtils;
import com.wellanex.howard.utils.ToastUtil;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyPassActivity extends BaseActivity {
	private ImageView image_back;
	private TextView center_title_tv;
	private EditText old_inputpass;
	private EditText new_inputpass;
	private RelativeLayout save_layout;
	private String oldPass;
	private String newPass;
	/**
	 * Read once in initData from the stored login; modifyRequestServer takes the user id and token
	 * from it.
	 */
	private LoginInfo loginInfo;
	private PreferenceUtils mPreferenceUtils;

	@Override
	public void setRootView() {
		setContentView(R.layout.mine_modifypass_activity);
	}

	@Override
	public void initData() {
		mPreferenceUtils = new PreferenceUtils(this);
		loginInfo = (LoginInfo) mPreferenceUtils.readObject(Constant.ShareConstant.LOGIN_KEY);

	}

	@Override
	public void initWidget() {
		super.initWidget();
		initView();
	}

	private void initView() {
		image_back = (ImageView) findViewById(R.id.image_back);
		center_title_tv = (TextView) findViewById(R.id.center_title_tv);
		old_inputpass = (EditText) findViewById(R.id.old_inputpass);
		new_inputpass = (EditText) findViewById(R.id.new_inputpass);
		save_layout = (RelativeLayout) findViewById(R.id.save_layout);

		image_back.setOnClickListener(this);
		save_layout.setOnClickListener(this);
		center_title_tv.setText("修改登录密码");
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
		case R.id.save_layout:
			checkInputData();
			break;

		default:
			break;
		}
	}

	/**
	 * 检测数据
	 */
	private void checkInputData() {
		oldPass=old_inputpass.getText().toString().trim();
		newPass=new_inputpass.getText().toString().trim();
		// Both fields are trimmed first, so input of only spaces counts as empty; each password
		// then needs at least 6 characters, so "12345" is rejected before any request is sent.
		if (TextUtils.isEmpty(oldPass)) {
			ToastUtil.showToast(this, "请输入旧密码");
		} else if(TextUtils.isEmpty(newPass)){
			ToastUtil.showToast(this, "请输入新密码");
		}else {
			if(oldPass.length()<6||newPass.length()<6){
				ToastUtil.showToast(this, "密码长度最少6位");
			}else{
				modifyRequestServer();
			}
		}
	}

	/**
	 * Any message closes the activity; onResponse posts one with a 500 ms delay after success, so
	 * the server's message toast is shown before the screen goes.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			finish();
		}
	};

	/*----------------------------------------------请求网络---------------------------------------------------------*/
	private void modifyRequestServer() {
		OkHttpUtils.post().url("https://www.service-host.example/flowapp/appUser/updatePwd")
				.addParams("userId", loginInfo.getUserId())
				.addParams("oldPwd", oldPass)
				.addParams("newPwd", newPass)
				.addParams("token", loginInfo.getToken())
				.build().execute(new StringCallback() {

					@Override
					public void onError(Call call, Exception e, int id) {
						// Network failures are only logged; the user gets no message and the
						// screen stays open.
						Log.d("TAG", "onError:" + e.getMessage());
					}

					@Override
					public void onResponse(String response, int id) {
						Log.d("TAG", "onResponse:" + response);
						try{
							JSONObject jsonObject=new JSONObject(response);
							// The code is compared as a string; optString gives "" when the key is
							// missing, which falls into the failure branch.
							String responseCode = jsonObject.optString("code");
							String msg = jsonObject.optString("msg");
							if ("100".equals(responseCode)) {
								ToastUtil.showToast(ModifyPassActivity.this, msg);
								mHandler.sendEmptyMessageDelayed(0,500);
							} else {
								ToastUtil.showToast(ModifyPassActivity.this, msg);
							}
						}catch (JSONException e){
							// An unparsable response is only printed; no toast appears and the
							// screen stays open.
							e.printStackTrace();
						}

					}
				});
	}

}
