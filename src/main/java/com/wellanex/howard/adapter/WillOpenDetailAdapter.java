/*
 * Feeds a pull-to-refresh list whose rows use four layouts, picked per item from the numeric type
 * each ParentBean reports. getItemViewType maps bean types 1–4 to view types 0–3. getView inflates
 * the matching layout once, caches its child views in a holder stored as the view's tag, and then
 * calls a per-type bind method. That method casts the bean to its concrete class and fills in text
 * and images. The constructor hooks a scroll listener into the list that shows or hides two
 * optional callbacks, so those listeners can be set at any time and take effect on the next
 * scroll. Share rows hold a picture grid whose taps open ShowImageActivity at the tapped picture.
 */
package com.wellanex.howard.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.wellanex.howard.R;
import com.wellanex.howard.activity.ShowImageActivity;
import com.wellanex.howard.bean.DrawDetailInfo;
import com.wellanex.howard.bean.ImgBean;
import com.wellanex.howard.bean.OldDrawInfo;
import com.wellanex.howard.bean.ParentBean;
import com.wellanex.howard.bean.ShareOrderInfo;
import com.wellanex.howard.bitmap.BitmapManager;
import com.wellanex.howard.callback.DrawDetailMenuShowListener;
import com.wellanex.howard.callback.DrawDetailMoveTopListener;
import com.wellanex.howard.view.CircleImageView;
import com.wellanex.howard.view.IGridView;

import java.util.List;

/**
 * ProjectName: howard <br>
 * FileName:  WillOpenDetailAdapter.java <br>
 * Description: 商品详情适配器 <br>
 */
public class WillOpenDetailAdapter extends BaseAdapter {

    /**
     * Held by reference, not copied; getCount and getView read it on every call, so the caller's
     * later edits show after the list is told the data changed.
     */
    private List<ParentBean> mDataLists;
    /**
     * Used both to inflate row layouts and to start the image viewer activity.
     */
    private Context mCotenxt;

    //这里要对应我们有多少种样式
    private final int TYPE_1 = 0;
    /**
     * ListView uses these values as indexes into its recycle pools, so they must stay in
     * 0..getViewTypeCount()-1.
     */
    private final int TYPE_2 = 1;
    private final int TYPE_3 = 2;
    private final int TYPE_4 = 3;

    /**
     * Both callbacks are optional; while one is null, the scroll handler skips it.
     */
    private DrawDetailMoveTopListener moveTopListener;
    private DrawDetailMenuShowListener menuShowListener;
    private PullToRefreshListView mListView;
    /**
     * Read only when a row view is first inflated, so calling setLineShow later affects newly
     * inflated rows, not recycled ones.
     */
    private boolean isShowLine = false;

    private boolean isScrolling = false;

