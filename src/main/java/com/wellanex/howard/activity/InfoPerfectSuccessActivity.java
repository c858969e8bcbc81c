/*
 * Shows a confirmation screen with a back button that closes it, and fixes its title text in code.
 * Whenever the screen starts, it also finishes any still-open WantFlowcardActivity or
 * WantMifiDeviceActivity reached through their static instance fields.
 */
package com.wellanex.howard.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellanex.howard.R;
import com.wellanex.howard.base.BaseActivity;

/**
 * 个人信息完善成功界面
 */
public class InfoPerfectSuccessActivity extends BaseActivity {
	private ImageView image_back;
	private TextView center_title_tv, tv_des;
	private int specType;

	@Override
	public void setRootView() {
		setContentView(R.layout.perfect_info_success_activity);
	}

	@Override
	public void initData() {
		super.initData();
		specType = this.getIntent().getIntExtra("specType", 5);
	}

	@Override
	public void initWidget() {
		super.initWidget();
		initView();

	}

	private void initView() {
		image_back = (ImageView) findViewById(R.id.image_back);
		center_title_tv = (TextView) findViewById(R.id.center_title_tv);
		tv_des = (TextView) findViewById(R.id.tv_des);
		center_title_tv.setText("领取成功");
		image_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Each field is cleared after finishing so a later onStart does not finish the same
		// activity again.
		if (null != WantFlowcardActivity.instance) {
			WantFlowcardActivity.instance.finish();
			WantFlowcardActivity.instance = null;
		}
		if (null != WantMifiDeviceActivity.instance) {
			WantMifiDeviceActivity.instance.finish();
			WantMifiDeviceActivity.instance = null;
		}
	}

	@Override
	public String getPageTitle() {
		// Reads the title set in initView, so it works only after initWidget has run.
		return center_title_tv.getText().toString();
	}
}
