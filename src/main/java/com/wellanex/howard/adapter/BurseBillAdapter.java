/*
 * Lists bill entries in a RecyclerView. The constructor's requestCode decides which concrete bill
 * type every list element is and how each row is formatted. For codes 0 to 3, onBindViewHolder
 * casts the element to WalletBill, RedPacketBill, IntegralBill or GoldBill and fills the
 * description, date and amount. Entries whose type is "1" show a leading plus in the title color,
 * and all others show in gray. Row taps go to an optional OnMyItemClickListener set with
 * setOnMyItemClickListener.
 */
package com.wellanex.howard.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.wellanex.howard.R;
import com.wellanex.howard.bean.BillInterface;
import com.wellanex.howard.bean.GoldBill;
import com.wellanex.howard.bean.IntegralBill;
import com.wellanex.howard.bean.RedPacketBill;
import com.wellanex.howard.bean.WalletBill;

import java.util.List;

/**
 * @desc 钱包账单适配器类
 */

public class BurseBillAdapter extends RecyclerView.Adapter<BurseBillAdapter.MyViewHolder> {
    private Context context;
    /**
     * Every element must be the concrete type that matches requestCode, because onBindViewHolder
     * casts without checking; a mismatch throws ClassCastException.
     */
    private List<BillInterface> datas;
    
    /**
     * 0 is wallet, 1 red packet, 2 integral, 3 gold. Any other value binds nothing, so each row's
     * views stay as they were.
     */
    private int requestCode;
    public BurseBillAdapter(Context context,List<BillInterface> datas,int requestCode){
        this.context = context;
        this.datas = datas;
        this.requestCode = requestCode;
    }
    
    @Override
    public BurseBillAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row is inflated without a parent, so the XML root's layout parameters are dropped
        // and the layout manager supplies default ones.
        View itemView = View.inflate(context, R.layout.wallet_bill_item_list, null);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(BurseBillAdapter.MyViewHolder holder, int position) {
        // For wallet entries, a dealSum of 12.5 with dealType "1" shows "￥+12.5" in the title
        // color, and with any other type it shows "￥12.5" in gray.
        if(requestCode == 0) {
            WalletBill wallet = (WalletBill) datas.get(position);
            holder.des_tv.setText(wallet.getDealDesc());
            holder.date_tv.setText(wallet.getCreateDate());
            if(wallet.getDealType().equals("1")){
                holder.sum_tv.setText("￥+"+wallet.getDealSum());
                holder.sum_tv.setTextColor(context.getResources().getColor(R.color.top_title_color));
            }else{
                holder.sum_tv.setText("￥"+wallet.getDealSum());
                holder.sum_tv.setTextColor(context.getResources().getColor(R.color.gray_text2));
            }
        }else if(requestCode == 1) {
            // Red packet entries use the same currency format and color rule as wallet entries.
            RedPacketBill redpacket = (RedPacketBill) datas.get(position);
            holder.des_tv.setText(redpacket.getDealDesc());
            holder.date_tv.setText(redpacket.getCreateDate());
            if(redpacket.getDealType().equals("1")){
                holder.sum_tv.setText("￥+"+redpacket.getDealSum());
                holder.sum_tv.setTextColor(context.getResources().getColor(R.color.top_title_color));
            }else{
                holder.sum_tv.setText("￥"+redpacket.getDealSum());
                holder.sum_tv.setTextColor(context.getResources().getColor(R.color.gray_text2));
            }
        }else if(requestCode == 2) {
            // Integral amounts carry no currency sign: type "1" with a sum of 20 shows "+20", and
            // any other type shows "20".
            IntegralBill integral = (IntegralBill) datas.get(position);
            holder.des_tv.setText(integral.getIntegralDesc());
            holder.date_tv.setText(integral.getCreateDate());
            if(integral.getIntegralType().equals("1")){
                holder.sum_tv.setText("+" + integral.getIntegralSum());
                holder.sum_tv.setTextColor(context.getResources().getColor(R.color.top_title_color));
            }else{
                holder.sum_tv.setText(integral.getIntegralSum());
                holder.sum_tv.setTextColor(context.getResources().getColor(R.color.gray_text2));
            }
        }else if(requestCode == 3) {
            // Gold entries: type "1" with a sum of 5 shows "+5", and any other type appends the
            // counter "个", giving "5个".
            GoldBill goldBill = (GoldBill) datas.get(position);
            holder.des_tv.setText(goldBill.getDealDesc());
            holder.date_tv.setText(goldBill.getCreateDate());
            if(goldBill.getDealType().equals("1")){
                holder.sum_tv.setText("+" + goldBill.getDealSum());
                holder.sum_tv.setTextColor(context.getResources().getColor(R.color.top_title_color));
            }else{
                holder.sum_tv.setText(goldBill.getDealSum() + "个");
                holder.sum_tv.setTextColor(context.getResources().getColor(R.color.gray_text2));
            }
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return datas == null? 0 :datas.size();
    }

    /**
     * It is an inner class so that its click handler reads the adapter's current listener at tap
     * time; a listener set after rows exist still takes effect.
     */
    class MyViewHolder extends RecyclerView.ViewHolder{
        private TextView des_tv,date_tv,sum_tv;
        public MyViewHolder(View itemView) {
            super(itemView);
            des_tv = (TextView) itemView.findViewById(R.id.des_tv);
            date_tv = (TextView) itemView.findViewById(R.id.date_tv);
            sum_tv = (TextView) itemView.findViewById(R.id.sum_tv);
            itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // getLayoutPosition is read at tap time, so the reported position is the row's
                    // current place rather than the one it was created at.
                    if (onMyItemClickListener != null){
                        onMyItemClickListener.onItemClick(view,getLayoutPosition());
                    }
                 
                }
            });
        }
    }
    /**
     * Optional; taps are ignored while it is null.
     */
    private OnMyItemClickListener onMyItemClickListener;


    public void setOnMyItemClickListener(OnMyItemClickListener onMyItemClickListener) {
        this.onMyItemClickListener = onMyItemClickListener;
    }

    public interface OnMyItemClickListener{
        void onItemClick(View view,int position);
    }
    

   
}