    /**
     * listView must be non-null because the constructor calls into it at once to install the
     * scroll listener.
     */
    public WillOpenDetailAdapter(Context ctx, List<ParentBean> lists, PullToRefreshListView listView) {
        this.mCotenxt = ctx;
        this.mDataLists = lists;
        this.mListView = listView;
        mListView.setMyScrollListener(new PullToRefreshAdapterViewBase.MyScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (menuShowListener != null) {
                    // Shows the menu once the first visible position reaches 2, e.g. position 2 →
                    // VISIBLE and position 1 → GONE; this runs on every scroll event, not only
                    // when the state changes.
                    if (mListView.getRefreshableView().getFirstVisiblePosition() >= 2) {
                        menuShowListener.isVisible(View.VISIBLE);
                    } else {
                        menuShowListener.isVisible(View.GONE);
                    }
                }
                if (moveTopListener != null) {
                    // Strictly greater than 15: last visible position 16 shows the move-to-top
                    // control, 15 hides it.
                    if (mListView.getRefreshableView().getLastVisiblePosition() > 15) {
                        moveTopListener.isVisible(View.VISIBLE);
                    } else {
                        moveTopListener.isVisible(View.GONE);
                    }
                }
            }
        });
    }

    public void setLineShow(boolean isShowLine) {
        this.isShowLine = isShowLine;
    }

    @Override
    public int getCount() {
        return mDataLists.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, boxed, rather than the bean; code that needs the data must
        // index the list directly.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of distinct values getItemViewType can return, which is the four
        // TYPE constants.
        return 4; //这个方法返回将要创建的条目的类型的参数
    }

    /**
     * @param position item的位置0,1,2,3,4
     * @return 返回当前item的类型
     */
    @Override
    public int getItemViewType(int position) {

        //返回的是一个int类型的数
        int viewType = TYPE_2;
        // Starts from TYPE_2, so a bean whose type is outside 1–4 (say 5) is drawn as an image
        // row; such a bean must then be an ImgBean for setViewHolder2Show's cast.
        ParentBean bean = mDataLists.get(position);
        //这里是你之前传递过来的数值，所以我们要对它进行判断条目的分类
        if (bean.getType() == 1) {
            viewType = TYPE_1;
        } else if (bean.getType() == 2) {
            viewType = TYPE_2;
        } else if (bean.getType() == 3) {
            viewType = TYPE_3;
        } else if (bean.getType() == 4) {
            viewType = TYPE_4;
        }
        return viewType;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder1 mViewHolder1 = null;
        ViewHolder2 mViewHolder2 = null;
        ViewHolder3 mViewHolder3 = null;
        ViewHolder4 mViewHolder4 = null;
        int type = getItemViewType(position);
        // Fresh path: inflate the layout for this type, build its holder and attach it as the tag
        // so later recycles can find it.
        if (convertView == null) {
            switch (type) {
                //填充不同的布局
                case TYPE_1:
                    convertView = LayoutInflater.from(mCotenxt).inflate(R.layout.join_draw_item, parent, false);
                    mViewHolder1 = new ViewHolder1();
                    setViewHolder1(mViewHolder1, convertView);
                    break;
                case TYPE_2:
                    convertView = LayoutInflater.from(mCotenxt).inflate(R.layout.shop_detail_item, parent, false);
                    mViewHolder2 = new ViewHolder2();
                    setViewHolder2(mViewHolder2, convertView);
                    break;
                case TYPE_3:
                    convertView = LayoutInflater.from(mCotenxt).inflate(R.layout.old_draw_item, parent, false);
                    mViewHolder3 = new ViewHolder3();
                    setViewHolder3(mViewHolder3, convertView);
                    break;
                case TYPE_4:
                    convertView = LayoutInflater.from(mCotenxt).inflate(R.layout.share_order_list_item, parent, false);
                    mViewHolder4 = new ViewHolder4();
                    setViewHolder4(mViewHolder4, convertView);
                    break;
            }
        } else {
            // Recycled path: ListView only hands back a view made for the same view type, so the
            // tag cast matches the holder class chosen here.
            switch (type) {
                case TYPE_1:
                    mViewHolder1 = (ViewHolder1) convertView.getTag();
                    break;
                case TYPE_2:
                    mViewHolder2 = (ViewHolder2) convertView.getTag();
                    break;
                case TYPE_3:
                    mViewHolder3 = (ViewHolder3) convertView.getTag();
                    break;
                case TYPE_4:
                    mViewHolder4 = (ViewHolder4) convertView.getTag();
                    break;
            }
        }
        // Binding runs on both paths; only the holder local that matches type is non-null, and it
        // goes to the matching bind method.
        ParentBean bean = mDataLists.get(position);
        switch (type) {
            case TYPE_1:
                setViewHolder1Show(mViewHolder1, bean, position);
                break;
            case TYPE_2:
                setViewHolder2Show(mViewHolder2, bean, position);
                break;
            case TYPE_3:
                setViewHolder3Show(mViewHolder3, bean, position);
                break;
            case TYPE_4:
                setViewHolder4Show(mViewHolder4, bean, position);
                break;
        }

        return convertView;

    }

    public void setMoveToListener(DrawDetailMoveTopListener listener) {
        this.moveTopListener = listener;
    }

    public void setMenuShowListener(DrawDetailMenuShowListener menuShowListener) {
        this.menuShowListener = menuShowListener;
    }

    private void setViewHolder1(ViewHolder1 mViewHolder1, View convertView) {
        mViewHolder1.img_user = (CircleImageView) convertView.findViewById(R.id.img_user);
        mViewHolder1.tv_user_phone = (TextView) convertView.findViewById(R.id.tv_user_phone);
        mViewHolder1.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
        mViewHolder1.tv_join_count = (TextView) convertView.findViewById(R.id.tv_join_count);
        mViewHolder1.view_1 = convertView.findViewById(R.id.view_1);
        // The separator's visibility is fixed when the holder is built and is not changed again on
        // rebind.
        if (isShowLine) {
            mViewHolder1.view_1.setVisibility(View.VISIBLE);
        } else {
            mViewHolder1.view_1.setVisibility(View.GONE);
        }
        convertView.setTag(mViewHolder1);
    }

    private void setViewHolder2(ViewHolder2 mViewHolder2, View convertView) {
        mViewHolder2.image = (ImageView) convertView.findViewById(R.id.image);
        mViewHolder2.view_2 = convertView.findViewById(R.id.view_2);
        if (isShowLine) {
            mViewHolder2.view_2.setVisibility(View.VISIBLE);
        } else {
            mViewHolder2.view_2.setVisibility(View.GONE);
        }
        convertView.setTag(mViewHolder2);
    }

    private void setViewHolder3(ViewHolder3 mViewHolder3, View convertView) {
        mViewHolder3.img_user = (CircleImageView) convertView.findViewById(R.id.img_user);
        mViewHolder3.tv_show_name = (TextView) convertView.findViewById(R.id.tv_show_name);
        mViewHolder3.tv_win_user = (TextView) convertView.findViewById(R.id.tv_win_user);
        mViewHolder3.tv_current_join = (TextView) convertView.findViewById(R.id.tv_current_join);
        mViewHolder3.tv_win_number = (TextView) convertView.findViewById(R.id.tv_win_number);
        mViewHolder3.tv_open_time = (TextView) convertView.findViewById(R.id.tv_open_time);

        mViewHolder3.view_3 = convertView.findViewById(R.id.view_3);
        if (isShowLine) {
            mViewHolder3.view_3.setVisibility(View.VISIBLE);
        } else {
            mViewHolder3.view_3.setVisibility(View.GONE);
        }
        convertView.setTag(mViewHolder3);
    }

    private void setViewHolder4(ViewHolder4 mViewHolder4, View convertView) {
        mViewHolder4.img_user = (CircleImageView) convertView.findViewById(R.id.img_user);
        mViewHolder4.tv_nike_name = (TextView) convertView.findViewById(R.id.tv_nike_name);
        mViewHolder4.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
        mViewHolder4.tv_show_name = (TextView) convertView.findViewById(R.id.tv_show_name);
        mViewHolder4.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
        mViewHolder4.pic_gridview = (IGridView) convertView.findViewById(R.id.pic_gridview);
        mViewHolder4.view_4 = convertView.findViewById(R.id.view_4);
        // Each share-row view gets its own picture adapter, which is reused for whatever bean the
        // row is later rebound to.
        mViewHolder4.picAdapter = new ShareOrderPictureAdapter(mCotenxt, R.layout.share_order_picture_item);
        mViewHolder4.pic_gridview.setAdapter(mViewHolder4.picAdapter);
        if (isShowLine) {
            mViewHolder4.view_4.setVisibility(View.VISIBLE);
        } else {
            mViewHolder4.view_4.setVisibility(View.GONE);
        }
        convertView.setTag(mViewHolder4);
    }

    private void setViewHolder1Show(ViewHolder1 mViewHolder1, ParentBean baseBean, int position) {
        // Rows of type 1 must carry a DrawDetailInfo.DataBean.ListBean with a non-null user, since
        // both the avatar and the name read through getUser().
        DrawDetailInfo.DataBean.ListBean bean = (DrawDetailInfo.DataBean.ListBean) baseBean;
        BitmapManager.get().display(mViewHolder1.img_user, bean.getUser().getImg());
        mViewHolder1.tv_user_phone.setText(bean.getUser().getNiceName());
        mViewHolder1.tv_time.setText(bean.getPayTime());
        // Appends the count unit to the number, e.g. a buy number of 3 is shown as "3人次".
        mViewHolder1.tv_join_count.setText(bean.getBuyNumber() + "人次");
    }

    private void setViewHolder2Show(ViewHolder2 mViewHolder2, ParentBean baseBean, int position) {
        ImgBean bean = (ImgBean) baseBean;
        BitmapManager.get().display(mViewHolder2.image, bean.getImgUrl());
    }

    private void setViewHolder3Show(ViewHolder3 mViewHolder3, ParentBean baseBean, int position) {
        // Rows of type 3 must be OldDrawInfo.DataBean objects; the avatar and winner name come
        // from the nested user, and the other fields come straight from the bean.
        OldDrawInfo.DataBean bean = (OldDrawInfo.DataBean) baseBean;
        BitmapManager.get().display(mViewHolder3.img_user, bean.getUser().getImg());
        mViewHolder3.tv_show_name.setText(bean.getShowName());
        mViewHolder3.tv_win_user.setText(bean.getUser().getNiceName());
        mViewHolder3.tv_current_join.setText(bean.getWinBuyNumber() + "人次");
        mViewHolder3.tv_win_number.setText(bean.getWishingNo());
        mViewHolder3.tv_open_time.setText(bean.getUpdateTime());
    }

    private void setViewHolder4Show(ViewHolder4 mViewHolder4, ParentBean baseBean, int position) {
        // Rows of type 4 must be ShareOrderInfo.ReturnInfoBean objects.
        ShareOrderInfo.ReturnInfoBean bean = (ShareOrderInfo.ReturnInfoBean) baseBean;
        BitmapManager.get().display(mViewHolder4.img_user, bean.getUserImg());
        mViewHolder4.tv_nike_name.setText(bean.getNiceName());
        mViewHolder4.tv_time.setText(bean.getCreateDate());
        // Wraps the issue name and appends the commodity, e.g. show name "12" and commodity
        // "Phone" give "第12期Phone".
        mViewHolder4.tv_show_name.setText("第" + bean.getShowName() + "期" + bean.getCommodityName());
        mViewHolder4.tv_content.setText(bean.getShareDesc());
        // Loads this bean's pictures into the row's adapter and reattaches it to the grid, so a
        // recycled row shows the new bean's images.
        mViewHolder4.picAdapter.setDatas(bean.getSorList());
        mViewHolder4.pic_gridview.setAdapter(mViewHolder4.picAdapter);
        // getSorList() must be non-null here because size() is called on it; a click listener is
        // installed only when there is at least one picture.
        if (bean.getSorList().size() > 0) {
            mViewHolder4.pic_gridview.setOnItemClickListener(new PicLookClickListener(bean));
        }
    }

    /**
     * Copies each picture's share image URL into an array and opens the viewer with that array
     * plus the tapped index, e.g. tapping the second of three pictures passes position 1 and three
     * URLs.
     */
    private void toPicture(int position, List<ShareOrderInfo.ReturnInfoBean.SorListBean> datas) {
        Intent intent = new Intent(mCotenxt, ShowImageActivity.class);
        String[] imags = new String[datas.size()];
        String[] smalImgs = new String[datas.size()];
        for (int i = 0; i < datas.size(); i++) {
            imags[i] = datas.get(i).getShareImg();
            smalImgs[i] = datas.get(i).getShareImg();
        }
        intent.putExtra(ShowImageActivity.IMAGEURLS, imags);
        intent.putExtra(ShowImageActivity.IMAGE_POSITION, position);
        // Starts the activity through the adapter's context, so that context must be able to
        // launch activities.
        mCotenxt.startActivity(intent);

    }

    /**
     * Captures the bean at bind time, so a tap opens the pictures of the row it was bound to, with
     * the grid position as the start index.
     */
    public class PicLookClickListener implements AdapterView.OnItemClickListener {
        private ShareOrderInfo.ReturnInfoBean datas;

        public PicLookClickListener(ShareOrderInfo.ReturnInfoBean datas) {
            this.datas = datas;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            toPicture(position, datas.getSorList());
        }
    }

    /**
     * Holders cache findViewById results for one inflated row and live in that view's tag.
     */
    public class ViewHolder1 {
        public CircleImageView img_user;
        public TextView tv_user_phone;
        public TextView tv_time;
        public TextView tv_join_count;
        public View view_1;
    }

    public class ViewHolder2 {
        public ImageView image;
        public View view_2;
    }

    /**
     * Holder for type 3 rows, matching the views looked up in setViewHolder3.
     */
    public class ViewHolder3 {
        public CircleImageView img_user;
        public TextView tv_show_name;
        public TextView tv_win_user;
        public TextView tv_current_join;
        public TextView tv_win_number;
        public TextView tv_open_time;
        public View view_3;
    }

    /**
     * Its fields are private, yet the adapter still reads and writes them directly because Java
     * lets an outer class reach the private members of its inner classes.
     */
    public class ViewHolder4 {
        private CircleImageView img_user;
        private TextView tv_nike_name;
        private TextView tv_time;
        private TextView tv_show_name;
        private TextView tv_content;
        private IGridView pic_gridview;
        private ShareOrderPictureAdapter picAdapter;
        /**
         * Separator view whose visibility is set once from isShowLine when the holder is built.
         */
        public View view_4;
    }

}
