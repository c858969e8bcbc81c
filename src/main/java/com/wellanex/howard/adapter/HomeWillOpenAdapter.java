/*
 * Binds each upcoming-activity item into a row that shows its commodity image, its name and a
 * participation bar, and opens the detail screen when the row is tapped. On the first row, while
 * HomeFragment.refreshFlag is 4 and the stored "_first_show" flag is true, convert hides
 * MainActivity's bottom bar and schedules showGuideView one second later. Dismissing the guide
 * restores the bar, and showGuideView clears the stored flag. The context must be a MainActivity,
 * since both steps cast it.
 */
package com.wellanex.howard.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.blog.www.guideview.Guide;
import com.blog.www.guideview.GuideBuilder;
import com.wu.mylibrary.HighLight;
import com.wellanex.howard.R;
import com.wellanex.howard.activity.MainActivity;
import com.wellanex.howard.activity.MyOpenDetailActivity;
import com.wellanex.howard.adapter.uitis.CommonAdapter;
import com.wellanex.howard.adapter.uitis.ViewHolder;
import com.wellanex.howard.bean.WillOpenInfo;
import com.wellanex.howard.fragment.HomeFragment;
import com.wellanex.howard.guide.SimpleComponent;
import com.wellanex.howard.utils.PreferenceUtils;
import com.wellanex.howard.view.SaleProgeress;

import java.util.List;

public class HomeWillOpenAdapter extends CommonAdapter<WillOpenInfo.DataBean> {
    private HighLight mHightLight;
    private Context mContext;
    /**
     * showTimes limits the guide to one launch per adapter instance, because convert runs again
     * each time rows are rebound.
     */
    private int itemWidth, showTimes = 0;
    private PreferenceUtils preferenceUtils;
    private boolean isShow;

    public HomeWillOpenAdapter(Context context, List<WillOpenInfo.DataBean> datas, int layoutId, int itemWidth) {
        super(context, datas, layoutId);
        this.mContext = context;
        this.itemWidth = itemWidth;
        preferenceUtils = new PreferenceUtils(mContext);
        // This is read only once, so a later write by showGuideView does not change isShow for
        // this instance; showTimes is what prevents repeats here.
        isShow = preferenceUtils.readBoolean("_first_show", false);
    }

    @Override
    public void convert(ViewHolder holder, final WillOpenInfo.DataBean bean) {
        // 设置物品宽度
        holder.getView(R.id.img_commodity).getLayoutParams().width = itemWidth;
        holder.setImageUrl(R.id.img_commodity, bean.getUrlPrefix() + bean.getIntroduceImg1());
        holder.setText(R.id.tv_commodity_name, bean.getActivity().getCommodityName());
        SaleProgeress start_progressbar = holder.getView(R.id.start_progressbar);
        start_progressbar.setMax(bean.getActivity().getMaxJoinPeople());
        // The progress counts people who have joined: with a maximum of 100 and 30 remaining, the
        // bar shows 70 of 100.
        start_progressbar.setProgress(bean.getActivity().getMaxJoinPeople() - bean.getActivity().getRemaineWishingNo());
        holder.setText(R.id.tv_total_count, bean.getActivity().getMaxJoinPeople() + "");
        holder.setText(R.id.tv_remain_count, bean.getActivity().getRemaineWishingNo() + "");
        // The listener captures this bean, so each rebind replaces it and a tap always sends the
        // ids of the item currently shown.
        holder.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, MyOpenDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("activityId", bean.getActivity().getId());
                bundle.putInt("commodityId", bean.getActivity().getCommodityId());
                intent.putExtras(bundle);
                mContext.startActivity(intent);
            }
        });
        if (holder.getPosition() == 0 && showTimes == 0 && HomeFragment.refreshFlag == 4 && isShow) {
            showTimes++;
            ((MainActivity) mContext).setBottomVisibility(View.GONE);
            final LinearLayout layout = holder.getView(R.id.draw_layout);
            // The bottom bar stays hidden during this one-second delay, before the guide is
            // attached to this row's draw_layout.
            layout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showGuideView(layout);
                }
            }, 1000);
        }
    }


    public void showGuideView(View targetView) {
        GuideBuilder builder = new GuideBuilder();
        // The screen is dimmed at alpha 150, and the target is highlighted with corner radius 10
        // and no padding.
        builder.setTargetView(targetView)
                .setAlpha(150)
                .setHighTargetCorner(10)
                .setHighTargetPadding(0)
                .setOverlayTarget(false)
                .setOutsideTouchable(false);
        builder.setOnVisibilityChangedListener(new GuideBuilder.OnVisibilityChangedListener() {
            @Override
            public void onShown() {
            }

            @Override
            public void onDismiss() {
                ((MainActivity) mContext).setBottomVisibility(View.VISIBLE);
            }
        });
        builder.addComponent(new SimpleComponent());
        Guide guide = builder.createGuide();
        guide.setShouldCheckLocInWindow(false);
        guide.show((Activity) mContext);
        // With false stored, any adapter created later reads isShow as false and does not show the
        // guide again.
        preferenceUtils.write("_first_show", false);
    }
}
