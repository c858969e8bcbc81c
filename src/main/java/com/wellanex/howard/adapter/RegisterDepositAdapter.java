/*
 * Lists deposit amounts for flow card registration through CommonAdapter, showing each spec name
 * with its discount price and highlighting beans whose isSelected is true. Taps go to
 * OnSelectDepositListener with the row position. The highlight moves only after the caller changes
 * the flags and notifyDataSetChanged runs.
 */
package com.wellanex.howard.adapter;

import android.content.Context;
import android.view.View;

import com.wellanex.howard.R;
import com.wellanex.howard.adapter.uitis.CommonAdapter;
import com.wellanex.howard.adapter.uitis.ViewHolder;
import com.wellanex.howard.bean.flow.FlowcardRegisterInfo;

import java.util.List;

/**
 * 流量卡充值金额适配器
 */
public class RegisterDepositAdapter extends CommonAdapter<FlowcardRegisterInfo.ReturnInfoBean.PriceListBean> {
    private OnSelectDepositListener listener;

    public RegisterDepositAdapter(Context context, List<FlowcardRegisterInfo.ReturnInfoBean.PriceListBean> datas, OnSelectDepositListener listener) {
        super(context, datas, R.layout.select_spec_item);
        this.listener = listener;
    }

    @Override
    public void convert(final ViewHolder holder, FlowcardRegisterInfo.ReturnInfoBean.PriceListBean bean) {
        holder.setText(R.id.tv_spec_name, bean.getSpecName())
                .setText(R.id.tv_spec_desc, bean.getDiscountPrice() + "元");
        // Both branches set a background so a recycled row never shows a stale selection.
        holder.getConvertView().setBackgroundResource(bean.isSelected() ? R.drawable.deposit_selected2x : R.drawable.deposit_item_shape);
        holder.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // holder.getPosition() is read when tapped, and ViewHolder.get refreshes it on
                // reuse, so it matches the row shown.
                if (listener != null)
                    listener.onItemClick(holder.getPosition(), view);
            }
        });
    }

    public interface OnSelectDepositListener {
        void onItemClick(int position, View view);
    }
}
