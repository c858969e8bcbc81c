/*
 * Renders lucky-draw records in one of two modes fixed at construction by comparing requestType
 * with LuckDrawActivity's LUCK_DRAW_CODE and WING_DRAW_CODE. In draw mode each row's status picks
 * which sub-layouts show, and in-progress rows run a one-second CountDownTimer kept in a
 * SparseArray keyed by the countdown TextView's hash. In win mode rows show exchange and share
 * buttons whose state depends on whether the record already has an exchange or share-order id. All
 * clicks go to one ListItemTypeClickListener with a type code: 0 for the whole row, 1 for
 * exchange, 2 for share. The owner should call cancelAllTimers when the list is torn down.
 */
package com.wellanex.howard.adapter;

import android.content.Context;
import android.os.CountDownTimer;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wellanex.howard.R;
import com.wellanex.howard.activity.LuckDrawActivity;
import com.wellanex.howard.bean.LuckInfo;
import com.wellanex.howard.bitmap.BitmapManager;
import com.wellanex.howard.callback.ListItemTypeClickListener;
import com.wellanex.howard.utils.ClickUtils;
import com.wellanex.howard.utils.TimeTools;
import com.wellanex.howard.view.CircleImageView;
import com.wellanex.howard.view.SaleProgeress;

import java.util.List;

public class LuckDrawAdapter extends RecyclerView.Adapter<LuckDrawAdapter.MyViewHolder> implements View.OnClickListener  {
    private List<LuckInfo.LuckBean> datas;
    private Context mContext;
    private int requestType;
    /**
     * Maps a countdown TextView's hashCode to the timer currently driving it, so a recycled holder
     * can find and cancel the timer from its previous binding.
     */
    private SparseArray<CountDownTimer> countDownCounters;

    /**
     * Receives row, exchange and share clicks; the row path checks it for null, but the exchange
     * and share handlers call it directly.
     */
    private ListItemTypeClickListener<LuckInfo.LuckBean> itemClickListener;

    public LuckDrawAdapter(Context context, List<LuckInfo.LuckBean> datas, int requestType) {
        this.mContext = context;
        this.datas = datas;
        this.requestType = requestType;
        this.countDownCounters = new SparseArray<>();
    }

    /**
     * Cancels every running countdown and then drops the map itself, so after this call the
     * adapter holds no timers and the null check below turns a second call into a no-op.
     */
    public void cancelAllTimers() {
        if (countDownCounters == null)
            return;
        int len = countDownCounters.size();
        for (int i = 0; i < len; i++) {
            // Iterates by index and resolves each key with keyAt, since SparseArray keys are
            // sparse hash values rather than positions.
            CountDownTimer cdt = countDownCounters.get(countDownCounters.keyAt(i));
            if (cdt != null) {
                cdt.cancel();
            }
        }
        countDownCounters.clear();
        countDownCounters = null;
    }

