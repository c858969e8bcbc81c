/*
 * Runs a home-screen ad carousel in a ViewPager, where each page is a new ImageView that loads an
 * AdCarouselBean image through Glide and carries that bean as a tag. With more than one ad the
 * page count is made huge and positions wrap around the list, so the carousel can keep scrolling
 * one way. One shared click listener reads the tagged bean and the saved login info, then picks a
 * screen by login state and ad type.
 */
package com.wellanex.howard.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.wellanex.howard.R;
import com.wellanex.howard.activity.LoginActivity;
import com.wellanex.howard.activity.MainActivity;
import com.wellanex.howard.activity.MineFlowActivity;
import com.wellanex.howard.activity.WebViewActivity;
import com.wellanex.howard.base.Constant;
import com.wellanex.howard.bean.LoginInfo;
import com.wellanex.howard.bean.home.AdCarouselBean;
import com.wellanex.howard.utils.PreferenceUtils;

import java.util.List;

public class HomeAdsPagerAdapter extends PagerAdapter {

    private List<AdCarouselBean> list;
    private Context context;
    private ViewPager viewPager;
    /**
     * A single Intent is reused by every click, and each branch sets its target class before
     * starting it.
     */
    private Intent intent;
    private MyClickListen listen;
    private PreferenceUtils preferenceUtils;

    public HomeAdsPagerAdapter(List<AdCarouselBean> list, Context context, ViewPager viewPager) {
        this.list = list;
        this.context = context;
        this.viewPager = viewPager;
        intent = new Intent();
        listen = new MyClickListen();
        preferenceUtils = new PreferenceUtils(context);
    }

    @Override
    public int getCount() {
        // No ads gives 0 pages and one ad gives a single page, but two or more give
        // Integer.MAX_VALUE pages, which instantiateItem maps back onto the list by taking the
        // position modulo its size.
        return list.size() > 0 ? list.size() == 1 ? list.size() : Integer.MAX_VALUE : 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // For example, with 3 ads page 7 shows 7 % 3 = 1, the second ad, and page 9 wraps back to
        // the first.
        AdCarouselBean ad = list.get(position % list.size());
        ImageView imageView = new ImageView(context);
        imageView.setOnClickListener(listen);
        // The bean is stored on the view so the shared listener can tell which ad was tapped
        // without keeping a position map.
        imageView.setTag(R.id.selected_view, ad);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);

        // Without pager layout params the page gets 0 by 0; otherwise it copies the pager's
        // declared width and height, which may be the MATCH_PARENT or WRAP_CONTENT constants
        // rather than pixel sizes.
        int layoutWidth = 0;
        int layoutHeight = 0;
        if (viewPager.getLayoutParams() != null) {
            layoutWidth = viewPager.getLayoutParams().width;
            layoutHeight = viewPager.getLayoutParams().height;
        }
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(layoutWidth, layoutHeight);
        imageView.setLayoutParams(layoutParams);
        Glide.with(context).load(ad.getAdUrl()).into(imageView);

        container.addView(imageView);
        int currentPosition = position % list.size();
        Log.i("HomeAdsPagerAdapter", "currentPosition=" + currentPosition);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the ImageView returned by instantiateItem, which isViewFromObject also
        // relies on by comparing the two directly.
        ImageView imageView = (ImageView) object;
        if (imageView != null) {
            imageView.setTag(R.id.imgview_cancel, true);
            container.removeView(imageView);
        }
    }

    /**
     * Frees the bitmap behind an ImageView only when its drawable is a BitmapDrawable whose bitmap
     * is not already recycled, then asks the runtime for a garbage collection.
     */
    public void releaseImageViewResouce(ImageView imageView) {
        if (imageView != null) {
            Drawable drawable = imageView.getDrawable();
            if (drawable != null && drawable instanceof BitmapDrawable) {
                BitmapDrawable bmpDraw = (BitmapDrawable) drawable;
                Bitmap bmp = bmpDraw.getBitmap();
                if (bmp != null && !bmp.isRecycled()) {
                    bmp.recycle();
                }
            }
            System.gc();
        }
    }

    class MyClickListen implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            //判断用户是否登录
            AdCarouselBean adCarouselBean = (AdCarouselBean) v.getTag(R.id.selected_view);
            // Login state is read from preferences on each tap, so logging in or out takes effect
            // without rebuilding the adapter.
            LoginInfo loginInfo = (LoginInfo) preferenceUtils.readObject(Constant.ShareConstant.LOGIN_KEY);
            // Logged out, types 1 and 2 both send the user to the login screen, and any other type
            // opens the ad's link in the web view.
            if (loginInfo == null) {
                if (adCarouselBean.getAdType() == 1) {
                    intent.setClass(context, LoginActivity.class);
                    context.startActivity(intent);
                } else if (adCarouselBean.getAdType() == 2) {
                    intent.setClass(context, LoginActivity.class);
                    context.startActivity(intent);
                } else {
                    intent.setClass(context, WebViewActivity.class);
                    intent.putExtra("url", adCarouselBean.getAdHref());
                    context.startActivity(intent);
                }
            } else {//已经登陆
                if (adCarouselBean.getAdType() == 1) {
                    // Type 1 casts the context to MainActivity, so this adapter must be built with
                    // that activity as its context for such ads to work.
                    MainActivity mainActivity = (MainActivity) context;
                    mainActivity.setSelectedWillOpen();
                } else if (adCarouselBean.getAdType() == 2) {
                    intent.setClass(context, MineFlowActivity.class);
                    // Type 2 passes the stored login info along so the flow screen has the user's
                    // details.
                    intent.putExtra("loginInfo", loginInfo);
                    context.startActivity(intent);
                } else {
                    intent.setClass(context, WebViewActivity.class);
                    intent.putExtra("url", adCarouselBean.getAdHref());
                    context.startActivity(intent);
                }
            }
        }
    }

}
