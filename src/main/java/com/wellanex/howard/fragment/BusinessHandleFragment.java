/*
 * Lists flow package types in a grid and shows the chosen one's name, contents and rule beneath
 * it. newInstance packs the list into the arguments bundle, initView unpacks it and binds the
 * views, and initData hands the list and a click listener to FlowPackageAdapter. The adapter and
 * the listener share mDatas, whose selected flags the listener rewrites, and each tap is passed on
 * to the hosting MineOverlyingActivity. The host must be that activity, because initView casts it.
 */
package com.wellanex.howard.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellanex.howard.R;
import com.wellanex.howard.activity.MineOverlyingActivity;
import com.wellanex.howard.adapter.FlowPackageAdapter;
import com.wellanex.howard.base.BaseFragment;
import com.wellanex.howard.bean.flow.FlowHandleInfo;
import com.wellanex.howard.view.IGridView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BusinessHandleFragment extends BaseFragment {
    public static final String BUNDLE_FLOWTYPE = "flowtype";
    private IGridView gridView;
    public FlowPackageAdapter adapter;
    private TextView flow_overlying_tv, overlying_contains_tv, start_rule_tv, start_area_tv;
    private LinearLayout read_detail_layout;
    /**
     * Starts empty so the fragment still works when no arguments were set; the grid then has no
     * items.
     */
    private List<FlowHandleInfo.FlowTypeBean> mDatas = new ArrayList<FlowHandleInfo.FlowTypeBean>();
    private MineOverlyingActivity activity;
    /**
     * Index of the package whose details were last shown, starting at the first item.
     */
    private int selectedPosition = 0;

    @Override
    protected View initView() {
        Bundle args = getArguments();
        if (args != null) {
            // Replaces the default empty list with the one stored by newInstance.
            mDatas = (List<FlowHandleInfo.FlowTypeBean>) args.getSerializable(BUNDLE_FLOWTYPE);
        }
        activity = (MineOverlyingActivity) getActivity();
        View view = View.inflate(getActivity(), R.layout.mine_business_handle_fragment, null);
        gridView = (IGridView) view.findViewById(R.id.gridlist);
        flow_overlying_tv = (TextView) view.findViewById(R.id.flow_overlying_tv);
        overlying_contains_tv = (TextView) view.findViewById(R.id.overlying_contains_tv);
        start_rule_tv = (TextView) view.findViewById(R.id.start_rule_tv);
        start_area_tv = (TextView) view.findViewById(R.id.start_area_tv);
        read_detail_layout = (LinearLayout) view.findViewById(R.id.read_detail_layout);
        read_detail_layout.setOnClickListener(this);
        return view;
    }

    @Override
    protected void initData() {
        super.initData();
        adapter = new FlowPackageAdapter(getActivity(), mDatas, new MyFlowPackageListener());
        gridView.setAdapter(adapter);
    }

    @Override
    public String getPageTitle() {
        return "业务办理";
    }

    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.read_detail_layout:
                // Asks the host activity to switch to its detail page.
                activity.setSelectedDetailPage();
                break;
        }
    }

    /**
     * Fills the three detail texts from the item at position and sets the area to the nationwide
     * label. An empty list leaves the texts untouched, while a position past the end throws.
     */
    public void setFSelectedFlowType(int position) {
        if (mDatas.size() > 0) {
            flow_overlying_tv.setText(mDatas.get(position).getSpecName());
            overlying_contains_tv.setText(mDatas.get(position).getSpecDetails());
            start_rule_tv.setText(mDatas.get(position).getSpecRule());
            start_area_tv.setText("全国");

        }
    }

    /**
     * Marks the tapped item selected and, when it differs from the previous choice, clears every
     * other flag and redraws the grid. Example: with item 0 shown, tapping item 2 sets item 2,
     * clears items 0, 1 and 3 onward, stores 2, then shows item 2's texts and passes 2 to the
     * activity.
     */
    class MyFlowPackageListener implements FlowPackageAdapter.OnSelectOverlyingListener {
        @Override
        public void onItemClick(int position, View view) {
            mDatas.get(position).setSelected(true);
            if (position != selectedPosition) {
                for (int i = 0; i < mDatas.size(); i++) {
                    if (i != position) {
                        mDatas.get(i).setSelected(false);
                    }
                }
                adapter.notifyDataSetChanged();
                selectedPosition = position;
            }
            // Runs even when the same item is tapped again, so the texts and the activity are
            // refreshed on each tap.
            setFSelectedFlowType(selectedPosition);
            activity.setSelectedPosition(selectedPosition);
        }
    }


    public static BusinessHandleFragment newInstance(List<FlowHandleInfo.FlowTypeBean> list) {
        Bundle args = new Bundle();
        // The cast needs a Serializable list such as ArrayList; the bundle carries it to initView.
        args.putSerializable(BUNDLE_FLOWTYPE, (Serializable) list);
        BusinessHandleFragment fragment = new BusinessHandleFragment();
        fragment.setArguments(args);
        return fragment;
    }

}
