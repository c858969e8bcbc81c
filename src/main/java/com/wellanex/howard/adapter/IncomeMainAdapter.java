/*
 * Shows an income screen as a RecyclerView with two kinds of rows, chosen by the int index type on
 * each TempletEntity. getItemViewType returns that int, and onCreateViewHolder and
 * onBindViewHolder both turn it into an IncomeTemplet to pick the holder and the cast for the
 * entity's data. A head row shows six strings in fixed text fields. A body row holds a nested
 * ListView that refresh fills from a list of IncomeBean items.
 */
package com.wellanex.howard.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.wellanex.howard.R;
import com.wellanex.howard.bean.IncomeInfo;
import com.wellanex.howard.bean.templet.IncomeTemplet;
import com.wellanex.howard.bean.templet.TempletEntity;

import java.util.ArrayList;
import java.util.List;

public class IncomeMainAdapter extends RecyclerView.Adapter {

    private LayoutInflater mInflater;
    private List<TempletEntity> templetList;
    private Context context;

    /**
     * These fields hold the most recently bound holder of each kind, and each bind overwrites
     * them.
     */
    private BodyViewholder bodyViewholder;
    private HeadViewHolder headViewHolder;

    public IncomeMainAdapter(Context context, List<TempletEntity> templetList) {
        this.context = context;
        this.templetList = templetList;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // viewType is the entity's index type from getItemViewType. An int that getType does not
        // map leaves the holder null.
        IncomeTemplet templetType = IncomeTemplet.getType(viewType);

        RecyclerView.ViewHolder holder = null;

        if (templetType != null) {

            View view;

            switch (templetType) {

                case Head:
                    // With a null parent, the layout_* attributes on the inflated root are not
                    // applied.
                    view = mInflater.inflate(R.layout.mine_income_head, null);
                    holder = new HeadViewHolder(context, view);
                    break;

                case Body:
                    view = mInflater.inflate(R.layout.mine_income_list, null);
                    holder = new BodyViewholder(context, view);
                    break;
                default:
                    break;
            }
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // The type is looked up from the entity again, and it has to match the holder made for
        // that view type for the cast below to succeed.
        IncomeTemplet templetType = IncomeTemplet.getType(templetList.get(position).getIndexType());

        TempletEntity entity = templetList.get(position);

        switch (templetType) {

            case Head:
                headViewHolder = (HeadViewHolder) holder;
                // The head entity's data must be a List<String> with at least six entries.
                headViewHolder.refreshData((List<String>) entity.getTempletData());
                break;

            case Body:
                bodyViewholder = (BodyViewholder) holder;
                bodyViewholder.refresh((List<IncomeInfo.ReturnInfoBean.IncomeBean>) entity.getTempletData());
                break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Each entity's index type serves directly as its RecyclerView view type.
        return templetList.get(position).getIndexType();
    }

    @Override
    public int getItemCount() {

        // A null list shows an empty RecyclerView instead of throwing.
        return templetList == null ? 0 : templetList.size();
    }

    class HeadViewHolder extends RecyclerView.ViewHolder {

        private TextView tv_redpaket_balance;
        private TextView tv_redpaket_total;
        private TextView tv_redpaket_today;
        private TextView tv_gold_balance;
        private TextView tv_gold_total;
        private TextView tv_gold_today;


        public HeadViewHolder(Context context, View itemView) {

            super(itemView);

            tv_redpaket_balance = (TextView) itemView.findViewById(R.id.tv_redpaket_balance);
            tv_redpaket_total = (TextView) itemView.findViewById(R.id.tv_redpaket_total);
            tv_redpaket_today = (TextView) itemView.findViewById(R.id.tv_redpaket_today);
            tv_gold_balance = (TextView) itemView.findViewById(R.id.tv_gold_balance);
            tv_gold_total = (TextView) itemView.findViewById(R.id.tv_gold_total);
            tv_gold_today = (TextView) itemView.findViewById(R.id.tv_gold_today);
        }

        /**
         * The indexes are fixed: 0–2 go to the tv_redpaket balance, total and today fields, and
         * 3–5 to the matching tv_gold fields.
         */
        public void refreshData(List<String> headDatas) {
            tv_redpaket_balance.setText(headDatas.get(0));
            tv_redpaket_total.setText(headDatas.get(1));
            tv_redpaket_today.setText(headDatas.get(2));
            tv_gold_balance.setText(headDatas.get(3));
            tv_gold_total.setText(headDatas.get(4));
            tv_gold_today.setText(headDatas.get(5));
        }
    }


    class BodyViewholder extends RecyclerView.ViewHolder {

        private ListView mIListView;
        private MineIncomeListAdapter adapter;

        /**
         * The MineIncomeListAdapter gets this same list object, so refresh updates it in place.
         */
        private List<IncomeInfo.ReturnInfoBean.IncomeBean> mDatas = new ArrayList<>();

        public BodyViewholder(Context context, View itemView) {
            super(itemView);

            mIListView = (ListView) itemView.findViewById(R.id.ilistview);

            adapter = new MineIncomeListAdapter(context, mDatas, R.layout.mine_item_income_list);
            mIListView.setAdapter(adapter);
        }

        /**
         * Clearing and refilling the list, rather than replacing it, keeps the adapter's reference
         * valid. The notify call then redraws the ListView.
         */
        public void refresh(List<IncomeInfo.ReturnInfoBean.IncomeBean> list) {

            mDatas.clear();
            mDatas.addAll(list);

            adapter.notifyDataSetChanged();
        }


    }

}
