/*
 * Shows phone top-up products as grid or list cells in one of two modes: prepaid credit (mode 1)
 * or data plans (mode 2). The mode is set with setProductSort, and each cell is filled only when
 * the item's exact runtime class matches the mode. Every cell gets a fixed height taken from a
 * drawable, a background that marks the selected item, and a click handler that passes the item
 * and its position to the listener.
 */
package com.wellanex.howard.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;

import com.wellanex.howard.R;
import com.wellanex.howard.adapter.uitis.CommonAdapter;
import com.wellanex.howard.adapter.uitis.ViewHolder;
import com.wellanex.howard.bean.PhoneCostInfo;
import com.wellanex.howard.bean.PhoneFlowInfo;
import com.wellanex.howard.bean.PhoneType;

import java.util.List;

/**
 * 手机充值的适配器
 */
public class PhoneDepositAdapter extends CommonAdapter<PhoneType> {

    /**
     * Any value other than 1 or 2 matches neither branch in convert, so no text or background is
     * set.
     */
    private int mProductSort = 1;//1预存费用，2是流量套餐

    /**
     * Pixel height of the selected-cell drawable, so cells with either background keep the same
     * height.
     */
    private final int mHeight;
    public OnPhoneDepositListener mListener;

    public PhoneDepositAdapter(Context context, List<PhoneType> datas, int layoutId, OnPhoneDepositListener listener) {
        super(context, datas, layoutId);
        mListener = listener;

        // The bitmap is decoded only to read its height and is recycled right away, so no decoded
        // copy stays in memory.
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.deposit_selected2x);
        mHeight = bitmap.getHeight();
        if (!bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    public void setProductSort(int productSort) {
        mProductSort = productSort;
    }

    @Override
    public void convert(final ViewHolder holder, final PhoneType phoneType) {
        holder.getConvertView().getLayoutParams().height = mHeight;
        // The check uses getClass equality, not instanceof, so a subclass of PhoneCost is not
        // filled. With mode 2, a PhoneCost item also falls through both branches and keeps
        // whatever text the recycled view last showed.
        if (mProductSort == 1 && phoneType.getClass() == PhoneCostInfo.PhoneCost.class) {
            PhoneCostInfo.PhoneCost phoneCost = (PhoneCostInfo.PhoneCost) phoneType;
            holder.setText(R.id.specPrice, phoneCost.getProductName())
                    .setText(R.id.discountPrice, "售价:" + phoneCost.getSellingPrice() + "元");
            if (phoneCost.isSelected()) {
                holder.getConvertView().setBackgroundResource(R.drawable.deposit_selected2x);
            } else {
                holder.getConvertView().setBackgroundResource(R.drawable.deposit_item_shape);
            }
        } else if (mProductSort == 2 && phoneType.getClass() == PhoneFlowInfo.PhoneFlow.class) {
            PhoneFlowInfo.PhoneFlow phoneFlow = (PhoneFlowInfo.PhoneFlow) phoneType;
            holder.setText(R.id.specPrice, phoneFlow.getProductName())
                    .setText(R.id.discountPrice, phoneFlow.getSellingPrice() + "元");
            if (phoneFlow.isSelected()) {
                holder.getConvertView().setBackgroundResource(R.drawable.deposit_selected2x);
            } else {
                holder.getConvertView().setBackgroundResource(R.drawable.deposit_item_shape);
            }
        }

        // Set on every call so each reused view reports the item it currently shows. The position
        // is read when the click happens, not when the cell is bound.
        holder.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onItemClick(phoneType, holder.getPosition());
                }
            }
        });
    }

    public interface OnPhoneDepositListener {
        void onItemClick(PhoneType phoneType, int position);
    }
}
