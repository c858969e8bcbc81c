/*
 * Base for fragments. onCreateView takes the view from initView and then runs initData. Clicks on
 * views that use the fragment as listener go to widgetClick. Page start and end are reported to
 * MobclickAgent with getPageTitle on resume and pause. Network checks and progress dialogs are
 * forwarded to the host activity, which must be a BaseActivity.
 */
package com.wellanex.howard.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.umeng.analytics.MobclickAgent;

/**
 * 所有Fragment的基类：initView -> initData
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener {

    protected Context mContext;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Stored on attach, which comes before onCreateView, so initView and initData can use it.
        mContext = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = initView();
        // Runs after initView, so it can use the views that initView created.
        initData();
        return view;
    }

    protected abstract View initView();

    protected void initData() {
    }

    public abstract String getPageTitle();

    public void widgetClick(View v) {
    }

    @Override
    public void onClick(View v) {
        widgetClick(v);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Start and end are matched by title, so getPageTitle should return the same string on
        // both calls.
        MobclickAgent.onPageStart(getPageTitle());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getPageTitle());
    }

    protected View viewById(View parent, int id) {
        return parent.findViewById(id);
    }

    public boolean isNetwork(Context context) {
        // Casts the host activity to BaseActivity, so any other host type throws
        // ClassCastException.
        return ((BaseActivity) getActivity()).isNetwork(context);
    }

    public void showProgressDialog(String msg) {
        ((BaseActivity) getActivity()).showProgressDialog(msg);
    }

    public void cancelProgressDialog() {
        // Unlike showProgressDialog, this does nothing when the fragment has no activity.
        if (getActivity() != null) {
            ((BaseActivity) getActivity()).cancelProgressDialog();
        }
    }
}
