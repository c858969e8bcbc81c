/*
 * Lists flow card spec options through CommonAdapter, each row showing the spec name and level on
 * a background that marks the selected bean. The selection is each bean's isSelected flag. A tap
 * only reports the row position to OnSelectComboListener. The highlight changes only after the
 * flags are updated and notifyDataSetChanged runs.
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
 * 流量卡套餐适配器
 */
public class FlowComboAdapter extends CommonAdapter<FlowcardRegisterInfo.ReturnInfoBean.SpecListBean> {
    private OnSelectComboListener listener;

    public FlowComboAdapter(Context context, List<FlowcardRegisterInfo.ReturnInfoBean.SpecListBean> datas, OnSelectComboListener listener) {
        super(context, datas, R.layout.select_spec_item);
        this.listener = listener;
    }

    @Override
    public void convert(final ViewHolder holder, FlowcardRegisterInfo.ReturnInfoBean.SpecListBean bean) {
        holder.setText(R.id.tv_spec_name, bean.getSpecName())
                .setText(R.id.tv_spec_desc, bean.getSpecLevel());
        // Both branches set a background, so a reused row drops the previous row's selected look.
        holder.getConvertView().setBackgroundResource(bean.isSelected() ? R.drawable.deposit_selected2x : R.drawable.deposit_item_shape);
        holder.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null)
                    listener.onItemClick(holder.getPosition(), view);
            }
        });
    }

    public interface OnSelectComboListener {
        void onItemClick(int position, View view);
    }
}
