/*
 * Shows a list of exchangeable shop items that PlistUtils loads after a 500 ms delay.
 * Pull-to-refresh reloads the list, and tapping an item opens a detail screen with the tapped
 * ShopInfo. refreshData replaces the contents of mDatas, the list shared with the adapter, in
 * place. onDestroy clears any load that is still pending.
 */
package com.test.vest.activity;

import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.test.vest.adapter.CreditsExchangeAdapter_Vest;
import com.test.vest.bean.ShopInfo;
import com.test.vest.utils.PlistUtils;
import com.wellanex.howard.R;
import com.wellanex.howard.base.BaseActivity;
import com.wellanex.howard.callback.ListItemClickListener;
import com.wellanex.howard.utils.ToastUtil;
import com.wellanex.howard.utils.UiUtils;
import com.wellanex.howard.view.autorefresh.AutoRefreshLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 积分兑换
 */
public class CreditsExchangeActivity_Vest extends BaseActivity {

	private ImageView image_back;
	private TextView center_title_tv;
	private AutoRefreshLayout mAutoRefreshLayout;
	private TextView tv_error;
	/**
	 * Handed to the adapter in initView; it is only cleared and refilled, never reassigned, so the
	 * adapter keeps seeing the same list.
	 */
	private List<ShopInfo> mDatas = new ArrayList<>();
	private CreditsExchangeAdapter_Vest adapter;
	/**
	 * Runs the delayed load on the thread that created the activity; its queue is emptied in
	 * onDestroy.
	 */
	private Handler mHandler = new Handler();

	@Override
	public void setRootView() {
		setContentView(R.layout.home_credits_exchange_activity_vest);
	}

	@Override
	public String getPageTitle() {
		return center_title_tv.getText().toString();
	}

	@Override
	public void initWidget() {
		initView();
		requestParams();
	}

	private void initView() {
		image_back = (ImageView) findViewById(R.id.image_back);
		center_title_tv = (TextView) findViewById(R.id.center_title_tv);
		mAutoRefreshLayout = (AutoRefreshLayout) findViewById(R.id.autorefresh_layout);
		tv_error = (TextView) findViewById(R.id.tv_error);

		center_title_tv.setText("积分兑换");
		image_back.setOnClickListener(this);
		image_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Only pull-from-start is enabled and onLoadMore does nothing, so the list is loaded as
		// one page.
		mAutoRefreshLayout.setRefreshMode(AutoRefreshLayout.RefreshMode.PULL_FROM_START);
		adapter = new CreditsExchangeAdapter_Vest(this, mDatas);
		mAutoRefreshLayout.setItemSpacing(UiUtils.dip2px(this, 10));
		mAutoRefreshLayout.setAdapter(adapter);
		mAutoRefreshLayout.setOnRefreshListen(new AutoRefreshLayout.RefreshListen() {

			@Override
			public void onRefresh() {
				requestParams();
			}

			@Override
			public void onLoadMore() {

			}
		});
		adapter.setItemClickListener(new ListItemClickListener<ShopInfo>() {

			@Override
			public void onItemClick(ShopInfo bean) {
				Intent intent = new Intent(CreditsExchangeActivity_Vest.this,
						ExchangeShopDetail_Vest.class);
				intent.putExtra("bean", bean);
				startActivity(intent);
			}
		});
	}

	private void requestParams() {
		// Without network the refresh spinner is stopped and no load is scheduled, so the current
		// items stay.
		if (!isNetwork(this)) {
			mAutoRefreshLayout.onRefreshComplete();
			return;
		}
		showProgressDialog();
		// The progress dialog stays up for the 500 ms wait; the spinner and the dialog are both
		// closed before the list is updated.
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				List<ShopInfo> newData = PlistUtils.getData(CreditsExchangeActivity_Vest.this);
				mAutoRefreshLayout.onRefreshComplete();
				cancelProgressDialog();
				refreshData(newData);
			}
		}, 500);
	}

	// 刷新数据
	private void refreshData(List<ShopInfo> newDatas) {
		// A null result keeps the old items and shows a load-failure toast, while an empty list
		// clears the screen.
		if (newDatas == null) {
			ToastUtil.showToast(this, "加载数据失败");
			return;
		}
		mDatas.clear();
		mDatas.addAll(newDatas);
		mAutoRefreshLayout.notifyDataSetChanged();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes a load that is still waiting, so it cannot touch the views after the activity is
		// destroyed.
		mHandler.removeCallbacksAndMessages(null);
	}
}
