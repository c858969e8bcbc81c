/*
 * Lists connected devices in a RecyclerView, one row per DevicesInfo, showing the device name and,
 * in the label named for state, its IP address. It has no click handling. The caller's list is
 * held by reference and read on each bind.
 */
package com.wellanex.howard.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.wellanex.howard.R;
import com.wellanex.howard.bean.DevicesInfo;

import java.util.List;

/**
 * @desc 已连接设备列表适配器类
 */

public class ConnectedDeviceAdapter extends RecyclerView.Adapter<ConnectedDeviceAdapter.DeviceViewHolder> {
    private Context context;
    private List<DevicesInfo> datas;
    public ConnectedDeviceAdapter(Context context,List<DevicesInfo> datas){
        this.context=context;
        this.datas=datas;
    }

    @Override
    public ConnectedDeviceAdapter.DeviceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row is inflated without a parent, so the layout manager supplies default layout
        // parameters.
        View itemView = View.inflate(context, R.layout.device_connected_item_list, null);
        return new DeviceViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ConnectedDeviceAdapter.DeviceViewHolder holder, int position) {
        holder.tv_device_name.setText(datas.get(position).getName());
        // The state label is filled with the device's IP, not with a status value.
        holder.tv_device_state.setText(datas.get(position).getIp());
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return datas==null?0:datas.size();
    }
    
     class DeviceViewHolder extends RecyclerView.ViewHolder{
        private TextView tv_device_name,tv_device_state;
         public DeviceViewHolder(View itemView) {
             super(itemView);
             tv_device_name = (TextView) itemView.findViewById(R.id.tv_device_name);
             tv_device_state = (TextView) itemView.findViewById(R.id.tv_device_state);
         }
     }
}
