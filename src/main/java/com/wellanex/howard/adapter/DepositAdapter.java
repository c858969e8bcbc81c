/*
 * Shows deposit options in a ListView, each row with the spec name, its description and a
 * background that marks the selected option. Every row is sized to the height of the
 * selected-background image, measured once in the constructor, so selected and unselected rows
 * keep the same height. Row taps go to an OnDepositListener with the position; the adapter does
 * not change the selection itself.
 */
package com.wellanex.howard.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellanex.howard.R;
import com.wellanex.howard.bean.DepositInfo;

import java.util.List;

/**
 * @desc 钱包保证金适配器类
 */

public class DepositAdapter extends BaseAdapter {
    private List<DepositInfo.ReturnMsgBean> datas;
    private LayoutInflater mInflater;
    private OnDepositListener listener;
    /**
     * Pixel height of the decoded selected-background bitmap, fixed for the adapter's lifetime.
     */
    private final int height;

    public DepositAdapter(Context context,List<DepositInfo.ReturnMsgBean> datas,OnDepositListener listener){
        this.datas=datas;
        this.listener=listener;
        mInflater = LayoutInflater.from(context);
        // The bitmap is decoded only to read its height and is recycled right away to free its
        // pixels; decodeResource scales it for the screen density.
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),R.drawable.deposit_selected2x);
        height = bitmap.getHeight();
        if(!bitmap.isRecycled()){
            bitmap.recycle();
        }
    }
    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Object getItem(int i) {
        return datas.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        ViewHolder holder = null;
        if(convertView == null){
            convertView = mInflater.inflate(R.layout.wallet_deposit_item,null);
            holder = new ViewHolder();
            holder.specPrice = (TextView) convertView.findViewById(R.id.specPrice);
            holder.discountPrice = (TextView) convertView.findViewById(R.id.discountPrice);
            holder.first_image = (ImageView) convertView.findViewById(R.id.first_image);
            // A ListView child needs AbsListView.LayoutParams; the width fills the list and the
            // height is the measured image height. This is set only at inflation because a
            // recycled row keeps it.
            AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,height);
            convertView.setLayoutParams(layoutParams);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        holder.specPrice.setText(datas.get(position).getSpecName());
        holder.discountPrice.setText(datas.get(position).getSpecDesc());
        // The background is set in both branches because a recycled row may still carry the other
        // state.
        if(datas.get(position).isSelected()){
            convertView.setBackgroundResource(R.drawable.deposit_selected2x);
        }else{
            convertView.setBackgroundResource(R.drawable.deposit_item_shape);
        }
        // The listener is attached on each bind so that the captured position matches the row's
        // current item.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener != null)
                    listener.onItemClick(position,view);
            }
        });
        return convertView;
    }

    /**
     * Cached in each inflated row's tag so the labels are looked up only once.
     */
    static class ViewHolder{
        TextView specPrice;
        TextView discountPrice;
        ImageView first_image;
    }

    public interface OnDepositListener{
        void onItemClick(int position,View view);
    }
}
