/*
 * Builds the home screen as a RecyclerView of template sections, picking a holder from each
 * TempletEntity's index type and casting its templet data to the type that section needs.
 * getItemViewType returns the raw index type, and both onCreateViewHolder and onBindViewHolder map
 * it through HomeTemplet.getType. A section's holder class and its data class must therefore
 * agree, or the casts throw ClassCastException. The ad holder is remembered in adViewHolder so the
 * host can start and stop the carousel through startTimer and stopTimer. Menu and flow list
 * sections wrap nested adapters whose lists are refilled on each bind.
 */
package com.test.vest.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.test.vest.activity.AccountActivity_Vest;
import com.test.vest.activity.DepositActivity_Vest;
import com.test.vest.view.MyImgScroll;
import com.wellanex.howard.R;
import com.wellanex.howard.activity.MineOverlyingActivity;
import com.wellanex.howard.adapter.HomeFlowListAdapter;
import com.wellanex.howard.bean.MenuInfo;
import com.wellanex.howard.bean.home.AdCarouselBean;
import com.wellanex.howard.bean.home.HomeInfo;
import com.wellanex.howard.bean.home.UserBean;
import com.wellanex.howard.bean.templet.HomeTemplet;
import com.wellanex.howard.bean.templet.TempletEntity;
import com.wellanex.howard.view.IGridView;
import com.wellanex.howard.view.IListView;
import com.wellanex.howard.view.QQStepView;

import java.util.ArrayList;
import java.util.List;

/**
 * 马甲包首页模版列表：1 广告轮播，2 菜单按钮，3 活动列表，6 用户信息头部
 */
public class HomeFragmentAdapter_Vest extends RecyclerView.Adapter {

    private Context context;
    private List<TempletEntity> templetList;
    private LayoutInflater inflater;
    /**
     * Set only when an Ad row is bound and null until then, which makes startTimer and stopTimer
     * do nothing. With several ad rows it holds the last one bound.
     */
    private AdViewHolder adViewHolder;

    public HomeFragmentAdapter_Vest(Context context, List<TempletEntity> templetList) {
        this.context = context;
        this.templetList = templetList;
        this.inflater = LayoutInflater.from(context);
    }

    public void startTimer() {
        if (adViewHolder != null) {
            // stopTimer is called before startTimer, so a repeated startTimer call restarts the
            // carousel instead of calling startTimer on a running one.
            adViewHolder.viewPager.stopTimer();
            adViewHolder.viewPager.startTimer();
        }
    }

