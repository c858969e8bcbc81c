/*
 * Shows a swipeable guide of full-screen images, looked up by the drawable names page_1 to page_4,
 * and on the last page reveals a panel of buttons leading to registration, login or the main
 * screen. initWidget builds the pager from the image list and screen size that initData collects,
 * so initData must run first. Every exit goes through jumpToNext, which records in preferences
 * that the guide was seen, forwards the incoming targetUrl and finishes the activity. The inner
 * adapter decodes one screen-sized bitmap per page when the page is created, drops it when the
 * page is destroyed, and frees everything left over in onDestroy.
 */
package com.wellanex.howard;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellanex.howard.activity.LoginActivity;
import com.wellanex.howard.activity.MainActivity;
import com.wellanex.howard.activity.RegisterActivity;
import com.wellanex.howard.base.BaseActivity;
import com.wellanex.howard.base.BaseApplication;
import com.wellanex.howard.base.Constant;
import com.wellanex.howard.bean.LoginInfo;
import com.wellanex.howard.bitmap.BitmapManager;
import com.wellanex.howard.utils.DensityUtils;
import com.wellanex.howard.utils.OLog;
import com.wellanex.howard.utils.PreferenceUtils;
import com.wellanex.howard.view.CirclePageIndicator;
import com.wellanex.howard.view.HackyViewPager;

import java.util.ArrayList;
import java.util.List;

public class UserGuideActivity extends BaseActivity {

    private HackyViewPager pager;
    private CirclePageIndicator indicator;
    /**
     * Drawable ids of the guide pages in page order, holding only the names that exist; its size
     * sets the page count and the index of the last page.
     */
    private List<Integer> resoursImage = new ArrayList<Integer>();
    private ImagePagerAdapter adapter;
    /**
     * Index of the last page reported by the indicator; it stays 0 until a page change arrives.
     */
    private int selposition;
    private LinearLayout user_layout;
    private PreferenceUtils mPreferenceUils;
    private TextView tv_to_main;
    private TextView tv_register;
    private TextView tv_login;
    private int SCREEN_WIDTH;
    private int SCREEN_HEIGHT;
    /**
     * One Intent is reused for every navigation, so extras added by one click stay on it for the
     * next.
     */
    private Intent intent;
    /**
     * Taken from the launching intent, possibly null, and passed unchanged to whichever screen
     * follows.
     */
    private String targetUrl;
    private LoginInfo loginInfo;


    @Override
    public void setRootView() {
        setContentView(R.layout.app_activity_user_guide);
    }

    private void initView() {
        pager = (HackyViewPager) findViewById(R.id.pager);
        indicator = (CirclePageIndicator) findViewById(R.id.indicator);
        user_layout = (LinearLayout) findViewById(R.id.user_layout);
        tv_to_main = (TextView) findViewById(R.id.tv_to_main);
        tv_register = (TextView) findViewById(R.id.tv_register);
        tv_login = (TextView) findViewById(R.id.tv_login);


        tv_to_main.setOnClickListener(this);
        tv_register.setOnClickListener(this);
        tv_login.setOnClickListener(this);
    }


    @Override
    public void initData() {
        intent = new Intent();
        mPreferenceUils = new PreferenceUtils(this);
        Resources res = getResources();
        // getIdentifier returns 0 when no drawable has that name, so each id is added only if
        // positive; if only page_1 and page_3 exist, the list holds two ids and the pager shows
        // two pages.
        int page1_Id = res.getIdentifier("page_1", "drawable", getPackageName());
        int page2_Id = res.getIdentifier("page_2", "drawable", getPackageName());
        int page3_Id = res.getIdentifier("page_3", "drawable", getPackageName());
        int page4_Id = res.getIdentifier("page_4", "drawable", getPackageName());
        if (page1_Id > 0) resoursImage.add(page1_Id);
        if (page2_Id > 0) resoursImage.add(page2_Id);
        if (page3_Id > 0) resoursImage.add(page3_Id);
        if (page4_Id > 0) resoursImage.add(page4_Id);
        SCREEN_WIDTH = DensityUtils.getScreenW2(this);
        SCREEN_HEIGHT = DensityUtils.getScreenH2(this);
        targetUrl = getIntent().getStringExtra("targetUrl");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A reused instance receives the new intent here, so the most recent targetUrl is the one
        // forwarded.
        targetUrl = intent.getStringExtra("targetUrl");
    }

    @Override
    public String getPageTitle() {
        return "欢迎页";
    }

