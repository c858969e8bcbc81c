/*
 * Feeds a RecyclerView with share-order posts: avatar, nickname, time, a title from show and
 * commodity names, share text, and a nested grid of the post's pictures. onCreateViewHolder
 * inflates a row and builds its holder, and onBindViewHolder fills it and hands the picture list
 * to the holder's own grid adapter. A tap on a grid picture goes through PicLookClickListener to
 * toPicture, which opens ShowImageActivity with all the post's image URLs and the tapped index.
 */
package com.wellanex.howard.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellanex.howard.R;
import com.wellanex.howard.activity.ShowImageActivity;
import com.wellanex.howard.bean.ShareOrderInfo;
import com.wellanex.howard.bitmap.BitmapManager;
import com.wellanex.howard.view.CircleImageView;
import com.wellanex.howard.view.IGridView;

import java.util.List;

public class ShareOrderAdapter extends RecyclerView.Adapter {


    private Context context;

    /**
     * May be null; getItemCount then reports zero rows.
     */
    private List<ShareOrderInfo.ReturnInfoBean> datas;

    public ShareOrderAdapter(Context context, List<ShareOrderInfo.ReturnInfoBean> datas) {
        this.context = context;
        this.datas = datas;
    }

    /**
     * Overwritten on each onCreateViewHolder call, so it points at the last holder created, not at
     * any given position; reloadBitmapResours reads it.
     */
    public ShareOrderListViewHolder shareOrderListViewHolder;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = View.inflate(context, R.layout.share_order_list_item, null);
        shareOrderListViewHolder = new ShareOrderListViewHolder(view);
        return shareOrderListViewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ShareOrderListViewHolder viewHolder = (ShareOrderListViewHolder) holder;

        BitmapManager.get().display(viewHolder.img_user, datas.get(position).getUserImg());
        viewHolder.tv_nike_name.setText(datas.get(position).getNiceName());
        viewHolder.tv_time.setText(datas.get(position).getCreateDate());
        // For example, show name 12 and commodity Phone give 第12期Phone.
        viewHolder.tv_show_name.setText("第" + datas.get(position).getShowName() + "期" + datas.get(position).getCommodityName());
        viewHolder.tv_content.setText(datas.get(position).getShareDesc());

        // The holder's adapter is reused and only its data is swapped; it is then set on the grid
        // again so the grid picks up the new list.
        viewHolder.picAdapter.setDatas(datas.get(position).getSorList());
        viewHolder.pic_gridview.setAdapter(viewHolder.picAdapter);
        // The listener captures this row's bean, so a tap opens that post's pictures; it is
        // attached only when the post has at least one picture.
        if (datas.get(position).getSorList().size() > 0) {
            // 查看大图
            viewHolder.pic_gridview.setOnItemClickListener(new PicLookClickListener(datas.get(position)));
        }
    }

    public class PicLookClickListener implements AdapterView.OnItemClickListener {

        private ShareOrderInfo.ReturnInfoBean bean;

        public PicLookClickListener(ShareOrderInfo.ReturnInfoBean bean) {
            this.bean = bean;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            toPicture(position, bean.getSorList());
        }
    }

    /**
     * Copies each picture's share image URL in list order so the grid position indexes the same
     * picture; for example, three pictures with the second tapped send three URLs and position 1.
     */
    private void toPicture(int position, List<ShareOrderInfo.ReturnInfoBean.SorListBean> sorList) {
        Intent intent = new Intent(context, ShowImageActivity.class);
        String[] imags = new String[sorList.size()];
        String[] smalImgs = new String[sorList.size()];
        for (int i = 0; i < sorList.size(); i++) {
            imags[i] = sorList.get(i).getShareImg();
            smalImgs[i] = sorList.get(i).getShareImg();
        }
        intent.putExtra(ShowImageActivity.IMAGEURLS, imags);
        intent.putExtra(ShowImageActivity.IMAGE_POSITION, position);
        context.startActivity(intent);
    }

    @Override
    public int getItemCount() {
        return datas == null ? 0 : datas.size();
    }

    /**
     * Looks up the row's views once and gives each holder its own picture adapter, so nested grids
     * in different rows don't share adapter state.
     */
    class ShareOrderListViewHolder extends RecyclerView.ViewHolder {

        private CircleImageView img_user;
        private TextView tv_nike_name;
        private TextView tv_time;
        private TextView tv_show_name;
        private TextView tv_content;
        public IGridView pic_gridview;
        private ShareOrderPictureAdapter picAdapter;

        public ShareOrderListViewHolder(View itemView) {
            super(itemView);
            img_user = (CircleImageView) itemView.findViewById(R.id.img_user);
            tv_nike_name = (TextView) itemView.findViewById(R.id.tv_nike_name);
            tv_time = (TextView) itemView.findViewById(R.id.tv_time);
            tv_show_name = (TextView) itemView.findViewById(R.id.tv_show_name);
            tv_content = (TextView) itemView.findViewById(R.id.tv_content);
            pic_gridview = (IGridView) itemView.findViewById(R.id.pic_gridview);
            picAdapter = new ShareOrderPictureAdapter(context, R.layout.share_order_picture_item);
            pic_gridview.setAdapter(picAdapter);
        }
    }


    /* 剔除大图资源 */
    public void reloadBitmapResours() {
        // Walks the grid's current children and clears the imgview_cancel tag and the bitmap of
        // each pic_img found; children without that view are skipped.
        if (shareOrderListViewHolder != null && shareOrderListViewHolder.pic_gridview != null) {
            for (int i = 0; i < shareOrderListViewHolder.pic_gridview.getChildCount(); i++) {
                ImageView iv = (ImageView) shareOrderListViewHolder.pic_gridview.getChildAt(i).findViewById(R.id.pic_img);
                if (iv != null) {
                    iv.setTag(R.id.imgview_cancel, null);
                    iv.setImageBitmap(null);
                }
            }
        }
    }

}
