package com.wellanex.howard.adapter;

import android.content.Context;

import com.wellanex.howard.R;
import com.wellanex.howard.adapter.uitis.CommonAdapter;
import com.wellanex.howard.adapter.uitis.ViewHolder;
import com.wellanex.howard.bean.IncomeInfo;

import java.util.List;

/**
 * 收益明细列表
 */

public class MineIncomeListAdapter extends CommonAdapter<IncomeInfo.ReturnInfoBean.IncomeBean> {
    public MineIncomeListAdapter(Context context, List<IncomeInfo.ReturnInfoBean.IncomeBean> datas, int layoutId) {
        super(context, datas, layoutId);
    }

    @Override
    public void convert(ViewHolder holder, IncomeInfo.ReturnInfoBean.IncomeBean incomeBean) {
        holder.setText(R.id.tv_date, incomeBean.getCreateDate())
                .setText(R.id.tv_phone, incomeBean.getUserPhones())
                .setText(R.id.tv_operation, incomeBean.getDealDesc())
                .setText(R.id.tv_incomedata,""+incomeBean.getDealSum());
    }
}
