/*
 * Shows ShopInfo items in a RecyclerView, each row an image loaded through BitmapManager with a
 * title and a subtitle. The list passed to the constructor is kept by reference and read by
 * position in both binding and clicks. Because of that, changes to the list must be followed by a
 * notify call on this adapter. An optional listener, set with setItemClickListener, receives the
 * ShopInfo of a tapped row.
 */
package com.test.vest.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.test.vest.bean.ShopInfo;
import com.wellanex.howard.R;
import com.wellanex.howard.bitmap.BitmapManager;
import com.wellanex.howard.callback.ListItemClickListener;

import java.util.List;

/**
 * 积分兑换商品列表
 */
public class CreditsExchangeAdapter_Vest extends RecyclerView.Adapter<CreditsExchangeAdapter_Vest.ViewHolder> {

    private Context context;
    /**
     * getItemCount treats null as an empty list, but onBindViewHolder and the click handler read
     * it without a check.
     */
    private List<ShopInfo> datas;
    private ListItemClickListener<ShopInfo> itemClickListener;

    public CreditsExchangeAdapter_Vest(Context context, List<ShopInfo> datas) {
        this.context = context;
        this.datas = datas;
    }

    public void setItemClickListener(ListItemClickListener<ShopInfo> itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with a null parent, so the RecyclerView does not supply the row root's layout
        // parameters.
        return new ViewHolder(View.inflate(context, R.layout.credits_exchange_item_vest, null));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ShopInfo shopInfo = datas.get(position);
        BitmapManager.get().display(holder.img_shop, shopInfo.getImageUrl());
        holder.tv_title.setText(shopInfo.getTitle());
        holder.tv_subtitle.setText(shopInfo.getSubtitle());
    }

    @Override
    public int getItemCount() {
        return datas == null ? 0 : datas.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView img_shop;
        private TextView tv_title;
        private TextView tv_subtitle;

        public ViewHolder(View itemView) {
            super(itemView);
            img_shop = (ImageView) itemView.findViewById(R.id.img_shop);
            tv_title = (TextView) itemView.findViewById(R.id.tv_title);
            tv_subtitle = (TextView) itemView.findViewById(R.id.tv_subtitle);
            // The handler is attached once per holder and looks up the item when tapped, through
            // getLayoutPosition, so a recycled holder reports the row it currently shows.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // itemClickListener is read when the row is tapped, so it can be set after the
                    // holders already exist.
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(datas.get(getLayoutPosition()));
                    }
                }
            });
        }
    }
}
