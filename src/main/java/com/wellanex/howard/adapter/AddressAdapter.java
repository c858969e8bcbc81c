/*
 * Shows a list of shipping addresses in a ListView, one row per AddressInfo, and passes taps on
 * each row's default, edit and delete labels to a caller-supplied ItemSubViewClickListener
 * together with the row position. getView reuses row views through a ViewHolder kept in each
 * view's tag. The two default-marker drawables are loaded once in the constructor and shared by
 * every row. The adapter holds the caller's list by reference and never edits it, so changes to
 * that list appear once the ListView redraws.
 */
package com.wellanex.howard.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.wellanex.howard.R;
import com.wellanex.howard.bean.AddressInfo;

import java.util.List;

/**
 * @desc 地址管理适配器类
 */

public class AddressAdapter extends BaseAdapter {

    /**
     * The caller's list, kept by reference; a null list yields zero rows.
     */
    private List<AddressInfo> list;
    private Context contex;

    /**
     * Callbacks for the three tappable labels in a row; each one receives the row position and the
     * tapped view, so the caller decides what delete, edit or set-default does.
     */
    public interface ItemSubViewClickListener {
        void deleteOnClick(int postion, View v);

        void editOnClick(int postion, View v);
        
        void setDefaultOnClick(int postion,View v);
    }

    private ItemSubViewClickListener listener;
    /**
     * Drawables for the selected and unselected default-address marker, shared by all rows; they
     * stay null if the constructor is given a null context.
     */
    private Drawable imgSure;
    private Drawable imgCancle;

    public AddressAdapter(Context contex, List<AddressInfo> list, ItemSubViewClickListener listener) {
        this.contex = contex;
        this.list = list;
        this.listener = listener;
        // The drawables are loaded only when a context is present; getView also needs the context
        // to inflate rows.
        if (contex != null) {
            imgSure = contex.getResources().getDrawable(R.drawable.agree2x);
            imgCancle = contex.getResources().getDrawable(R.drawable.agree_not2x);
        }
    }


    @Override
    public int getCount() {
        // A null list counts as empty, so the ListView asks for no rows.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row position doubles as the item id.
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {

        ViewHolder holder;
        // Only a fresh row inflates the layout and looks up its six labels; a recycled row gets
        // them back from the tag set below, which avoids repeated findViewById calls.
        if (convertView == null) {
            convertView = View.inflate(contex, R.layout.address_manage_listitem, null);
            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.phone = (TextView) convertView.findViewById(R.id.phone);
            holder.detail_address = (TextView) convertView.findViewById(R.id.detail_address);
            holder.address_dafault = (TextView) convertView.findViewById(R.id.address_dafault);
            holder.address_edit = (TextView) convertView.findViewById(R.id.address_edit);
            holder.address_delete = (TextView) convertView.findViewById(R.id.address_delete);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.name.setText(list.get(position).getRecipient());
        holder.phone.setText(list.get(position).getRecipientPhone());
        // The region is optional: with a region the text reads "province,city,region,detail", and
        // without one it reads "province,city,detail", dropping both the region and its comma.
        String district = list.get(position).getRegion();
        if (!TextUtils.isEmpty(district)) {
            holder.detail_address.setText(list.get(position).getProvince() + "," + list.get(position).getCity() + "," + list.get(position).getRegion() + "," + list.get(position).getDetailsAddress());
        } else {
            holder.detail_address.setText(list.get(position).getProvince() + "," + list.get(position).getCity() + "," + list.get(position).getDetailsAddress());
        }

        //设置默认地址选中状态
        if (list.get(position).getDefaultFlag().equals("Y")) {
            // A flag of "Y" marks the default address and shows the selected marker, and any other
            // value shows the unselected one. setBounds is needed because setCompoundDrawables
            // draws a drawable only at the bounds it already has.
            imgSure.setBounds(0, 0, imgSure.getMinimumWidth(), imgSure.getMinimumHeight());
            holder.address_dafault.setCompoundDrawables(imgSure, null, null, null);
        } else {
            imgCancle.setBounds(0, 0, imgSure.getMinimumWidth(), imgCancle.getMinimumHeight());
            holder.address_dafault.setCompoundDrawables(imgCancle, null, null, null);
        }
        // Listeners are attached on every bind, not only at inflation, because a recycled row must
        // report its new position; each handler captures the final position passed to this call.
        if (listener != null) {
            holder.address_dafault.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.setDefaultOnClick(position, view);
                }
            });
            holder.address_edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.editOnClick(position, view);
                }
            });

            holder.address_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.deleteOnClick(position, view);
                }
            });

        }
        return convertView;
    }


    /**
     * Caches a row's six labels in the row view's tag, so they are looked up once per inflated
     * row.
     */
    static class ViewHolder {
        TextView name;
        TextView phone;
        TextView detail_address;
        TextView address_dafault;
        TextView address_edit;
        TextView address_delete;
    }
}
