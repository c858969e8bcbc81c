/*
 * Shows one flow package picture inside a RatioLayout. initView inflates the layout and keeps its
 * two views, and it must run before setBusinessImageDetail. That method clears Glide's caches,
 * sizes the layout from the picture's width-to-height ratio and loads the portrait URL. onDestroy
 * releases the displayed bitmap.
 */
package com.wellanex.howard.fragment;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.wellanex.howard.R;
import com.wellanex.howard.base.BaseFragment;
import com.wellanex.howard.bean.flow.FlowHandleInfo;
import com.wellanex.howard.bitmap.BitmapManager;
import com.wellanex.howard.view.RatioLayout;

public class BusinessDetailFragment extends BaseFragment {
    private ImageView image_business_detail;
    private RatioLayout ratio_layout;

    @Override
    protected View initView() {
        View view = View.inflate(getActivity(), R.layout.mine_business_detail_fragment, null);
        ratio_layout = (RatioLayout) view.findViewById(R.id.ratio_layout);
        image_business_detail = (ImageView) view.findViewById(R.id.image_business_detail);

        return view;
    }

    public void setBusinessImageDetail(FlowHandleInfo flow) {
        // Glide's disk cache clear does file work and must run off the main thread, hence the
        // separate thread; clearMemory below stays on the calling thread.
        new Thread() {// 清理磁盘缓存
            @Override
            public void run() {
                Glide.get(getActivity()).clearDiskCache();

            }
        }.start();
        Glide.get(getActivity()).clearMemory();
        // 设置子view的宽高比
        float width = Float.parseFloat(flow.getPictureWidth());
        float height = Float.parseFloat(flow.getPictureHeight());
        ratio_layout.setRatio(width / height);
        BitmapManager.get().display(image_business_detail, flow.getPortraitUrl());

    }


    @Override
    public String getPageTitle() {
        return "业务详情";
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The bitmap is recycled only while the view still shows a live BitmapDrawable; the field
        // is set to null first, so a later pass through this check skips it.
        if (image_business_detail != null) {
            Glide.clear(image_business_detail);
            Drawable drawable = image_business_detail.getDrawable();
            if (drawable instanceof BitmapDrawable) {
                Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                if (bitmap != null && !bitmap.isRecycled()) {
                    image_business_detail = null;
                    bitmap.recycle();
                }
            }
        }

        System.gc();
    }


}