    @Override
    public LuckDrawAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with a null parent means the item root's layout_width and layout_height are
        // not applied as RecyclerView layout params.
        View view = View.inflate(mContext, R.layout.luck_draw_list_item, null);

        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final LuckDrawAdapter.MyViewHolder holder , final int position) {
        BitmapManager.get().display(holder.img_commodity, datas.get(position).getImg());

        holder.tv_commodity_name.setText(datas.get(position).getCommodityName());
        holder.tv_show_name.setText("期号："+datas.get(position).getShowName());
        holder.tv_buy_count.setText(datas.get(position).getBuyNumber()+"人次");

        // Both mode containers are reset on every bind because holders are recycled between rows;
        // each branch below then hides the one it does not use.
        holder.luckdraw_layout.setVisibility(View.VISIBLE);
        holder.user_winning_layout.setVisibility(View.GONE);

        // Statuses outside 0 to 4 match no case, so the status-specific views keep whatever state
        // the holder's previous row left.
        if (requestType == LuckDrawActivity.LUCK_DRAW_CODE){
            int status = datas.get(position).getStatus();
            switch (status) {
                case 0:
                    //进行中
                    holder.tv_statu_des.setVisibility(View.GONE);
                    holder.winuser_layout.setVisibility(View.GONE);
                    holder.countdown_layout.setVisibility(View.VISIBLE);
                    holder.start_progressbar.setVisibility(View.VISIBLE);
                    // The bar counts filled seats: with a price of 100 and 30 remaining, max is
                    // 100 and progress is 70.
                    holder.start_progressbar.setMax(datas.get(position).getCommodityPrice());
                    holder.start_progressbar.setProgress(datas.get(position).getCommodityPrice()-datas.get(position).getRemaineWishingNo());
                    holder.tv_total_count.setText("总需"+datas.get(position).getCommodityPrice() + "人次/剩余"+datas.get(position).getRemaineWishingNo()+"人次");
                    holder.tv_statu.setText("进行中");
                    holder.tv_statu.setTextColor(mContext.getResources().getColor(R.color.button_red));

                    // Remaining time is the parsed finish time minus now; a finish time 90 seconds
                    // ahead gives 90000 ms, which drives 90 ticks of one second each.
                    long longTime = TimeTools.strToMillis(datas.get(position).getFinishTime()) - System.currentTimeMillis();
                    setCountdownTime(longTime, holder);

                    break;
                // Status 1 has no body and falls through, so statuses 1 and 2 render the same
                // drawn-with-winner layout.
                case 1:
                    //已开奖
                case 2:
                    //已开奖
                    holder.tv_statu_des.setVisibility(View.GONE);
                    holder.countdown_layout.setVisibility(View.GONE);
                    holder.start_progressbar.setVisibility(View.GONE);
                    holder.winuser_layout.setVisibility(View.VISIBLE);
                    holder.tv_total_count.setText("共"+datas.get(position).getCommodityPrice() + "人次参与夺宝");
                    holder.tv_statu.setText("已开奖");
                    holder.tv_statu.setTextColor(mContext.getResources().getColor(R.color.gray_text));
                    BitmapManager.get().display(holder.img_winuser, datas.get(position).getWinUserImg());
                    holder.tv_winuser_phone.setText(datas.get(position).getWinUserName());
                    break;
                // Statuses 3 and 4 share the expired label and differ only in the secondary
                // description text; the status text colour is not set here, so it keeps the colour
                // from the holder's last binding.
                case 3:
                    //已过期，退款中
                    holder.tv_statu_des.setVisibility(View.VISIBLE);
                    holder.winuser_layout.setVisibility(View.GONE);
                    holder.countdown_layout.setVisibility(View.GONE);
                    holder.start_progressbar.setVisibility(View.GONE);
                    holder.tv_total_count.setText("共"+datas.get(position).getCommodityPrice() + "人次参与夺宝");
                    holder.tv_statu.setText("已过期");
                    holder.tv_statu_des.setText("退款中");
                    break;
                case 4:
                    //已退款
                    holder.tv_statu_des.setVisibility(View.VISIBLE);
                    holder.winuser_layout.setVisibility(View.GONE);
                    holder.countdown_layout.setVisibility(View.GONE);
                    holder.start_progressbar.setVisibility(View.GONE);
                    holder.tv_total_count.setText("共"+datas.get(position).getCommodityPrice() + "人次参与夺宝");
                    holder.tv_statu.setText("已过期");
                    holder.tv_statu_des.setText("已退款");
                    break;
            }
        }else if (requestType == LuckDrawActivity.WING_DRAW_CODE){

            // In win mode the countdown and winner sub-views live inside luckdraw_layout, so
            // hiding that container hides them too.
            holder.start_progressbar.setVisibility(View.GONE);

            holder.luckdraw_layout.setVisibility(View.GONE);
            holder.user_winning_layout.setVisibility(View.VISIBLE);
            holder.img_winning.setVisibility(View.VISIBLE);


            holder.tv_total_count.setText("共"+datas.get(position).getCommodityPrice() + "人次参与夺宝");

            holder.tv_exchange_des.setText(datas.get(position).getExchangeDesc());
            holder.tv_share_des.setText(datas.get(position).getShareOrderDesc());
            // The listener captures the bind-time position, so a tap reports the record that was
            // at that index when the row was last bound.
            holder.tv_exchange.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Taps pass through ClickUtils.isFastDoubleClick with the view id and a 2000
                    // window before reaching the listener with type 1.
                    if (!ClickUtils.isFastDoubleClick(view.getId(), 2000)) {
                        //兑换
                        itemClickListener.onItemClick(datas.get(position),1);
                    }
                }
            });
            holder.tv_share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(!ClickUtils.isFastDoubleClick(view.getId(), 2000)) {
                        //晒单
                        itemClickListener.onItemClick(datas.get(position),2);

                    }
                }
            });
            //商品兑换关联关系id。如果有值，则表示不能再兑换
            if (datas.get(position).getExchangeId() == 0){
                //还未兑换
                holder.tv_exchange.setVisibility(View.VISIBLE);
            }else {
                // INVISIBLE rather than GONE keeps the button's space so the row layout does not
                // shift once a record has been exchanged.
                holder.tv_exchange.setVisibility(View.INVISIBLE);
            }
            //晒单关联关系Id   如果有值，则表示不能再晒单
           if (datas.get(position).getShareOrderId() == 0){
               //还未晒单
               holder.tv_share.setBackgroundResource(R.drawable.mine_luck_deep_shape);
               holder.tv_share.setText("晒单");
               // setClickable must come after setOnClickListener, because attaching a listener
               // makes the view clickable again; this order lets an already-shared row stay
               // non-clickable.
               holder.tv_share.setClickable(true);
           }else {
               holder.tv_share.setBackgroundResource(R.drawable.mine_luck_easy_shape);
               holder.tv_share.setText("已晒单");
               holder.tv_share.setClickable(false);
           }

        }
        // The adapter itself is the row listener and finds the record through the view tag, so one
        // listener serves all rows.
        holder.parent_layout.setOnClickListener(this);
        holder.parent_layout.setTag(datas.get(position));
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty rather than failing.
        return datas == null ? 0 : datas.size();
    }

    /**
     * Cancels any timer already bound to this holder's countdown view before deciding whether to
     * start a new one, so a recycled holder never has two timers writing to the same TextView.
     */
    private void setCountdownTime(long longTime, final MyViewHolder holder){
        // The key is the TextView's hashCode, which is stable for the life of that view, so one
        // map entry belongs to each holder rather than to each data position.
        CountDownTimer countDownTimer = countDownCounters.get(holder.tv_countdown_time.hashCode());
        if (countDownTimer != null)
            countDownTimer.cancel();
        // Zero or negative remaining time, for example a finish time already passed, skips the
        // timer and shows a zeroed clock immediately.
        if (longTime > 0) {
            countDownTimer = new CountDownTimer(longTime,
                    1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // TimeTools.getHours formats the remaining milliseconds for display on each
                    // one-second tick.
                    holder.tv_countdown_time.setText(TimeTools.getHours(millisUntilFinished));
                }

                @Override
                public void onFinish() {
                    holder.tv_countdown_time.setText("00: 00: 00");
                }
            }.start();
            // Storing under the same key overwrites the cancelled timer's entry, keeping at most
            // one entry per countdown view.
            countDownCounters.put(holder.tv_countdown_time.hashCode(), countDownTimer);
        } else {
            holder.tv_countdown_time.setText("00: 00: 00");
        }
    }

    @Override
    public void onClick(View view) {
        // The instanceof check also rejects views whose tag is null or of another type, so only
        // rows bound by onBindViewHolder report a type 0 click.
        if (view.getTag() instanceof LuckInfo.LuckBean){
            LuckInfo.LuckBean luckBean = (LuckInfo.LuckBean)view.getTag();
            if (itemClickListener != null){
                itemClickListener.onItemClick(luckBean, 0);
            }
        }
    }

    /**
     * Looks up every sub-view once at creation so binds only set values and visibility; both
     * modes' views exist in every item and are toggled per row.
     */
    class MyViewHolder extends RecyclerView.ViewHolder{

        private LinearLayout parent_layout;
        private ImageView img_commodity;
        private TextView tv_commodity_name;
        private TextView tv_show_name;

        private SaleProgeress start_progressbar;
        private TextView tv_total_count;
        private TextView tv_buy_count;
        private RelativeLayout luckdraw_layout;
        //状态显示
        private TextView tv_statu;
        //倒计时与中奖用户
        private LinearLayout countdown_layout;
        private TextView tv_countdown_time;
        private LinearLayout winuser_layout;
        private CircleImageView img_winuser;
        private TextView tv_winuser_phone;
        private TextView tv_statu_des;

        //已中奖的item
        private ImageView img_winning;
        private LinearLayout user_winning_layout;
        private TextView tv_exchange;
        private TextView tv_exchange_des;
        private TextView tv_share;
        private TextView tv_share_des;

        public MyViewHolder(View itemView) {
            super(itemView);

            parent_layout = (LinearLayout)itemView.findViewById(R.id.parent_layout);
            img_commodity = (ImageView)itemView.findViewById(R.id.img_commodity);
            tv_commodity_name = (TextView)itemView.findViewById(R.id.tv_commodity_name);
            tv_show_name = (TextView)itemView.findViewById(R.id.tv_show_name);

            start_progressbar = (SaleProgeress) itemView.findViewById(R.id.start_progressbar);
            tv_total_count = (TextView)itemView.findViewById(R.id.tv_total_count);
            tv_buy_count = (TextView)itemView.findViewById(R.id.tv_buy_count);
            luckdraw_layout = (RelativeLayout)itemView.findViewById(R.id.luckdraw_layout);

            tv_statu = (TextView)itemView.findViewById(R.id.tv_statu);

            countdown_layout = (LinearLayout)itemView.findViewById(R.id.countdown_layout);
            tv_countdown_time = (TextView)itemView.findViewById(R.id.tv_countdown_time);

            winuser_layout = (LinearLayout)itemView.findViewById(R.id.winuser_layout);
            img_winuser = (CircleImageView)itemView.findViewById(R.id.img_winuser);
            tv_winuser_phone = (TextView)itemView.findViewById(R.id.tv_winuser_phone);
            //退款中的文字状态
            tv_statu_des = (TextView)itemView.findViewById(R.id.tv_statu_des);


            //已中奖
            img_winning = (ImageView)itemView.findViewById(R.id.img_winning);
            user_winning_layout = (LinearLayout)itemView.findViewById(R.id.user_winning_layout);
            tv_exchange = (TextView)itemView.findViewById(R.id.tv_exchange);
            tv_exchange_des = (TextView)itemView.findViewById(R.id.tv_exchange_des);
            tv_share = (TextView)itemView.findViewById(R.id.tv_share);
            tv_share_des = (TextView)itemView.findViewById(R.id.tv_share_des);

        }
    }

    /**
     * Should be set before rows become tappable in win mode, since the exchange and share handlers
     * use it without a null check.
     */
    public void setItemClickListener(ListItemTypeClickListener<LuckInfo.LuckBean> itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

}
