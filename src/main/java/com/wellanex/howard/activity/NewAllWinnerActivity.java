/*
 * Shows a paged, pull-to-refresh list of winning records, fetched from the server 20 at a time.
 * mPage holds the next page to request: pull-to-refresh resets it to 1, load-more reuses it, and
 * refreshData or a "no more" status advances it. Tapping a row opens MyOpenDetailActivity with
 * that record's ids.
 */
package com.wellanex.howard.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;
import com.wellanex.howard.R;
import com.wellanex.howard.adapter.NewAllWinnerAdapter;
import com.wellanex.howard.base.BaseActivity;
import com.wellanex.howard.bean.flow.WinnerInfo;
import com.wellanex.howard.callback.ListItemClickListener;
import com.wellanex.howard.utils.OLog;
import com.wellanex.howard.utils.ToastUtil;
import com.wellanex.howard.utils.UiUtils;
import com.wellanex.howard.view.autorefresh.AutoRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONObject;

/**
 * @Description:全部中奖纪录
 * 
 */

public class NewAllWinnerActivity extends BaseActivity{
	private ImageView image_back;
	private TextView center_title_tv;
	private Intent intent;
	private List<WinnerInfo.DataBean> mDatas =new ArrayList<>();
	/**
	 * Next page to request, starting at 1; page 1 is the one that clears old rows and decides
	 * whether the empty-state text is shown.
	 */
	private int mPage=1;
	private AutoRefreshLayout mAutoRefreshLayout;
	private NewAllWinnerAdapter adapter;
	private TextView tv_error;

	@Override
	public void setRootView() {
		setContentView(R.layout.mine_main_luckdraw_activity);
	}

	@Override
	public String getPageTitle() {
		return null;
	}

	@Override
	public void initData() {
		intent=new Intent();
	}

	@Override
	public void initWidget() {
		initView();
		requestServer();
	}

	private void initView() {
		image_back = (ImageView) findViewById(R.id.image_back);
		center_title_tv=(TextView)findViewById(R.id.center_title_tv);
		mAutoRefreshLayout=(AutoRefreshLayout) findViewById(R.id.autorefresh_layout);
		tv_error = (TextView) findViewById(R.id.tv_error);
		center_title_tv.setText("开奖公告");
		image_back.setOnClickListener(this);
		// This second call replaces the listener set on the line before, so a back click finishes
		// here rather than going through widgetClick.
		image_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		initRefresh();
	}

	private void initRefresh(){
		mAutoRefreshLayout.setRefreshMode(AutoRefreshLayout.RefreshMode.BOTH);
		adapter = new NewAllWinnerAdapter(this,mDatas);
		mAutoRefreshLayout.setItemSpacing(UiUtils.dip2px(this,5.0f));
		mAutoRefreshLayout.setAdapter(adapter);
		mAutoRefreshLayout.setOnRefreshListen(new AutoRefreshLayout.RefreshListen() {
			@Override
			public void onRefresh() {
				// Resetting to 1 makes refreshData clear the old rows once a non-empty first page
				// arrives.
				mPage=1;requestServer();
			}

			@Override
			public void onLoadMore() {
				requestServer();
			}
		});

		adapter.setItemClickListener(new ListItemClickListener<WinnerInfo.DataBean>() {
			@Override
			public void onItemClick(WinnerInfo.DataBean item) {
				intent.setClass(NewAllWinnerActivity.this,MyOpenDetailActivity.class);
				Bundle bundle=new Bundle();
				// The record's id is passed as "activityId" together with its commodityId.
				bundle.putInt("activityId", item.getId());
				bundle.putInt("commodityId",item.getCommodityId());
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});


	}


	/*----------------------------------------------请求网络---------------------------------------------------------*/
	private void requestServer() {
		// With no network the refresh indicator is stopped and no request is sent, so mPage stays
		// unchanged.
		if(!isNetwork(this)){
			mAutoRefreshLayout.onRefreshComplete();
			return;
		}
		showProgressDialog("正在加载数据...");
		OkHttpUtils.post()
				.url("https://www.service-host.example/hydbWS/json/hydb/activity_searchAllWin.ws")
				.addParams("page", mPage+"")
				.addParams("pageSize", "20")
				.build()
				.execute(new StringCallback() {

					@Override
					public void onError(Call call, Exception e, int id) {
						OLog.d(NewAllWinnerActivity.class.getSimpleName(), "onError:" + e.getMessage());
						cancelProgressDialog();
						mAutoRefreshLayout.onRefreshComplete();
						mAutoRefreshLayout.onLoadMoreError();
						ToastUtil.showToast(NewAllWinnerActivity.this, "加载数据失败");
					}

					@Override
					public void onResponse(String response, int id) {
						OLog.d(NewAllWinnerActivity.class.getSimpleName(), "onResponse:" + response);
						cancelProgressDialog();
						// The refresh indicator is stopped for every response, before the status
						// is checked.
						mAutoRefreshLayout.onRefreshComplete();
						try {
							JSONObject jsonObject=new JSONObject(response);
							int status = jsonObject.optInt("status");
							// Status 0 carries data; 97 and 100 only show a message; 99 means no
							// more pages, ending load-more and still advancing mPage; any other
							// status changes nothing.
							if (status == 0) {
								WinnerInfo winnerInfo = JSON.parseObject(response, WinnerInfo.class);
								if (winnerInfo==null){
									ToastUtil.showToast(NewAllWinnerActivity.this,"加载数据失败");
								}else{
									refreshData(winnerInfo);
									OLog.d(NewAllWinnerActivity.class.getSimpleName(), winnerInfo.toString());
								}
							} else if (status== 97) {
								ToastUtil.showToast(NewAllWinnerActivity.this, "参数异常");
							}  else if (status== 99) {
								mAutoRefreshLayout.onLoadMoreFinish();
								mPage++;
							}  else if (status== 100) {
								ToastUtil.showToast(NewAllWinnerActivity.this, "服务异常");
							}
						} catch (Exception e) {
							e.printStackTrace();
							ToastUtil.showToast(NewAllWinnerActivity.this, "解析数据失败");
						}
					}
				});
	}

	private void refreshData(WinnerInfo winnerInfo){
		// A null data list is treated as a failed load and does not advance mPage.
		if(winnerInfo.getData()!=null){
			if(winnerInfo.getData().size()>0){
				// Example: after a pull-to-refresh mPage is 1, so the old rows are dropped and the
				// new ones (up to 20) added; mPage becomes 2 and the next load-more asks for page
				// 2.
				if(mPage==1){
					mDatas.clear();
				}
				mAutoRefreshLayout.onLoadMoreSuccesse();
			}else{
				// An empty first page hides the list and shows the empty-state text; an empty
				// later page only ends load-more.
				if(mPage==1){
					tv_error.setVisibility(View.VISIBLE);
					mAutoRefreshLayout.setVisibility(View.GONE);
					tv_error.setText("暂无最新揭晓记录，敬请期待~");
				}else{
					tv_error.setVisibility(View.GONE);
					mAutoRefreshLayout.setVisibility(View.VISIBLE);
					mAutoRefreshLayout.onLoadMoreFinish();
				}
			}
			// Reached for empty and non-empty pages alike, so an empty page still moves mPage
			// forward.
			mPage++;
			mDatas.addAll(winnerInfo.getData());
			mAutoRefreshLayout.notifyDataSetChanged();
		}else{
			mAutoRefreshLayout.onLoadMoreError();
			ToastUtil.showToast(this, "加载数据失败");
		}
	}
}
