/*
 * Shows the app name followed by the installed version name, with a back button that closes the
 * screen.
 */
package com.wellanex.howard.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellanex.howard.R;
import com.wellanex.howard.base.BaseActivity;
import com.wellanex.howard.utils.SystemTool;

/**
 * 软件安装版本
 */

public class SoftVersionActivity extends BaseActivity {
	private TextView tv_versionname;
	private TextView center_title_tv;
	@Override
	public void setRootView() {
		setContentView(R.layout.mine_soft_version_activity);
	}

	@Override
	public void initWidget() {
		super.initWidget();
		initView();
	}

	private void initView() {
		ImageView image_back = (ImageView) findViewById(R.id.image_back);
		center_title_tv = (TextView) findViewById(R.id.center_title_tv);
		tv_versionname = (TextView) findViewById(R.id.tv_versionname);
		center_title_tv.setText("软件版本");
		String appName = getResources().getString(R.string.app_name);
		String versionName = SystemTool.getAppVersionName(this);
		// The two strings are joined with no separator, so any spacing must come from the
		// resources themselves.
		tv_versionname.setText(appName+versionName);
		image_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();       //结束当前activity
			}
		});
	}

	@Override
	public String getPageTitle() {
		return center_title_tv.getText().toString();
	}
}
