/*
 * Full-screen viewer that pages through an array of image URLs, shows the current index against
 * the total, and can save the current image into the cache folder. The URL array and the start
 * position come from the launching intent. ImagePagerAdapter builds one zoomable page per URL,
 * showing a shared placeholder while BitmapManager loads the image and toggling a spinner from its
 * callback. onPageSelected and the saved instance state keep mPosition in step with the pager, so
 * the save button acts on the page in view. On destroy the placeholder is recycled and the images
 * of the remaining pages are cleared.
 */
package com.wellanex.howard.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.wellanex.howard.R;
import com.wellanex.howard.base.BaseActivity;
import com.wellanex.howard.base.Constant;
import com.wellanex.howard.bitmap.BitmapCallBack;
import com.wellanex.howard.bitmap.BitmapManager;
import com.wellanex.howard.view.HackyViewPager;
import com.wellanex.howard.view.photoview.PhotoView;

/**
 * 查看大图
 */
public class ShowImageActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    /**
     * Intent extra keys that callers use to pass the start index and the URL array.
     */
    public static final String IMAGE_POSITION = "image_position";
    public static final String IMAGEURLS = "imageUrls";
    private static final String STATE_POSITION = "STATE_POSITION";
    private ImageView show_cacel_img;
    private TextView save_picture_btn;
    private HackyViewPager pager;
    private int mPosition;
    private String[] mImageUrls;
    private TextView pictureAdd, pictureCount;
    /**
     * Placeholder decoded once and shared by every page; onDestroy recycles it.
     */
    private Bitmap defaultLoadBitmap;

    @Override
    public void setRootView() {
        setContentView(R.layout.share_order_show_image);
    }

    @Override
    public void initData() {
        super.initData();
        // The launching intent must carry extras and a non-null IMAGEURLS array; a missing
        // position falls back to 0.
        Bundle bundle = getIntent().getExtras();
        mImageUrls = bundle.getStringArray(IMAGEURLS);
        mPosition = bundle.getInt(IMAGE_POSITION, 0);
        defaultLoadBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.cs_pub_default_pic);
    }

    @Override
    public void initWidget() {
        super.initWidget();
        initView();
    }

    private void initView() {
        pager = (HackyViewPager) findViewById(R.id.pager);
        pictureAdd = (TextView) findViewById(R.id.pictureAdd);
        pictureCount = (TextView) findViewById(R.id.pictureCount);
        show_cacel_img = (ImageView) findViewById(R.id.show_cacel_img);
        save_picture_btn = (TextView) findViewById(R.id.save_picture_btn);


        show_cacel_img.setOnClickListener(this);
        save_picture_btn.setOnClickListener(this);

        pager.setAdapter(new ImagePagerAdapter(mImageUrls, this));
        // The start page is set before the listener is added, so it does not pass through
        // onPageSelected; mPosition already holds it.
        pager.setCurrentItem(mPosition);

        pictureCount.setText("" + mImageUrls.length);
        // The counter is 1-based, so position 0 shows "1" against the array length.
        pictureAdd.setText(String.valueOf(mPosition + 1));
        pager.addOnPageChangeListener(this);
    }

    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.show_cacel_img:
                finish();
                System.gc();
                break;
            case R.id.save_picture_btn:
                // The file name is the current time in milliseconds, so a time of 12345, for
                // example, gives 12345.jpg under CACHE_PATH, and saves made in different
                // milliseconds get different files.
                String filePath = Constant.CACHE_PATH + System.currentTimeMillis() + ".jpg";
                // Saves the URL at mPosition, which onPageSelected keeps on the page in view.
                BitmapManager.get().saveImage(this, mImageUrls[mPosition], filePath);
                break;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stores the page in view so onRestoreInstanceState can return to it.
        outState.putInt(STATE_POSITION, pager.getCurrentItem());
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (null != savedInstanceState) {
            mPosition = savedInstanceState.getInt(STATE_POSITION);
            // Sets both the field and the pager, so the save button acts on the restored page.
            pager.setCurrentItem(mPosition);
        }
    }

    @Override
    public String getPageTitle() {
        return null;
    }

    private class ImagePagerAdapter extends PagerAdapter {

        private String[] images;
        private LayoutInflater inflater;

        ImagePagerAdapter(String[] images, Context c) {
            this.images = images;
            inflater = getLayoutInflater();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Before the page leaves the container, its image view is tagged with imgview_cancel,
            // its Glide request is cleared and its bitmap is dropped, so a removed page holds no
            // image.
            ImageView iv = (ImageView) ((View) object).findViewById(R.id.image);
            iv.setTag(R.id.imgview_cancel, true);
            Glide.clear(iv);
            iv.setImageBitmap(null);
            container.removeView((View) object);
        }

        @Override
        public void finishUpdate(View container) {
        }

        @Override
        public int getCount() {
            return images.length;
        }

        @Override
        public Object instantiateItem(ViewGroup view, int position) {
            // Inflated without attaching; addView attaches it, and the same layout is returned as
            // the key that isViewFromObject compares against.
            View imageLayout = inflater.inflate(R.layout.csl_show_image_item, view, false);
            final PhotoView imageView = (PhotoView) imageLayout.findViewById(R.id.image);
            final ProgressBar spinner = (ProgressBar) imageLayout.findViewById(R.id.loading);
            // The shared placeholder stays on screen until display640 delivers the image.
            imageView.setImageBitmap(defaultLoadBitmap);
            // The spinner appears only when a network fetch starts, and it hides again on success
            // or finish.
            BitmapManager.get().display640(imageView, images[position], new BitmapCallBack() {
                @Override
                public void onDoHttp() {
                    spinner.setVisibility(View.VISIBLE);
                }

                @Override
                public void onSuccess(Bitmap model) {
                    spinner.setVisibility(View.GONE);
                }

                @Override
                public void onFinish() {
                    spinner.setVisibility(View.GONE);
                }
            });
            view.addView(imageLayout, 0);
            return imageLayout;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // A page matches its key because instantiateItem returns the layout itself as the key.
            return view.equals(object);
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public Parcelable saveState() {
            // The adapter saves no state; onSaveInstanceState keeps the current position instead.
            return null;
        }

        @Override
        public void startUpdate(View container) {
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Keeps the save target and the 1-based counter in step with swipes.
        mPosition = position;
        pictureAdd.setText(String.valueOf(position + 1));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Recycled only once, then nulled, so the check never acts on an already recycled bitmap.
        if (defaultLoadBitmap != null && !defaultLoadBitmap.isRecycled()) {
            defaultLoadBitmap.recycle();
            defaultLoadBitmap = null;
        }
        // Every page still attached to the pager is tagged with imgview_cancel and has its bitmap
        // cleared; a child without an image view is skipped.
        for (int i = 0; i < pager.getChildCount(); i++) {
            ImageView imageView = (ImageView) pager.getChildAt(i).findViewById(R.id.image);
            if (imageView != null) {
                imageView.setTag(R.id.imgview_cancel, true);
                imageView.setImageBitmap(null);
            }
        }
    }

}
