/*
 * Renders type entries as titled rows and highlights one selected row. The selected row shows its
 * underline view and switches its background from the type background color to white.
 */
package com.wellanex.howard.adapter;

import android.content.Context;
import android.view.View;

import com.wellanex.howard.R;
import com.wellanex.howard.adapter.uitis.CommonAdapter;
import com.wellanex.howard.adapter.uitis.ViewHolder;
import com.wellanex.howard.bean.TypeInfo;

import java.util.List;

public class TypeMenuAdapter extends CommonAdapter<TypeInfo.DataBean> {
    /**
     * Index of the highlighted row. It defaults to 0, so the first row is highlighted until
     * setSelectPosition is called.
     */
    private int mSelectPosition;
    private Context mContext;
    public TypeMenuAdapter(Context context, List<TypeInfo.DataBean> datas, int layoutId) {
        super(context, datas, layoutId);
        this.mContext = context;
    }

    public void setSelectPosition(int position) {
        mSelectPosition = position;
        // Rebinds every visible row so the old selection loses its highlight and the new one gains
        // it.
        notifyDataSetChanged();
    }
    @Override
    public void convert(ViewHolder holder, TypeInfo.DataBean typeBean) {
        holder.setText(R.id.tv_title,typeBean.getName());
        if (mSelectPosition == holder.getPosition()) {
            holder.setVisibility(R.id.view_line,View.VISIBLE);
            holder.setBackgroundColor(R.id.root_layout,R.color.white,mContext);
        } else {
            holder.setVisibility(R.id.view_line,View.INVISIBLE);
            holder.setBackgroundColor(R.id.root_layout,R.color.type_bg,mContext);
        }
    }
}
