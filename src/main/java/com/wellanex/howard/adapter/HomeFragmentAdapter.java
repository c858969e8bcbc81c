/*
 * Builds the home screen's scrolling list from a list of TempletEntity rows, each row's
 * getIndexType picking one of several section layouts through HomeTemplet.getType.
 * onCreateViewHolder inflates the layout for that type, and onBindViewHolder casts the row's
 * templetData to the list or bean that section expects and hands it to the holder's refresh
 * method. The last bound holder of each section kind is kept in a field, so startTimer and
 * stopTimer can reach the banner's auto paging and the scrolling text's rotation. Unknown types
 * get a blank row, and the two title rows set fixed text once when they are created.
 */
package com.wellanex.howard.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nineoldandroids.animation.ValueAnimator;
import com.wellanex.howard.R;
import com.wellanex.howard.activity.AccountActivity;
import com.wellanex.howard.activity.DepositActivity;
import com.wellanex.howard.activity.MainActivity;
import com.wellanex.howard.activity.MineOverlyingActivity;
import com.wellanex.howard.bean.AllShopInfo;
import com.wellanex.howard.bean.MenuInfo;
import com.wellanex.howard.bean.WillOpenInfo;
import com.wellanex.howard.bean.home.HomeAdInfo;
import com.wellanex.howard.bean.home.HomeInfo;
import com.wellanex.howard.bean.home.UserBean;
import com.wellanex.howard.bean.templet.HomeTemplet;
import com.wellanex.howard.bean.templet.TempletEntity;
import com.wellanex.howard.fragment.HomeFragment;
import com.wellanex.howard.utils.DensityUtils;
import com.wellanex.howard.utils.UiUtils;
import com.wellanex.howard.view.AutoVerticalScrollTextView;
import com.wellanex.howard.view.IGridView;
import com.wellanex.howard.view.IListView;
import com.wellanex.howard.view.QQStepView;
import com.wellanex.howard.view.myviewpager.HomeImgScroll;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class HomeFragmentAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<TempletEntity> templetList;
    private LayoutInflater inflater;

    /**
     * The Context is used both for inflating and for starting activities from the head row, and
     * WillHeadViewHolder casts it to MainActivity.
     */
    public HomeFragmentAdapter(Context context, List<TempletEntity> templetList, HomeFragment fragment) {
        this.context = context;
        this.templetList = templetList;
        this.inflater = LayoutInflater.from(context);
        this.fragment = fragment;
        //计算gridview item的宽度
        itemWidth = (DensityUtils.getScreenW(context) - UiUtils.dip2px(100)) / 2;
    }

    /**
     * Only reaches holders that have been bound at least once; before that the fields are null and
     * the call does nothing.
     */
    public void startTimer() {
        if (adViewHolder != null) {
            adViewHolder.startTime();
        }
        if (textScrollViewHolder != null) {
            textScrollViewHolder.startTimer();
        }
    }

    public void stopTimer() {
        if (adViewHolder != null) {
            adViewHolder.stopTime();
        }
        if (textScrollViewHolder != null) {
            textScrollViewHolder.stopTimer();
        }
    }

    /**
     * Each of these holds the most recently bound holder of its kind, overwritten on every bind,
     * so a recycled row's holder is what startTimer and stopTimer act on.
     */
    private MenuViewHolder menuViewHolder;
    private AdViewHolder adViewHolder;
    private TextScrollViewHolder textScrollViewHolder;
    private AllTypeViewHolder allTypeViewHolder;
    private HeadViewHolder headViewHolder;
    private FlowListViewHolder flowListViewholder;
    private WillOpenViewHolder willOpenViewHolder;
    private int itemWidth;

    private HomeFragment fragment;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every view is inflated with a null parent, so the root layout's own layout params from
        // XML are not applied by the inflater.
        RecyclerView.ViewHolder holder = null;
        View view;

        // The viewType passed in here is the raw index type returned by getItemViewType, turned
        // back into the enum.
        HomeTemplet templetType = HomeTemplet.getType(viewType);
        if (templetType != null) {
            switch (templetType) {
                case HeadView:
                    view = inflater.inflate(R.layout.home_head_layout, null);
                    holder = new HeadViewHolder(context, view);
                    break;
                case Ad:
                    view = inflater.inflate(R.layout.home_viewpager_container, null);
                    holder = new AdViewHolder(context, view);
                    break;
                case Menu:
                    view = inflater.inflate(R.layout.home_menu_container, null);
                    holder = new MenuViewHolder(context, view);
                    break;
                case TextScroll:
                    view = inflater.inflate(R.layout.home_textscroll_container, null);
                    holder = new TextScrollViewHolder(view);
                    break;
                case WillHead:
                    view = inflater.inflate(R.layout.home_will_open_head, null);
                    holder = new WillHeadViewHolder(context, view);
                    break;
                case WillOpen:
                    view = inflater.inflate(R.layout.home_will_open_grid, null);
                    holder = new WillOpenViewHolder(context, view);
                    break;
                case AllHead:
                    view = inflater.inflate(R.layout.home_will_open_head, null);
                    holder = new AllHeadViewHolder(view);
                    break;
                case AllType:
                    view = inflater.inflate(R.layout.home_all_type_grid, null);
                    holder = new AllTypeViewHolder(context, view);
                    break;
                case FlowList:
                    view = inflater.inflate(R.layout.home_flowlist_container, null);
                    holder = new FlowListViewHolder(context, view);
                    break;
            }
        } else {
            // A type that HomeTemplet does not recognise gets an empty placeholder row, which
            // onBindViewHolder later skips.
            view = inflater.inflate(R.layout.mine_message_item_empty, null);
            holder = new EmptyViewHolder(context, view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The enum is recomputed from the row rather than read from the holder, so the cast below
        // relies on the row's templetData matching its index type.
        HomeTemplet templetType = HomeTemplet.getType(templetList.get(position).getIndexType());

        TempletEntity entity = templetList.get(position);
        // Null type means the EmptyViewHolder was created, which has nothing to fill.
        if (templetType == null) {
            return;
        }
        // WillHead and AllHead have no case: their titles are set in their constructors and need
        // no data.
        switch (templetType) {
            case HeadView:
                headViewHolder = (HeadViewHolder) holder;
                headViewHolder.refreshData((UserBean.ReturnInfoBean) entity.getTempletData());
                break;
            case Ad:
                adViewHolder = (AdViewHolder) holder;
                adViewHolder.refreshData((List<HomeAdInfo.ReturnMsgBean>) entity.getTempletData());
                break;
            case Menu:
                menuViewHolder = (MenuViewHolder) holder;
                menuViewHolder.refresh((List<MenuInfo>) entity.getTempletData());
                break;
            case TextScroll:
                textScrollViewHolder = (TextScrollViewHolder) holder;
                textScrollViewHolder.refresh((List<String>) entity.getTempletData());
                break;
            case WillOpen:
                willOpenViewHolder = (WillOpenViewHolder) holder;
                willOpenViewHolder.refresh((List<WillOpenInfo.DataBean>) entity.getTempletData());
                break;
            case AllType:
                allTypeViewHolder = (AllTypeViewHolder) holder;
                allTypeViewHolder.refresh((List<AllShopInfo.DataBean>) entity.getTempletData());
                break;
            case FlowList:
                flowListViewholder = (FlowListViewHolder) holder;
                flowListViewholder.refresh((List<HomeInfo.AdActivityListBean>) entity.getTempletData());
                break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Returns the row's raw index type, so rows with the same index type share recycled
        // holders.
        return templetList.get(position).getIndexType();
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty here.
        return templetList == null ? 0 : templetList.size();
    }

    /**
     * Top row showing wallet balance, remaining traffic as text and on a dial, and three shortcuts
     * that start other activities.
     */
    class HeadViewHolder extends RecyclerView.ViewHolder {

        private final TextView account_balance_tv;
        private final TextView usable_flow_tv;
        private final QQStepView qqStepView;
        //数字的估值器
        private ValueAnimator textAnimator;
        private ValueAnimator viewAnimator;
        private LinearLayout account_layout;
        private final LinearLayout deposit_account_layout;
        private final LinearLayout deposit_flow_layout;
        /**
         * One Intent is reused by all three click listeners, each resetting its target class
         * before starting it.
         */
        private Intent intent;

        public HeadViewHolder(Context context, View itemView) {
            super(itemView);
            account_balance_tv = (TextView) itemView.findViewById(R.id.account_balance_tv);
            usable_flow_tv = (TextView) itemView.findViewById(R.id.usable_flow_tv);

            //账户明细
            account_layout = (LinearLayout) itemView.findViewById(R.id.account_layout);
            //充值账户
            deposit_account_layout = (LinearLayout) itemView.findViewById(R.id.deposit_account_layout);
            //充值流量
            deposit_flow_layout = (LinearLayout) itemView.findViewById(R.id.deposit_flow_layout);
            //流量仪表盘
            qqStepView = (QQStepView) itemView.findViewById(R.id.qqStepView);

            intent = new Intent();
        }

        /**
         * getFlowLeft and getFlowTotal must be numeric strings: Float.parseFloat throws on
         * anything else. The text is first set to the exact value, then the count-up animation
         * overwrites it with whole numbers, so "512.7" ends on screen as "512MB".
         */
        public void refreshData(UserBean.ReturnInfoBean bean) {
            if (bean != null) {
                account_balance_tv.setText("￥ " + bean.getWallet());
                usable_flow_tv.setText(bean.getFlowLeft() + "MB");

                // With traffic left, the dial's maximum becomes the total and the needle animates
                // from where it is now to the remaining amount, while the text counts up from 0.
                if (Float.parseFloat(bean.getFlowLeft()) > 0) {
                    qqStepView.setStepMax((int) Float.parseFloat(bean.getFlowTotal()));
                    setCurrentState(qqStepView.getCurrentStep(), (int) Float.parseFloat(bean.getFlowLeft()), qqStepView);
                    valueAnimator(0, (int) Float.parseFloat(bean.getFlowLeft()));
                } else {
                    // With nothing left, the dial only animates down when it is not already at 0,
                    // avoiding a pointless animation on repeat binds.
                    if (qqStepView.getCurrentStep() > 0) {
                        setCurrentState(qqStepView.getCurrentStep(), 0, qqStepView);
                    }
                }
            }

            //充值账户的点击事件
            deposit_account_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    intent.setClass(context, DepositActivity.class);
                    intent.putExtra("requestCode", 0);
                    context.startActivity(intent);
                }
            });
            //充值流量的点击事件
            deposit_flow_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    intent.setClass(context, MineOverlyingActivity.class);
                    context.startActivity(intent);
                }
            });
            //账户明细的点击事件
            account_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    intent.setClass(context, AccountActivity.class);
                    context.startActivity(intent);
                }
            });

        }

        /**
         * Animates the dial over two seconds with deceleration, truncating each float frame to an
         * int step, so going from 0 to 300 the needle slows as it nears 300.
         */
        public void setCurrentState(int startValue, int endValue, final QQStepView view) {
            viewAnimator = ValueAnimator.ofFloat(startValue, endValue);
            viewAnimator.setDuration(2000);
            viewAnimator.setInterpolator(new DecelerateInterpolator());
            viewAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float currentStep = (float) animation.getAnimatedValue();
                    view.setmCurrentStep(((int) currentStep));
                }
            });
            viewAnimator.start();
        }

        /**
         * The animator's value is not used: ofInt(1) only supplies a two-second clock whose
         * fraction drives evaluate, so at fraction 0.5 from 0 to 512 the text reads "256MB".
         */
        private void valueAnimator(final int startValue, final int endValue) {
            textAnimator = ValueAnimator.ofInt(1);
            textAnimator.setDuration(2000);
            textAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator mAnim) {
                    float fraction = mAnim.getAnimatedFraction();//0.0f ~1.0f
                    Integer currentFlow = evaluate(fraction, startValue, endValue);
                    usable_flow_tv.setText(currentFlow + "MB");
                }
            });
            textAnimator.start();
        }

        /**
         * Linear interpolation truncated to int: fraction 0.25 from 100 to 500 gives 100 + 0.25 *
         * 400 = 200.
         */
        public Integer evaluate(float fraction, Integer startValue, Integer endValue) {
            int startInt = startValue;
            return (int) (startInt + fraction * (endValue - startValue));
        }

    }

    /**
     * Banner row whose pager is sized to the full screen width and 150dp high, with a dot
     * indicator in ovalLayout.
     */
    class AdViewHolder extends RecyclerView.ViewHolder {
        public HomeImgScroll viewPager;
        private LinearLayout ovalLayout;
        private List<HomeAdInfo.ReturnMsgBean> datas = new ArrayList<>();

        public AdViewHolder(Context context, View itemView) {
            super(itemView);
            viewPager = (HomeImgScroll) itemView.findViewById(R.id.myvp);

            //获取屏幕的宽
            int width = DensityUtils.getScreenW(context);
            int height = UiUtils.dip2px(150);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) viewPager.getLayoutParams();
            lp.width = width;
            lp.height = height;
            viewPager.setLayoutParams(lp);
            ovalLayout = (LinearLayout) itemView.findViewById(R.id.vb);
        }

        /**
         * Only the first non-empty list starts the pager; once datas holds items, later lists are
         * ignored, and a null or empty list leaves the banner as it is.
         */
        public void refreshData(List<HomeAdInfo.ReturnMsgBean> list) {
            if (list == null || list.size() <= 0) {
                return;
            }
            if (datas.size() == 0) {
                datas.addAll(list);
                viewPager.setTotalCount(Integer.MAX_VALUE);
                // The pager receives the holder's own datas list, a 5000 interval, the dot layout
                // and the focused and normal dot drawables.
                viewPager.start(context, datas, 5000, ovalLayout, R.layout.csl_ad_bottom_item,
                        R.id.ad_item_v, R.drawable.dot_focused, R.drawable.dot_normal);
            }
        }

        public void startTime() {
            if (viewPager != null) {
                //无论如何都要确保停止的时候定时任务的任务为空
                viewPager.stopTimer();
                viewPager.startTimer();
            }
        }

        public void stopTime() {
            if (viewPager != null) {
                viewPager.stopTimer();
            }
        }
    }

    /**
     * Scrolling notice row that shows one string at a time, moving to the next every three
     * seconds, and hides itself when there are no strings.
     */
    class TextScrollViewHolder extends RecyclerView.ViewHolder {
        private AutoVerticalScrollTextView verticalScrollTV;
        private Timer mTimer;
        private TimerTask mTimerTask;
        /**
         * Counts ticks across refreshes; it is never reset, so after a new list the rotation
         * resumes at number modulo the new size.
         */
        private int number = 0;
        private List<String> datas = new ArrayList<>();
        private LinearLayout top_layout;

        public TextScrollViewHolder(View itemView) {
            super(itemView);
            verticalScrollTV = (AutoVerticalScrollTextView) itemView.findViewById(R.id.textview_auto_roll);
            top_layout = (LinearLayout) itemView.findViewById(R.id.top_layout);
        }

        /**
         * The list is copied into datas, so a null list counts as empty and hides the row.
         */
        public void refresh(List<String> list) {
            datas.clear();
            if (list != null) {
                datas.addAll(list);
            }
            if (datas.size() > 0) {
                top_layout.setVisibility(View.VISIBLE);
                startTimer();
            } else {
                top_layout.setVisibility(View.GONE);
                stopTimer();
            }
        }

        /**
         * Both the task and the timer are cancelled and nulled so startTimer can build fresh ones;
         * a cancelled Timer cannot be scheduled again.
         */
        public void stopTimer() {
            if (mTimerTask != null) {
                mTimerTask.cancel();
                mTimerTask = null;
            }
            if (mTimer != null) {
                mTimer.cancel();
                mTimer = null;
            }
        }

        public void startTimer() {
            // Clears any earlier timer first so refresh and the adapter's startTimer never stack
            // two rotations.
            stopTimer();
            mTimer = new Timer();
            mTimerTask = new TimerTask() {
                @Override
                public void run() {
                    // The TimerTask runs on the Timer's background thread, so the text change is
                    // posted to the view's UI thread.
                    verticalScrollTV.post(new Runnable() {
                        @Override
                        public void run() {
                            verticalScrollTV.next();
                            // With three strings, ticks 0, 1, 2, 3 show items 0, 1, 2, 0.
                            verticalScrollTV.setMyText(datas.get(number % datas.size()));
                            number++;
                        }
                    });
                }
            };
            // A Timer is created even when empty, but nothing is scheduled; the first change comes
            // after 100 ms, then every 3000 ms.
            if (datas.size() > 0) {
                mTimer.schedule(mTimerTask, 100, 3000);
            }
        }
    }

    /**
     * Menu grid whose adapter is built over the holder's own datas list, so refresh only has to
     * change that list.
     */
    class MenuViewHolder extends RecyclerView.ViewHolder {

        private IGridView gridview;
        private List<MenuInfo> datas = new ArrayList<>();
        public HomeMenuAdapter adapter;

        public MenuViewHolder(Context context, View itemView) {
            super(itemView);

            gridview = (IGridView) itemView.findViewById(R.id.gridview);
            adapter = new HomeMenuAdapter(context, datas, R.layout.home_menu_item);
            gridview.setAdapter(adapter);
        }

        /**
         * list must not be null, since addAll throws on null; setting the same adapter again makes
         * the grid redraw with the new contents.
         */
        public void refresh(List<MenuInfo> list) {
            datas.clear();
            datas.addAll(list);
            gridview.setAdapter(adapter);
        }
    }

    /**
     * Grid of upcoming items, each sized with the adapter's shared itemWidth.
     */
    class WillOpenViewHolder extends RecyclerView.ViewHolder {

        private IGridView gridView;
        private List<WillOpenInfo.DataBean> datas = new ArrayList<>();
        private HomeWillOpenAdapter adapter;

        public WillOpenViewHolder(Context context, View itemView) {
            super(itemView);
            gridView = (IGridView) itemView.findViewById(R.id.gridview);
            adapter = new HomeWillOpenAdapter(context, datas, R.layout.home_will_open_item, itemWidth);
            gridView.setAdapter(adapter);
        }

        /**
         * Unlike the menu row, a null list is accepted and shows an empty grid.
         */
        public void refresh(List<WillOpenInfo.DataBean> list) {
            datas.clear();
            if (list != null) {
                datas.addAll(list);
            }
            gridView.setAdapter(adapter);
        }
    }

    /**
     * List of traffic activities with a fixed header inflated once in the constructor.
     */
    class FlowListViewHolder extends RecyclerView.ViewHolder {

        private IListView listView;
        private List<HomeInfo.AdActivityListBean> datas = new ArrayList<>();
        private HomeFlowListAdapter adapter;

        public FlowListViewHolder(Context context, View itemView) {
            super(itemView);
            listView = (IListView) itemView.findViewById(R.id.ilistview);
            //添加一个头部
            View headView = inflater.inflate(R.layout.home_flowlist_head, null);
            // The header is added before the adapter is set and before any data arrives.
            listView.addHeaderView(headView);

            adapter = new HomeFlowListAdapter(context, datas, R.layout.home_flowlist_item);
            listView.setAdapter(adapter);
        }

        /**
         * Here the change is signalled with notifyDataSetChanged rather than resetting the
         * adapter; list must not be null.
         */
        public void refresh(List<HomeInfo.AdActivityListBean> list) {
            datas.clear();
            datas.addAll(list);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Title row for the all-goods section, reusing the will-open title layout with a different
     * title and the divider shown.
     */
    private class AllHeadViewHolder extends RecyclerView.ViewHolder {

        private TextView tv_title;
        private View line_view;

        public AllHeadViewHolder(View itemView) {
            super(itemView);
            tv_title = (TextView) itemView.findViewById(R.id.tv_title);
            line_view = itemView.findViewById(R.id.line_view);
            tv_title.setText("全部商品");
            line_view.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Grid of all goods, built and refreshed the same way as the will-open grid, using itemWidth
     * for item size.
     */
    private class AllTypeViewHolder extends RecyclerView.ViewHolder {

        private IGridView gridView;
        private List<AllShopInfo.DataBean> datas = new ArrayList<>();
        private HomeAllShopAdapter adapter;

        public AllTypeViewHolder(Context context, View itemView) {
            super(itemView);
            gridView = (IGridView) itemView.findViewById(R.id.gridview);
            adapter = new HomeAllShopAdapter(context, datas, R.layout.home_all_shop_item, itemWidth);
            gridView.setAdapter(adapter);
        }

        public void refresh(List<AllShopInfo.DataBean> list) {
            datas.clear();
            if (list != null) {
                datas.addAll(list);
            }
            gridView.setAdapter(adapter);
        }
    }

    /**
     * Blank row used for index types HomeTemplet does not recognise.
     */
    class EmptyViewHolder extends RecyclerView.ViewHolder {

        public EmptyViewHolder(Context context, View itemView) {
            super(itemView);
        }
    }

    /**
     * Title row for the will-open section with a "more" link that switches the main screen to that
     * section.
     */
    private class WillHeadViewHolder extends RecyclerView.ViewHolder {

        private TextView tv_title;
        private TextView tv_more;

        public WillHeadViewHolder(Context context, View itemView) {
            super(itemView);
            tv_title = (TextView) itemView.findViewById(R.id.tv_title);
            tv_more = (TextView) itemView.findViewById(R.id.tv_more);
            tv_title.setText("即将开奖");
            tv_more.setVisibility(View.VISIBLE);

            tv_more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setSelectedWillOpen();
                }
            });
        }

        /**
         * Requires the adapter's Context to be a MainActivity; any other Context throws
         * ClassCastException on click.
         */
        private void setSelectedWillOpen() {
            MainActivity mainActivity = (MainActivity) context;
            mainActivity.setSelectedWillOpen();
        }

    }
}
