package com.wellanex.howard.core;

import android.view.View;

/**
 * 
 * Activity
 *
 */
public interface I_OActivity {

	/**
	 * 得到页面名
	 * @return
	 */
	public String getPageTitle();
	
	/**
	 * init all views and add events
	 */
	public void setRootView();
	
	/**
	 * init all variables
	 */
	public void initWidget();
	
	/**
	 * init data
	 */
	public void initData();

	/**
	 * onclick event
	 */
	public void widgetClick(View v);
	
	/**
	 * 用于在线程中初始化数据
	 */
	public void initDataFromThread();
	
}