    public void stopTimer() {
        if (adViewHolder != null) {
            adViewHolder.viewPager.stopTimer();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any type that getType maps to neither HeadView, Ad nor Menu gets the flow list holder,
        // which matches the default branch in onBindViewHolder.
        switch (HomeTemplet.getType(viewType)) {
            case HeadView:
                return new HeadViewHolder(inflater.inflate(R.layout.home_head_layout, null));
            case Ad:
                return new AdViewHolder(inflater.inflate(R.layout.home_viewpager_container_vest, null));
            case Menu:
                return new MenuViewHolder(inflater.inflate(R.layout.home_menu_container, null));
            default:
                return new FlowListViewHolder(inflater.inflate(R.layout.home_flowlist_container, null));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Object data = templetList.get(position).getTempletData();
        // Repeats the mapping from onCreateViewHolder on the same index type, which is what makes
        // each cast below meet the holder class created for this position.
        switch (HomeTemplet.getType(templetList.get(position).getIndexType())) {
            case HeadView:
                ((HeadViewHolder) holder).refreshData((UserBean.ReturnInfoBean) data);
                break;
            case Ad:
                // Reassigned on every bind so the timer methods reach the carousel that is
                // currently bound.
                adViewHolder = (AdViewHolder) holder;
                adViewHolder.refreshData((List<AdCarouselBean>) data);
                break;
            case Menu:
                ((MenuViewHolder) holder).refresh((List<MenuInfo>) data);
                break;
            default:
                ((FlowListViewHolder) holder).refresh((List<HomeInfo.AdActivityListBean>) data);
                break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Returned unchanged, so RecyclerView reuses holders only between rows that have the same
        // index type.
        return templetList.get(position).getIndexType();
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows. The other methods read templetList unchecked, but
        // RecyclerView calls them only for positions below this count.
        return templetList == null ? 0 : templetList.size();
    }

    /**
     * Header card with the wallet balance, the remaining flow and a step gauge. Its three tappable
     * areas open account details, wallet deposit and flow top-up screens through the adapter's
     * context.
     */
    class HeadViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView account_balance_tv;
        private TextView usable_flow_tv;
        private QQStepView qqStepView;

        public HeadViewHolder(View itemView) {
            super(itemView);
            account_balance_tv = (TextView) itemView.findViewById(R.id.account_balance_tv);
            usable_flow_tv = (TextView) itemView.findViewById(R.id.usable_flow_tv);
            qqStepView = (QQStepView) itemView.findViewById(R.id.qqStepView);
            itemView.findViewById(R.id.account_layout).setOnClickListener(this);
            itemView.findViewById(R.id.deposit_account_layout).setOnClickListener(this);
            itemView.findViewById(R.id.deposit_flow_layout).setOnClickListener(this);
        }

        public void refreshData(UserBean.ReturnInfoBean bean) {
            account_balance_tv.setText("￥ " + bean.getWallet());
            usable_flow_tv.setText(bean.getFlowLeft() + "MB");
            // The flow strings are parsed as floats and truncated. For example, a total of
            // "1024.7" and a remainder of "300.2" give a gauge of 300 out of 1024. A non-numeric
            // string throws NumberFormatException.
            qqStepView.setStepMax((int) Float.parseFloat(bean.getFlowTotal()));
            qqStepView.setmCurrentStep((int) Float.parseFloat(bean.getFlowLeft()));
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.account_layout: //账户明细
                    context.startActivity(new Intent(context, AccountActivity_Vest.class));
                    break;
                case R.id.deposit_account_layout: //充值账户
                    context.startActivity(new Intent(context, DepositActivity_Vest.class));
                    break;
                case R.id.deposit_flow_layout: //充值流量
                    context.startActivity(new Intent(context, MineOverlyingActivity.class));
                    break;
            }
        }
    }

    class AdViewHolder extends RecyclerView.ViewHolder {
        private MyImgScroll viewPager;
        private LinearLayout ovalLayout;

        public AdViewHolder(View itemView) {
            super(itemView);
            viewPager = (MyImgScroll) itemView.findViewById(R.id.myvp);
            ovalLayout = (LinearLayout) itemView.findViewById(R.id.vb);
        }

        public void refreshData(List<AdCarouselBean> list) {
            // Every bind calls start again on the same MyImgScroll, handing it the new list, 7000,
            // the dot container, and the dot layout, view id and focused and normal drawables.
            viewPager.start(context, list, 7000, ovalLayout, R.layout.csl_ad_bottom_item,
                    R.id.ad_item_v, R.drawable.dot_focused, R.drawable.dot_normal);
        }
    }

    class MenuViewHolder extends RecyclerView.ViewHolder {

        private IGridView gridview;
        /**
         * MenuAdapter_Vest keeps this same list, so refresh replaces its contents in place rather
         * than swapping the reference.
         */
        private List<MenuInfo> datas = new ArrayList<>();
        private MenuAdapter_Vest adapter;

        public MenuViewHolder(View itemView) {
            super(itemView);
            gridview = (IGridView) itemView.findViewById(R.id.gridview);
            adapter = new MenuAdapter_Vest(context, datas);
            gridview.setAdapter(adapter);
        }

        public void refresh(List<MenuInfo> list) {
            datas.clear();
            datas.addAll(list);
            adapter.notifyDataSetChanged();
        }
    }

    class FlowListViewHolder extends RecyclerView.ViewHolder {

        /**
         * Refilled in place the same way as in the menu holder, because HomeFlowListAdapter holds
         * this list.
         */
        private List<HomeInfo.AdActivityListBean> datas = new ArrayList<>();
        private HomeFlowListAdapter adapter;

        public FlowListViewHolder(View itemView) {
            super(itemView);
            IListView listView = (IListView) itemView.findViewById(R.id.ilistview);
            // Added once in the constructor, so binding the holder again does not stack more
            // headers.
            listView.addHeaderView(inflater.inflate(R.layout.home_flowlist_head, null));
            adapter = new HomeFlowListAdapter(context, datas, R.layout.home_flowlist_item);
            listView.setAdapter(adapter);
        }

        public void refresh(List<HomeInfo.AdActivityListBean> list) {
            datas.clear();
            datas.addAll(list);
            adapter.notifyDataSetChanged();
        }
    }
}
