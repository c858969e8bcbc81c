/*
 * Fills a list with deposit packages, each row showing the spec name, a "售价…元" price line and a
 * background that marks the selected package. The selection lives in the DepositInfo_Vest objects
 * themselves. A tap only reports the position to OnDepositListener. The background changes only
 * once an item's isSelected flag changes and notifyDataSetChanged makes getView run again. Rows
 * are reused through a ViewHolder stored as the row view's tag.
 */
package com.test.vest.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.test.vest.bean.DepositInfo_Vest;
import com.wellanex.howard.R;

import java.util.List;

/**
 * 马甲包充值套餐适配器类
 */
public class DepositAdapter_Vest extends BaseAdapter {
    private List<DepositInfo_Vest> datas;
    private LayoutInflater mInflater;
    private OnDepositListener listener;

    public DepositAdapter_Vest(Context context, List<DepositInfo_Vest> datas, OnDepositListener listener) {
        this.datas = datas;
        this.listener = listener;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // No null check, so the list given to the constructor must not be null.
        return datas.size();
    }

    @Override
    public Object getItem(int i) {
        return datas.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is the position, so an item's id changes when the list order changes.
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.wallet_deposit_item, null);
            holder = new ViewHolder();
            holder.specPrice = (TextView) convertView.findViewById(R.id.specPrice);
            holder.discountPrice = (TextView) convertView.findViewById(R.id.discountPrice);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        DepositInfo_Vest info = datas.get(position);
        holder.specPrice.setText(info.getSpecName());
        // For example, a discount price of 30 shows "售价30元".
        holder.discountPrice.setText("售价" + info.getDiscountPrice() + "元");
        // Both branches set a background, so a recycled row does not keep the previous row's
        // selected look.
        convertView.setBackgroundResource(info.isSelected() ? R.drawable.deposit_selected2x : R.drawable.deposit_item_shape);
        // A new listener is set on every bind so that the captured final position matches the row
        // this view now shows.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null)
                    listener.onItemClick(position, view);
            }
        });
        return convertView;
    }

    static class ViewHolder {
        TextView specPrice;
        TextView discountPrice;
    }

    public interface OnDepositListener {
        void onItemClick(int position, View view);
    }
}
