/*
 * Fills each cell of a shop list from AllShopInfo.DataBean through the shared CommonAdapter, which
 * supplies the holder for the given layout id and calls convert once per item. Each cell shows the
 * commodity image and name, a sale progress bar with total and remaining counts, and opens a
 * detail screen on tap.
 */
package com.wellanex.howard.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.wellanex.howard.R;
import com.wellanex.howard.activity.MyOpenDetailActivity;
import com.wellanex.howard.adapter.uitis.CommonAdapter;
import com.wellanex.howard.adapter.uitis.ViewHolder;
import com.wellanex.howard.bean.AllShopInfo;
import com.wellanex.howard.view.SaleProgeress;

import java.util.List;

public class HomeAllShopAdapter extends CommonAdapter<AllShopInfo.DataBean> {

    private Context mContext;
    private Intent intent;
    private int itemWidth;

    public HomeAllShopAdapter(Context context, List<AllShopInfo.DataBean> datas, int layoutId, int itemWidth) {
        super(context, datas, layoutId);
        this.mContext = context;
        this.itemWidth = itemWidth;
        intent = new Intent();
    }


    @Override
    public void convert(ViewHolder holder, final AllShopInfo.DataBean bean) {
        View img_commodity = holder.getView(R.id.img_commodity);
        // Forces the image width to the value passed to the constructor, so every cell gets the
        // same width whatever the layout file says.
        img_commodity.getLayoutParams().width = itemWidth;//宽度由构造时传入


        // The image address is the bean's URL prefix joined directly to the first intro image
        // name, with no separator added.
        holder.setImageUrl(R.id.img_commodity, bean.getUrlPrefix() + bean.getIntroduceImg1())
              .setText(R.id.tv_commodity_name, bean.getActivity().getCommodityName());

        SaleProgeress start_progressbar = holder.getView(R.id.start_progressbar);
        start_progressbar.setMax(bean.getActivity().getMaxJoinPeople());
        // Progress is the number already joined, so with 100 maximum and 30 remaining the bar
        // shows 70 of 100.
        start_progressbar.setProgress(bean.getActivity().getMaxJoinPeople() - bean.getActivity().getRemaineWishingNo());

        holder.setText(R.id.tv_total_count, bean.getActivity().getMaxJoinPeople() + "")
                .setText(R.id.tv_remain_count, bean.getActivity().getRemaineWishingNo() + "");

        // The listener is replaced on every bind and captures that bind's bean, so a reused cell
        // opens the item it currently shows.
        holder.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent.setClass(mContext,MyOpenDetailActivity.class);
                Bundle bundle = new Bundle();
                // The detail screen gets both the activity id and the commodity id in one bundle.
                bundle.putInt("activityId", bean.getActivity().getId());
                bundle.putInt("commodityId", bean.getActivity().getCommodityId());
                intent.putExtras(bundle);
                mContext.startActivity(intent);
            }
        });
    }
}