    @Override
    public void initWidget() {
        initView();
        // The adapter is kept in a field so onDestroy can release its bitmaps.
        pager.setAdapter(adapter = new ImagePagerAdapter(this));
        pager.setCurrentItem(0);
        indicator.setViewPager(pager);
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(int position) {
                selposition = position;
                // The panel shows only on the last index, size minus 1; with four images that is
                // position 3, and swiping back hides it again.
                if (position == resoursImage.size() - 1) {
                    user_layout.setVisibility(View.VISIBLE);
                } else {
                    user_layout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        // With zero or one image no page change ever fires, so the panel is shown at once and the
        // dots are hidden.
        if (resoursImage.size() <= 1) {
            user_layout.setVisibility(View.VISIBLE);
            indicator.setVisibility(View.GONE);
        }
    }

    /**
     * A stored LoginInfo object counts as logged in; the object read is also cached in loginInfo.
     */
    public boolean checkLogin(){
        loginInfo = (LoginInfo) mPreferenceUils.readObject(Constant.ShareConstant.LOGIN_KEY);
        if(loginInfo!=null){
            return true;
        } else{
            return false;
        }
    }

    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        switch (v.getId()) {
            case R.id.tv_register:
                // The extra tells RegisterActivity it was opened from the guide.
                intent.putExtra("registerType", RegisterActivity.APP_USER_GUIDE_REGISTER);
                jumpToNext(RegisterActivity.class);
                break;
            case R.id.tv_login:
                // With a saved login the user goes straight to MainActivity instead of
                // LoginActivity.
                if(checkLogin()){
                    jumpToNext(MainActivity.class);
                }else{
                    intent.putExtra("loginType", LoginActivity.APP_USER_GUIDE_LOGIN);
                    jumpToNext(LoginActivity.class);
                }
                break;
            case R.id.tv_to_main:
                // Acts only on the last page; with one image selposition 0 equals size minus 1 and
                // it works, but with no images size minus 1 is -1 and the tap does nothing.
                if (selposition == resoursImage.size() - 1) {
                    jumpToNext(MainActivity.class);
                }
                break;
        }
    }

    private void jumpToNext(Class<?> calzz) {
        // Remember that the guide has been shown for this app version
        String curVersion = BaseApplication.getApplication().getAppVersion();
        // The key is built from the current version string, so a version "2.1" writes
        // "2.1_first_open" as false, while "_first_show" is written without a version.
        mPreferenceUils.write(curVersion + "_first_open", false);
        mPreferenceUils.write("_first_show", true);
        intent.setClass(this, calzz);
        intent.putExtra("targetUrl", targetUrl);
        startActivity(intent);
        // Finishing removes the guide from the back stack, so Back from the next screen does not
        // return here.
        finish();
    }

    private class ImagePagerAdapter extends PagerAdapter {

        /**
         * Views are indexed by page position and reused when a page is instantiated again.
         */
        private ArrayList<ImageView> mImages = new ArrayList<ImageView>();
        /**
         * Bitmaps keyed by page position; a null entry means the page's bitmap has been released
         * and must be decoded again.
         */
        private SparseArray<Bitmap> mBitmaps = new SparseArray<>();
        private LayoutInflater inflater;

        private ImagePagerAdapter(Context context) {
            inflater = UserGuideActivity.this.getLayoutInflater();
        }

        @Override
        public void finishUpdate(View arg0) {

        }

        @Override
        public int getCount() {
            return resoursImage.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A new view is appended at the end, so its index matches the page position only when
            // pages are first created in ascending order.
            if (mImages.size() <= position) {
                ImageView img = new ImageView(BaseApplication.getApplication());
                img.setScaleType(ImageView.ScaleType.FIT_XY);
                mImages.add(img);
            }
            // Decoding happens on first display or after the entry was nulled or recycled, so a
            // page revisited after destroyItem decodes again.
            if (mBitmaps.get(position) == null || mBitmaps.get(position).isRecycled()) {
                // The bitmap is sampled to the screen size read in initData to bound its memory.
                Bitmap bit = BitmapManager.getSampleBitmap(UserGuideActivity.this.getApplicationContext(), resoursImage.get(position), SCREEN_WIDTH, SCREEN_HEIGHT);
                mBitmaps.put(position, bit);
            }
            mImages.get(position).setImageBitmap(mBitmaps.get(position));
            container.addView(mImages.get(position));
            return mImages.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The ImageView itself is the key object returned by instantiateItem.
            return view == object;
        }


        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ImageView iv = (ImageView) object;
            // The tag records on the view that its page was destroyed before the view is removed.
            iv.setTag(R.id.imgview_cancel, true);
            releaseTargetBitmap(position);
            container.removeView((View) object);
        }

        /**
         * Detaches the page's bitmap from its view and nulls the map entry, so the next
         * instantiateItem decodes a fresh bitmap.
         */
        public void releaseTargetBitmap(int position) {
            if (mBitmaps.get(position) != null
                    && !mBitmaps.get(position).isRecycled()) {
                mImages.get(position).setImageBitmap(null);
                mBitmaps.get(position).isRecycled();
                OLog.d(this.getClass().getSimpleName(), "releaseTargetBitmap:" + mBitmaps.get(position).toString());
                mBitmaps.put(position, null);
            }
        }

        /**
         * Recycles whatever bitmap the given view is showing, after clearing it from the view so
         * it is never drawn once recycled.
         */
        public void releaseImageViewResouce(ImageView imageView) {
            if (imageView != null) {
                Drawable drawable = imageView.getDrawable();
                if (drawable != null && drawable instanceof BitmapDrawable) {
                    BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
                    Bitmap bitmap = bitmapDrawable.getBitmap();
                    if (bitmap != null && !bitmap.isRecycled()) {
                        imageView.setImageBitmap(null);
                        bitmap.recycle();
                        OLog.d(this.getClass().getSimpleName(), "releaseImageViewResouce:" + bitmap.toString());
                    }
                }
                System.gc();
            }
        }

        /**
         * Walks views and bitmaps by the same index, recycling each live bitmap, then empties both
         * collections; with no views created nothing is recycled.
         */
        public void recyAllResours() {
            if (!mImages.isEmpty()) {
                for (int i = 0; i < mImages.size(); i++) {
                    ImageView imageView = mImages.get(i);
                    imageView.setImageBitmap(null);
                    Bitmap bitmap = mBitmaps.get(i);
                    if (bitmap != null && !bitmap.isRecycled()) {
                        bitmap.recycle();
                        OLog.d(this.getClass().getSimpleName(), "recyAllResours:" + bitmap.toString());
                    }
                }
                mImages.clear();
                mBitmaps.clear();
            }
            System.gc();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pages still on screen at destruction are freed here, since destroyItem only ran for
        // pages swiped away.
        adapter.recyAllResours();
    }
}
