package com.wellanex.howard.adapter;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.wellanex.howard.R;
import com.wellanex.howard.adapter.uitis.CommonAdapter;
import com.wellanex.howard.adapter.uitis.ViewHolder;
import com.wellanex.howard.bean.MenuInfo;
import com.wellanex.howard.utils.DensityUtils;

import java.util.List;

public class MineMenuItemAdapter extends CommonAdapter<MenuInfo> {
    private OnMenuItemClickListener mListener;
    private int height;
    private int unMsgCount;

    public void setUnMsgCount(int unMsgCount) {
        this.unMsgCount = unMsgCount;
    }

    public interface OnMenuItemClickListener {
        void onClick(View v, int position);
    }

    public MineMenuItemAdapter(Context context, List<MenuInfo> datas, int layoutId, OnMenuItemClickListener listener) {
        super(context, datas, layoutId);
        mListener = listener;
        height = DensityUtils.getDisplayMetrics(context).widthPixels / 3;
    }

    @Override
    public void convert(final ViewHolder holder, MenuInfo menuInfo) {
        holder.getConvertView().getLayoutParams().height = height;
        holder.setText(R.id.tv_title, menuInfo.getTitle())
                .setImageResource(R.id.image, menuInfo.getIconResId());

        if (holder.getPosition() == 5 && unMsgCount > 0) {//消息未读
            if (unMsgCount <= 99) {
                ((Button) holder.getView(R.id.btn_msg_num)).setText(unMsgCount + "");
            } else {
                ((Button) holder.getView(R.id.btn_msg_num)).setText("99");
            }
            holder.setVisibility(R.id.btn_msg_num, View.VISIBLE);
        } else {
            holder.setVisibility(R.id.btn_msg_num, View.GONE);
        }

        holder.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onClick(v, holder.getPosition());
                }
            }
        });
    }


}
