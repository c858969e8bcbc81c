/*
 * Supplies order rows to an AdapterView. getView inflates the row layout only when no recycled
 * view is offered and caches its child views in a ViewHolder stored as the view's tag. It then
 * fills the date, waybill number, spec, remark, total and image from the order at that position.
 */
package com.wellanex.howard.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.wellanex.howard.R;
import com.wellanex.howard.bean.DeviceOrderInfo;

import java.util.List;

public class UserOrderAdapter extends BaseAdapter {
    private Context context;
    private List<DeviceOrderInfo.ReturnInfoBean> datas;

    public UserOrderAdapter(Context context, List<DeviceOrderInfo.ReturnInfoBean> datas) {
        this.context = context;
        this.datas = datas;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the widget asks for no rows instead of failing.
        return datas==null?0:datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so an id does not follow an order if the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means no recycled row is available, so the layout is inflated and its
        // lookups are done once. Otherwise the holder saved in the tag is reused.
        if(convertView == null){
            convertView = View.inflate(context,R.layout.user_order_listitem,null);
            holder = new ViewHolder();
            holder.tv_order_date = (TextView) convertView.findViewById(R.id.tv_order_date);
            holder.image_order = (ImageView) convertView.findViewById(R.id.image_order);
            holder.tv_express_company = (TextView) convertView.findViewById(R.id.tv_express_company);
            holder.tv_express_number = (TextView) convertView.findViewById(R.id.tv_express_number);
            holder.tv_order_name = (TextView) convertView.findViewById(R.id.tv_order_name);
            holder.tv_order_des = (TextView) convertView.findViewById(R.id.tv_order_des);
            holder.tv_order_money = (TextView) convertView.findViewById(R.id.tv_order_money);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        //设置数据
        holder.tv_order_date.setText("下单时间: "+datas.get(position).getCreateDate());
        // The courier label is fixed text, the same for every order, unlike the other fields,
        // which come from the data.
        holder.tv_express_company.setText("快递公司: 速尔快递");
        holder.tv_express_number.setText("快递单号: "+datas.get(position).getWaybillNo());
        holder.tv_order_des.setText(datas.get(position).getSpecName());
        holder.tv_order_name.setText(datas.get(position).getRemark());
        holder.tv_order_money.setText("总计￥ "+datas.get(position).getOrderSum());
        // Glide loads the image asynchronously into the row's ImageView. The view is passed on
        // each bind, so a reused row is pointed at the current order's image.
        Glide.with(context).load(datas.get(position).getPortraitUrl()).into(holder.image_order);
        return convertView;
    }
    static class ViewHolder{
        TextView tv_order_date;
        TextView tv_express_company;
        TextView tv_express_number;
        TextView tv_order_des;
        TextView tv_order_name;
        TextView tv_order_money;
        ImageView image_order;
    }
}
