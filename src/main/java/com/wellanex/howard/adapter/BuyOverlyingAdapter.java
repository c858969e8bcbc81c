/*
 * Lists purchased add-on packages through CommonAdapter, filling each row with the spec name, the
 * discount price followed by "元", and the creation date. CommonAdapter handles inflation and view
 * reuse, so this class only maps one BuyFlowListBean onto the row's three text views.
 */
package com.wellanex.howard.adapter;

import android.content.Context;

import com.wellanex.howard.R;
import com.wellanex.howard.adapter.uitis.CommonAdapter;
import com.wellanex.howard.adapter.uitis.ViewHolder;
import com.wellanex.howard.bean.flow.BuyFlowListBean;

import java.util.List;

/**
 * 已购买的叠加包适配器
 */
public class BuyOverlyingAdapter extends CommonAdapter<BuyFlowListBean> {

    public BuyOverlyingAdapter(Context context, List<BuyFlowListBean> datas) {
        super(context, datas, R.layout.buy_overlying_item);
    }

    @Override
    public void convert(ViewHolder holder, BuyFlowListBean bean) {
        holder.setText(R.id.tv_spec_name, bean.getSpecName())
                .setText(R.id.tv_price, bean.getDiscountPrice() + "元")
                .setText(R.id.tv_date, bean.getCreateDate());
    }
}
