/*
 * Shows a list of finished draws, one row per WinnerInfo.DataBean, with the goods image and name,
 * issue label, participation count, winning number, a fixed "drawn" status, and the winner's
 * avatar and nickname. RecyclerView calls onCreateViewHolder to inflate a row and look up its
 * views once, and onBindViewHolder to fill them for a position. Each bind also stores that row's
 * bean as the tag of the row's outer layout. A click on that layout lands in this adapter's own
 * onClick, which reads the tag back and passes the bean to the listener set with
 * setItemClickListener.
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
import com.wellanex.howard.bean.flow.WinnerInfo;
import com.wellanex.howard.bitmap.BitmapManager;
import com.wellanex.howard.callback.ListItemClickListener;
import com.wellanex.howard.view.CircleImageView;

import java.util.List;

public class NewAllWinnerAdapter extends RecyclerView.Adapter<NewAllWinnerAdapter.MyViewHolder> implements View.OnClickListener {

    private Context context;

    /**
     * Used as given, not copied, so changes to the caller's list show up once the adapter is
     * notified; a null list counts as empty.
     */
    private List<WinnerInfo.DataBean> datas;
    /**
     * Optional; while it is null, row clicks are ignored.
     */
    private ListItemClickListener<WinnerInfo.DataBean> itemClickListener;

    public NewAllWinnerAdapter(Context context, List<WinnerInfo.DataBean> datas) {
        this.context = context;
        this.datas = datas;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = View.inflate(context, R.layout.new_all_winner_list_item, null);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // The goods image path from the bean is appended to a fixed server prefix, while the
        // winner avatar below is passed to BitmapManager exactly as the bean holds it.
        BitmapManager.get().display(holder.img_commodity, "http://shop.example/indiana/uploads/" + datas.get(position).getImg());
        holder.tv_commodity_name.setText(datas.get(position).getCommodityName());
        holder.tv_show_name.setText("期号：" + datas.get(position).getShowName());
        // The count in this label is the bean's getCommodityPrice value, so a value of 50 reads as
        // 50 participations.
        holder.tv_total_count.setText("共" + datas.get(position).getCommodityPrice() + "人次参与夺宝");
        holder.tv_win_number.setText(datas.get(position).getWishingNo());
        holder.tv_statu.setText("已开奖");
        BitmapManager.get().display(holder.img_winuser, datas.get(position).getWinUserImg());
        holder.tv_winuser_nickname.setText(datas.get(position).getWinUserName());

        // The listener is set and the tag rewritten on every bind because rows are recycled;
        // without the tag update, a reused row would report the bean it showed before.
        holder.parent_layout.setOnClickListener(this);
        holder.parent_layout.setTag(datas.get(position));
    }

    @Override
    public int getItemCount() {
        return datas == null ? 0 : datas.size();
    }

    @Override
    public void onClick(View v) {
        // The instanceof check skips views whose tag is missing or of another type, so only row
        // layouts bound above reach the listener.
        if (v.getTag() instanceof WinnerInfo.DataBean) {
            WinnerInfo.DataBean bean = (WinnerInfo.DataBean) v.getTag();
            if (itemClickListener != null) {
                itemClickListener.onItemClick(bean);
            }
        }
    }

    /**
     * Holds the row's child views so the findViewById lookups run once per inflated row and not on
     * every bind.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout parent_layout;
        private ImageView img_commodity;
        private TextView tv_commodity_name;
        private TextView tv_show_name;
        private TextView tv_total_count;
        private TextView tv_win_number;
        private TextView tv_statu;
        private CircleImageView img_winuser;
        private TextView tv_winuser_nickname;

        public MyViewHolder(View itemView) {
            super(itemView);
            parent_layout = (LinearLayout) itemView.findViewById(R.id.parent_layout);
            img_commodity = (ImageView) itemView.findViewById(R.id.img_commodity);
            tv_commodity_name = (TextView) itemView.findViewById(R.id.tv_commodity_name);
            tv_show_name = (TextView) itemView.findViewById(R.id.tv_show_name);
            tv_total_count = (TextView) itemView.findViewById(R.id.tv_total_count);
            tv_win_number = (TextView) itemView.findViewById(R.id.tv_win_number);
            tv_statu = (TextView) itemView.findViewById(R.id.tv_statu);
            img_winuser = (CircleImageView) itemView.findViewById(R.id.img_winuser);
            tv_winuser_nickname = (TextView) itemView.findViewById(R.id.tv_winuser_nickname);
        }
    }

    public void setItemClickListener(ListItemClickListener<WinnerInfo.DataBean> itemClickListener) {
        this.itemClickListener = itemClickListener;
    }
}
