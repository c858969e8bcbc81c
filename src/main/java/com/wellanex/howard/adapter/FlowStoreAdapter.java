/*
 * Shows a list of SpecListBean entries as rows of the flow_store_list_item layout, each with a
 * Glide-loaded portrait image, the spec name, its list description and the discount price. Row
 * views are looked up once in ViewHolder and filled per position in onBindViewHolder. Taps go to
 * an optional OnMyItemClickListener that the caller registers through setOnMyItemClickListener.
 */
package com.wellanex.howard.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.wellanex.howard.R;
import com.wellanex.howard.bean.flow.SpecListBean;

import java.util.List;

//流量商城的list
public class FlowStoreAdapter extends RecyclerView.Adapter<FlowStoreAdapter.ViewHolder>{

    private Context context;
    /**
     * Held by reference, not copied, so changes to the caller's list reach the screen only after
     * the adapter is told to refresh.
     */
    private List<SpecListBean> datas;
    private OnMyItemClickListener onMyItemClickListener;

    public FlowStoreAdapter(Context context, List<SpecListBean> datas) {
        this.context = context;
        this.datas = datas;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = View.inflate(context, R.layout.flow_store_list_item, null);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Glide.with(context).load(datas.get(position).getPortraitUrl()).into(holder.image_overlying);
        holder.tv_flowtitle.setText(datas.get(position).getSpecName());
        holder.tv_flow_des.setText(datas.get(position).getListDesc());
        // The price is shown with a ￥ sign in front of whatever getDiscountPrice returns, so a
        // value of 9.9 shows as ￥9.9.
        holder.tv_flow_price.setText("￥" + datas.get(position).getDiscountPrice());
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the view shows no rows instead of failing.
        return datas == null ? 0 : datas.size();
    }


   class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView image_overlying;
        private TextView tv_flowtitle;
        private TextView tv_flow_des;
        private TextView tv_flow_price;

        public ViewHolder(View itemView) {
            super(itemView);
            image_overlying = (ImageView) itemView.findViewById(R.id.image_overlying);
            tv_flowtitle = (TextView) itemView.findViewById(R.id.tv_flowtitle);
            tv_flow_des = (TextView) itemView.findViewById(R.id.tv_flow_des);
            tv_flow_price = (TextView) itemView.findViewById(R.id.tv_flow_price);

            // One listener per holder, set when the holder is created, so it stays valid as the
            // holder is rebound to other positions.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != onMyItemClickListener) {
                        // getLayoutPosition is read at tap time, giving the row's current place in
                        // the layout rather than the place it was first bound at.
                        onMyItemClickListener.onItemClick(v, getLayoutPosition());
                    }
                }
            });

        }
    }
    /**
     * Taps before a listener is set, or after passing null, are dropped by the null check in the
     * holder.
     */
    public void setOnMyItemClickListener(OnMyItemClickListener onMyItemClickListener) {
        this.onMyItemClickListener = onMyItemClickListener;
    }

    public interface OnMyItemClickListener {
        void onItemClick(View view, int position);
    }


}
