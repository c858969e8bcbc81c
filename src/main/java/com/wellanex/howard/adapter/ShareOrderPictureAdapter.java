/*
 * Shows the images of a shared order as square cells, loading each by its URL. Cell width and
 * height are fixed when the adapter is built.
 */
package com.wellanex.howard.adapter;

import android.content.Context;

import com.wellanex.howard.R;
import com.wellanex.howard.adapter.uitis.CommonAdapter;
import com.wellanex.howard.adapter.uitis.ViewHolder;
import com.wellanex.howard.bean.ShareOrderInfo;
import com.wellanex.howard.utils.DensityUtils;
import com.wellanex.howard.utils.UiUtils;

public class ShareOrderPictureAdapter extends CommonAdapter<ShareOrderInfo.ReturnInfoBean.SorListBean> {


    private int itemHeight;

    public ShareOrderPictureAdapter(Context context, int layoutId) {
        super(context, layoutId);
        // Example: if getScreenW gives 1080 and dip2px(90) gives 270, each cell is (1080 - 270) /
        // 3 = 270 pixels.
        itemHeight = (DensityUtils.getScreenW(context) - UiUtils.dip2px(90)) / 3;
    }

    @Override
    public void convert(ViewHolder holder, ShareOrderInfo.ReturnInfoBean.SorListBean sorListBean) {

        // Width and height are both set on each bind, so recycled cells stay square at the size
        // computed in the constructor.
        holder.getView(R.id.pic_img).getLayoutParams().width = itemHeight;
        holder.getView(R.id.pic_img).getLayoutParams().height = itemHeight;

        holder.setImageUrl(R.id.pic_img, sorListBean.getShareImg());
    }
}
