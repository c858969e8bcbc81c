/*
 * CommonAdapter subclass that binds each HomeInfo.AdActivityListBean's title, description and
 * image URL into the row layout passed to the constructor. Tapping a row opens WebViewActivity
 * with the bean's ad href as the "url" extra.
 */
package com.wellanex.howard.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.wellanex.howard.R;
import com.wellanex.howard.activity.WebViewActivity;
import com.wellanex.howard.adapter.uitis.CommonAdapter;
import com.wellanex.howard.adapter.uitis.ViewHolder;
import com.wellanex.howard.bean.home.HomeInfo;

import java.util.List;

public class HomeFlowListAdapter extends CommonAdapter<HomeInfo.AdActivityListBean> {

    private Context context;
    /**
     * A single Intent is shared by all rows; each click calls setClass and putExtra("url"), which
     * replace the previous click's values before starting.
     */
    private Intent intent;


    public HomeFlowListAdapter(Context context, List<HomeInfo.AdActivityListBean> datas, int layoutId) {
        super(context, datas, layoutId);
        this.context = context;
        intent = new Intent();
    }

    @Override
    public void convert(ViewHolder holder, final HomeInfo.AdActivityListBean adActivityListBean) {
        holder.setText(R.id.tv_flowtitle, adActivityListBean.getAdTitle())
                .setText(R.id.tv_flow_des, adActivityListBean.getAdDesc())
                .setImageUrl(R.id.image_overlying, adActivityListBean.getAdUrl());

        // A new listener is set on every convert, so a recycled row opens the href of the bean it
        // currently shows.
        holder.getConvertView().setOnClickListener(new View.OnClickListener() {//点击打开网页
            @Override
            public void onClick(View v) {
                intent.setClass(context, WebViewActivity.class);
                intent.putExtra("url", adActivityListBean.getAdHref());
                context.startActivity(intent);
            }
        });
    }

}
