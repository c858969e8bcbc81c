/*
 * Binds upcoming activity items to RecyclerView rows, each showing a commodity image, name, issue
 * label and a progress bar of joined against maximum participants. Every row's root layout uses
 * this adapter as its click handler and carries its bean as the view tag. onClick reads that tag
 * back and forwards the bean to the listener set through setItemClickListener.
 */
package com.wellanex.howard.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellanex.howard.R;
import com.wellanex.howard.bean.WillOpenInfo;
import com.wellanex.howard.bitmap.BitmapManager;
import com.wellanex.howard.callback.ListItemClickListener;
import com.wellanex.howard.view.SaleProgeress;

import java.util.List;

/**
 * FileName:WillOpenAdapter.java <br>
 */
public class WillOpenAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    private List<WillOpenInfo.DataBean> mDatas;
    private Context mContext;
    /**
     * Stays null until setItemClickListener is called, and clicks before then are ignored.
     */
    private ListItemClickListener<WillOpenInfo.DataBean> listener;
    public WillOpenAdapter(Context context, List<WillOpenInfo.DataBean> datas) {
        mContext = context;
        mDatas = datas;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = View.inflate(mContext, R.layout.will_open_list_item, null);
        return new MyViewholder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MyViewholder willOpenHolder = (MyViewholder) holder;
        WillOpenInfo.DataBean dataBean = mDatas.get(position);
        // The image address is the bean's URL prefix joined directly to the first introduce image
        // name, with no separator added.
        BitmapManager.get().display(willOpenHolder.img_commodity, dataBean.getUrlPrefix() + dataBean.getIntroduceImg1());
        willOpenHolder.tv_commodity_name.setText(dataBean.getActivity().getCommodityName());
        willOpenHolder.tv_show_name.setText("期号：" + dataBean.getActivity().getShowName());
        willOpenHolder.start_progressbar.setMax(dataBean.getActivity().getMaxJoinPeople());
        // Progress is the number already joined, that is maximum minus remaining. For example, a
        // maximum of 100 with 30 remaining gives 70 of 100.
        willOpenHolder.start_progressbar.setProgress(dataBean.getActivity().getMaxJoinPeople() - dataBean.getActivity().getRemaineWishingNo());
        // Produces text such as 总需100人次/剩余30人次, giving the total needed and the remaining counts.
        willOpenHolder.tv_total_count.setText("总需" + dataBean.getActivity().getMaxJoinPeople()+"人次/"+"剩余"+dataBean.getActivity().getRemaineWishingNo()+"人次");

        // One shared listener serves all rows, and the tag set next is what tells them apart. The
        // tag is reset on each bind, so a recycled row reports its current bean.
        willOpenHolder.parent_layout.setOnClickListener(this);
        willOpenHolder.parent_layout.setTag(dataBean);
    }

    @Override
    public int getItemCount() {
        return mDatas == null ? 0 : mDatas.size();
    }

    @Override
    public void onClick(View v) {
        // The instanceof check skips views whose tag is missing or of another type, so only row
        // roots bound above reach the listener.
        if (v.getTag() instanceof WillOpenInfo.DataBean) {
            WillOpenInfo.DataBean dataBean = (WillOpenInfo.DataBean) v.getTag();
            if (listener != null) {
                listener.onItemClick(dataBean);
            }
        }
    }

    class MyViewholder extends RecyclerView.ViewHolder {
        private LinearLayout parent_layout;
        private ImageView img_commodity;
        private TextView tv_commodity_name;
        private TextView tv_show_name;
        private SaleProgeress start_progressbar;
        private TextView tv_total_count;

        public MyViewholder(View itemView) {
            super(itemView);
            parent_layout = (LinearLayout) itemView.findViewById(R.id.parent_layout);
            img_commodity = (ImageView) itemView.findViewById(R.id.img_commodity);
            tv_commodity_name = (TextView) itemView.findViewById(R.id.tv_commodity_name);
            tv_show_name = (TextView) itemView.findViewById(R.id.tv_show_name);
            start_progressbar = (SaleProgeress) itemView.findViewById(R.id.start_progressbar);
            tv_total_count = (TextView) itemView.findViewById(R.id.tv_total_count);
        }
    }

    public void setItemClickListener(ListItemClickListener<WillOpenInfo.DataBean> listener) {
        this.listener = listener;
    }
}
