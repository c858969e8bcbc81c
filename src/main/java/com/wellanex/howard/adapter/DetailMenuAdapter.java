/*
 * Binds menu titles into rows of the shared CommonAdapter. The selected entry shows in black with
 * its marker view visible, and all others show in gray with the marker gone.
 */
package com.wellanex.howard.adapter;

import android.content.Context;
import android.view.View;

import com.wellanex.howard.R;
import com.wellanex.howard.adapter.uitis.CommonAdapter;
import com.wellanex.howard.adapter.uitis.ViewHolder;
import com.wellanex.howard.bean.MenuInfo;

import java.util.List;

/**
 * @desc 详细菜单适配器
 */

public class DetailMenuAdapter extends CommonAdapter<MenuInfo> {
    /**
     * Kept to resolve the two title colors on each bind.
     */
    private Context context;
    public DetailMenuAdapter(Context context, List<MenuInfo> datas, int layoutId) {
        super(context, datas, layoutId);
        this.context = context;
    }


    @Override
    public void convert(ViewHolder holder, MenuInfo menuInfo) {
        holder.setText(R.id.tv_title, menuInfo.getTitle());
        // Both branches set the color and the marker visibility, so a recycled row cannot keep the
        // selected look.
        if(menuInfo.isSelected()){
            holder.setTextColor(R.id.tv_title,context.getResources().getColor(R.color.black));
            holder.setVisibility(R.id.selected_view,View.VISIBLE);
        }else{
            holder.setTextColor(R.id.tv_title,context.getResources().getColor(R.color.gray_text3));
            holder.setVisibility(R.id.selected_view,View.GONE);
        }
    }
}
