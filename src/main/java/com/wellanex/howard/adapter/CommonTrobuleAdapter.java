/*
 * Shows a FAQ list in a RecyclerView. Each entry's open flag decides whether its answer, separator
 * line and down arrow show, or whether it collapses to the title with a right arrow. Tapping the
 * title area only reports the position to an OnMyItemClickListener. The adapter never changes the
 * flag itself, so the caller toggles the entry's open state and has the adapter rebind it.
 */
package com.wellanex.howard.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wellanex.howard.R;
import com.wellanex.howard.bean.TroubleInfo;

import java.util.List;

/**
 * @desc 常见问题适配器类
 */

public class CommonTrobuleAdapter extends RecyclerView.Adapter<CommonTrobuleAdapter.ViewHolder> {
    /**
     * The caller's list, read by reference on each bind; a null list yields no rows.
     */
    private List<TroubleInfo.ReturnInfoBean> datas;
    private Context context;


    public CommonTrobuleAdapter(Context context, List<TroubleInfo.ReturnInfoBean> datas) {
        this.context = context;
        this.datas = datas;
    }

    @Override
    public CommonTrobuleAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = View.inflate(context, R.layout.common_trouble_list_item, null);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CommonTrobuleAdapter.ViewHolder holder, int position) {
        // The state is set in both branches because holders are recycled; without the else branch,
        // a row once bound as open would keep its answer visible when reused for a closed entry.
        if (datas.get(position).isOpen()) {
            holder.layout_content.setVisibility(View.VISIBLE);
            holder.image_right.setImageResource(R.drawable.arrow_down2x);
            holder.view_line.setVisibility(View.VISIBLE);
        } else {
            holder.layout_content.setVisibility(View.GONE);
            holder.image_right.setImageResource(R.drawable.arrow_right2x);
            holder.view_line.setVisibility(View.GONE);
        }
        // Title and answer text are bound for closed entries too, so opening an entry needs only a
        // rebind and no new data.
        holder.tv_title.setText(datas.get(position).getFaqTitle());
        holder.tv_content.setText(datas.get(position).getFaqText());
    }

    @Override
    public int getItemCount() {
        return datas == null ? 0 : datas.size();
    }

    /**
     * It is an inner class so that the click handler reads the adapter's listener field at tap
     * time.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout layout_title;
        private LinearLayout layout_content;
        private TextView tv_title;
        private TextView tv_content;
        private ImageView image_right;
        private View view_line;

        public ViewHolder(View itemView) {
            super(itemView);
            layout_title = (RelativeLayout) itemView.findViewById(R.id.layout_title);
            layout_content = (LinearLayout) itemView.findViewById(R.id.layout_content);
            tv_title = (TextView) itemView.findViewById(R.id.tv_title);
            tv_content = (TextView) itemView.findViewById(R.id.tv_content);
            image_right = (ImageView) itemView.findViewById(R.id.image_right);
            view_line = itemView.findViewById(R.id.view_line);
            // Only the title layout takes clicks, so taps on the expanded answer are not reported.
            layout_title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (onMyItemClickListener != null) {
                        // getLayoutPosition gives the row's position at the moment of the tap.
                        onMyItemClickListener.onItemClick(view, getLayoutPosition());
                    }
                }
            });
        }
    }

    private OnMyItemClickListener onMyItemClickListener;


    public void setOnMyItemClickListener(OnMyItemClickListener onMyItemClickListener) {
        this.onMyItemClickListener = onMyItemClickListener;
    }

    public interface OnMyItemClickListener {
        void onItemClick(View view, int position);
    }
}
