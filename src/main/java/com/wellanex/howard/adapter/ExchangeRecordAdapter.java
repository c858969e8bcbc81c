/*
 * Lists exchange records in a ListView, one row per record, with its submission time, a status
 * line and the issue description. Rows reuse their views through a ViewHolder kept in the view
 * tag.
 */
package com.wellanex.howard.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.wellanex.howard.R;
import com.wellanex.howard.bean.templet.DeviceReturnInfo;

import java.util.List;

/**
 * @desc 换货记录适配器类
 */

public class ExchangeRecordAdapter extends BaseAdapter {
    /**
     * The caller's list, held by reference and read on each getView call.
     */
    private List<DeviceReturnInfo.ReturnInfoBean> datas;
    private Context context;
    public ExchangeRecordAdapter(Context context,List<DeviceReturnInfo.ReturnInfoBean> datas){
        this.context=context;
        this.datas = datas;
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
        // The row position doubles as the item id.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // Only a fresh row inflates the layout and looks up its three labels; a recycled row gets
        // them back from its tag.
        if(view == null){
            holder=new ViewHolder();
            view = View.inflate(context, R.layout.exchange_record_item,null);
            holder.exchange_date_tv = (TextView) view.findViewById(R.id.exchange_date_tv);
            holder.exchange_state_tv = (TextView) view.findViewById(R.id.exchange_state_tv);
            holder.exchange_des_tv = (TextView) view.findViewById(R.id.exchange_des_tv);
            view.setTag(holder);
        }else{
            holder = (ViewHolder) view.getTag();
        }

        //换货提交时间
        holder.exchange_date_tv.setText("换货提交时间: "+datas.get(i).getCreateDate());
        // Status 2 shows "已完成" (completed), and every other value, including unknown ones, shows
        // "处理中" (processing).
        if(datas.get(i).getStatus() == 2){
            holder.exchange_state_tv.setText("状态: 已完成");
        }else{
            holder.exchange_state_tv.setText("状态: 处理中");
        }

        holder.exchange_des_tv.setText(datas.get(i).getIssueDesc());

        return view;
    }


    /**
     * Caches the three labels in each inflated row's tag.
     */
    static class ViewHolder{
        TextView exchange_date_tv,exchange_state_tv,exchange_des_tv;
    }
}
