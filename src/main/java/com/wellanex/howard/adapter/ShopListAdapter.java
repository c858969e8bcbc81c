/*
 * Binds list rows for two kinds of AllTypeParent item, chosen by getShowType: 1 is read as
 * AllTypeInfo.DataBean and 2 as WillOpenInfo.DataBean, and each shows an image, a name, an issue
 * number and a sales progress bar. The constructor hooks the pull-to-refresh list's scroll
 * callback so that a back-to-top control registered through setMoveToListener is shown once the
 * list has scrolled far enough. Row taps are forwarded with the row's bean to the
 * ListItemClickListener, and setLineShow toggles a divider in rows bound afterwards.
 */
package com.wellanex.howard.adapter;

import android.content.Context;
import android.view.View;
import android.widget.AbsListView;

import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.wellanex.howard.R;
import com.wellanex.howard.adapter.uitis.CommonAdapter;
import com.wellanex.howard.adapter.uitis.ViewHolder;
import com.wellanex.howard.bean.AllTypeParent;
import com.wellanex.howard.bean.WillOpenInfo;
import com.wellanex.howard.bean.flow.AllTypeInfo;
import com.wellanex.howard.callback.DrawDetailMoveTopListener;
import com.wellanex.howard.callback.ListItemClickListener;
import com.wellanex.howard.view.SaleProgeress;

import java.util.List;

/**
 * ListView适配器
 *
 */
public class ShopListAdapter extends CommonAdapter<AllTypeParent> {

    /**
     * Starts false, so the view_1 divider stays hidden until setLineShow(true) is called.
     */
    private boolean isShowLine = false;

    private PullToRefreshListView mRefreshListView;

    /**
     * refreshListView is dereferenced here, so it must not be null.
     */
    public ShopListAdapter(Context context, List<AllTypeParent> datas, int layoutId, PullToRefreshListView refreshListView) {
        super(context, datas, layoutId);
        mRefreshListView = refreshListView;
        mRefreshListView.setMyScrollListener(new PullToRefreshAdapterViewBase.MyScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Does nothing until setMoveToListener is called. The test uses the inner list's
                // last visible position, not firstVisibleItem: a last visible position of 13 shows
                // the control, and 12 or less hides it.
                if (moveTopListener != null) {
                    if (mRefreshListView.getRefreshableView().getLastVisiblePosition() > 12) {
                        moveTopListener.isVisible(View.VISIBLE);
                    } else {
                        moveTopListener.isVisible(View.GONE);
                    }
                }
            }
        });
    }

    private DrawDetailMoveTopListener moveTopListener;

    public void setMoveToListener(DrawDetailMoveTopListener listener) {
        this.moveTopListener = listener;
    }

    private ListItemClickListener<AllTypeParent> listItemClickListener;

    public void setListItemClickListener(ListItemClickListener<AllTypeParent> listItemClickListener) {
        this.listItemClickListener = listItemClickListener;
    }

    public void setLineShow(boolean isShowing) {
        isShowLine = isShowing;
    }

    @Override
    public void convert(ViewHolder holder, final AllTypeParent bean) {

        // Any other show type skips the content fields but still gets the divider setting and the
        // click listener.
        if (bean.getShowType() == 1) {

            final AllTypeInfo.DataBean dataBean = (AllTypeInfo.DataBean) bean;
            // The image URL is the item's prefix joined directly to its image name; type 1 uses
            // the share image and type 2 the first introduce image.
            holder.setImageUrl(R.id.img_commodity, dataBean.getUrlPrefix() + dataBean.getShareImg());
            holder.setText(R.id.tv_commodity_name, dataBean.getDescribes());
            holder.setText(R.id.tv_show_name, "期号:" + dataBean.getActivity().getShowName());

            SaleProgeress startProgressBar = holder.getView(R.id.start_progressbar);
            startProgressBar.setMax(dataBean.getActivity().getMaxJoinPeople());
            // Progress counts joined slots as max minus remaining; for example, max 100 with 30
            // remaining gives 70 of 100, labelled 总需100 and 剩余30.
            startProgressBar.setProgress(dataBean.getActivity().getMaxJoinPeople() - dataBean.getActivity().getRemaineWishingNo());
            holder.setText(R.id.tv_total_count, "总需" + dataBean.getActivity().getMaxJoinPeople());
            holder.setText(R.id.tv_remain_count, "剩余" + dataBean.getActivity().getRemaineWishingNo());
        } else if (bean.getShowType() == 2) {
            final WillOpenInfo.DataBean dataBean = (WillOpenInfo.DataBean) bean;
            holder.setImageUrl(R.id.img_commodity, dataBean.getUrlPrefix() + dataBean.getIntroduceImg1());
            holder.setText(R.id.tv_commodity_name, dataBean.getActivity().getCommodityName());
            holder.setText(R.id.tv_show_name, "期号:" + dataBean.getActivity().getShowName());

            SaleProgeress startProgressBar = holder.getView(R.id.start_progressbar);
            startProgressBar.setMax(dataBean.getActivity().getMaxJoinPeople());
            startProgressBar.setProgress(dataBean.getActivity().getMaxJoinPeople() - dataBean.getActivity().getRemaineWishingNo());
            holder.setText(R.id.tv_total_count, "总需" + dataBean.getActivity().getMaxJoinPeople());
            holder.setText(R.id.tv_remain_count, "剩余" + dataBean.getActivity().getRemaineWishingNo());
        }
        if (isShowLine) {
            holder.setVisibility(R.id.view_1, View.VISIBLE);
        } else {
            holder.setVisibility(R.id.view_1, View.GONE);
        }

        // A new listener is set on each bind so a recycled row reports the bean it now shows, not
        // the one it was first built for.
        holder.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listItemClickListener != null) {
                    listItemClickListener.onItemClick(bean);
                }
            }
        });
    }
}
