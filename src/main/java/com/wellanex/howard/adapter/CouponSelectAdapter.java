/*
 * Binds deduction coupons into rows of the shared CommonAdapter, forcing every row to one fixed
 * height. Each row shows a pressed or unpressed check image based on the coupon's selected flag.
 */
package com.wellanex.howard.adapter;

import android.content.Context;

import com.wellanex.howard.R;
import com.wellanex.howard.adapter.uitis.CommonAdapter;
import com.wellanex.howard.adapter.uitis.ViewHolder;
import com.wellanex.howard.bean.DepositInfo;

import java.util.List;

/**
 * @desc 抵扣券选择适配器
 */

public class CouponSelectAdapter extends CommonAdapter<DepositInfo.LotteryListBean> {
private int itemHeight;
    public CouponSelectAdapter(Context context, List<DepositInfo.LotteryListBean> datas, int layoutId, int itemHeight) {
        super(context, datas, layoutId);
        this.itemHeight = itemHeight;
    }


    @Override
    public void convert(ViewHolder holder, DepositInfo.LotteryListBean lotteryListBean) {
        // Writes the height into the row's existing layout params on every bind, so recycled rows
        // get it too; the row must already have layout params.
        holder.getConvertView().getLayoutParams().height = itemHeight;
        holder.setText(R.id.coupon_des_tv,lotteryListBean.getProductName());
        // Both images are set explicitly so a recycled row cannot keep the other state.
        if(lotteryListBean.isSelected()){
            holder.setImageResource(R.id.select_coupon_image,R.drawable.sure_press2x);
        }else{
            holder.setImageResource(R.id.select_coupon_image,R.drawable.sure_not2x);
        }
    }
}
