/*
 * Shows the images of the ImageBucket passed in the intent as a grid and lets the user toggle
 * picks, up to Constant.TakePhotoImages.SELECTED_IMAGS in total, with picks already held in
 * Bimp.selpic counted against that limit. New picks go into curListStr and curthbListStr and are
 * appended to Bimp.selpic and Bimp.selthbpic only when the right title is tapped, which returns
 * RESULT_OK. Deselecting removes a path from the local lists and the Bimp lists at once. Images
 * load lazily: the scroll listener records the visible range, and showItemPic asks the BitmapCache
 * to load those items. The callback sets a bitmap only if the view's tag still matches.
 */
package com.wellanex.howard.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellanex.howard.R;
import com.wellanex.howard.adapter.uitis.CommonAdapter;
import com.wellanex.howard.adapter.uitis.ViewHolder;
import com.wellanex.howard.base.BaseActivity;
import com.wellanex.howard.base.Constant;
import com.wellanex.howard.bean.ImageBucket;
import com.wellanex.howard.bean.SelpicImageItem;
import com.wellanex.howard.bitmap.BitmapCache;
import com.wellanex.howard.utils.Bimp;
import com.wellanex.howard.utils.OLog;
import com.wellanex.howard.utils.StringUtils;
import com.wellanex.howard.utils.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SelectPicActivity extends BaseActivity {

    /**
     * Seeded in initData with Bimp.selpic.size(), so the shown count covers earlier picks too;
     * with 3 earlier picks and 2 made here, the title shows 5.
     */
    private int selectTotal = 0;//记录已选择数量
    private ImageView image_back;
    private TextView center_title_tv, right_title_tv;
    private GridView mGridView;

    private List<SelpicImageItem> dataList;//当前文件夹数据列表
    private BitmapCache cache;
    /**
     * Visible range from onScroll, end exclusive; showItemPic moves start_index up to end_index,
     * so calling it again before the next onScroll loads nothing.
     */
    private int start_index, end_index;
    private ImageBucket imageBucket;

    /**
     * Paths picked on this screen but not yet confirmed; leaving through the back button discards
     * them.
     */
    private List<String> curListStr = new ArrayList<String>();
    /**
     * Thumbnail paths for the picks above; entries are removed by value, not by index.
     */
    private List<String> curthbListStr = new ArrayList<String>();

    private boolean firstGetview = true;//记录是否是第一次加载gridview数据，主要是为了加载可见view的加载

    @Override
    public void setRootView() {
        setContentView(R.layout.mie_select_pic_activity);
    }

    @Override
    public String getPageTitle() {
        return null;
    }

    @Override
    public void initData() {
        cache = new BitmapCache();
        selectTotal += Bimp.selpic.size();
        // initView reads bucketName and imageList from this bucket, so initData has to run before
        // initWidget.
        imageBucket = (ImageBucket) getIntent().getSerializableExtra("ImageBucket");
    }

    @Override
    public void initWidget() {
        initView();
    }

    private void initView() {
        image_back = (ImageView) findViewById(R.id.image_back);
        center_title_tv = (TextView) findViewById(R.id.center_title_tv);
        right_title_tv = (TextView) findViewById(R.id.right_title_tv);
        mGridView = (GridView) findViewById(R.id.gridview);

        center_title_tv.setText(imageBucket.bucketName);
        right_title_tv.setVisibility(View.VISIBLE);
        right_title_tv.setText(getResources().getString(R.string.forum_public_select_pic_title,
                "" + selectTotal, "" + Constant.TakePhotoImages.SELECTED_IMAGS));

        image_back.setOnClickListener(this);
        right_title_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Appends only this screen's picks; earlier picks are already in the Bimp lists.
                Bimp.selpic.addAll(curListStr);
                Bimp.selthbpic.addAll(curthbListStr);
                setResult(Activity.RESULT_OK);
                finish();
            }
        });

        // The adapter and showItemPic share this list, so grid positions from onScroll index
        // straight into it.
        dataList = imageBucket.imageList;
        mGridView.setAdapter(new PhototAdapter(this, dataList, R.layout.select_pics_item));

        mGridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                OLog.d(SelectPicActivity.this.getClass().getSimpleName(), "onScrollStateChanged" + scrollState);
                if (scrollState == SCROLL_STATE_IDLE) {
                    //滑动停止时，显示可见项图片
                    showItemPic();
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                OLog.d(SelectPicActivity.this.getClass().getSimpleName(), "onScroll" + firstVisibleItem + "," + visibleItemCount + "," + totalItemCount);
                // With firstVisibleItem 6 and visibleItemCount 9, items 6 through 14 are loaded on
                // the next showItemPic call.
                start_index = firstVisibleItem;
                end_index = firstVisibleItem + visibleItemCount;
                // No idle state arrives until the user scrolls, so the first onScroll that reports
                // visible items triggers the first load.
                if (firstGetview && visibleItemCount > 0) {
                    firstGetview = false;
                    showItemPic();
                }
            }
        });

    }

    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.image_back:
                finish();
                break;
            default:
                break;
        }
    }

    private void showItemPic() {
        while (start_index < end_index) {
            SelpicImageItem item = dataList.get(start_index);
            // Finds the cell by the plain tag that convert sets to imagePath; findViewWithTag
            // returns null when no attached child carries that tag.
            ImageView iv = (ImageView) mGridView.findViewWithTag(item.imagePath);
            cache.displayBmp(iv, item.thumbnailPath, item.imagePath, callback);
            start_index++;
        }
    }

    //图片显示的回调接口，用于显示和缓存
    BitmapCache.ImageCallback callback = new BitmapCache.ImageCallback() {
        @Override
        public void imageLoad(ImageView imageView, Bitmap bitmap, Object... params) {
            if (imageView != null && bitmap != null) {
                String url = (String) params[0];
                if (url != null && url.equals(imageView.getTag())) {
                    imageView.setImageBitmap(bitmap);
                } else {
                    OLog.e(SelectPicActivity.class.getSimpleName(), "callback, bmp not match");
                }
            } else {
                OLog.e(SelectPicActivity.class.getSimpleName(), "callback, bmp null");
            }
        }
    };

    /**
     * Binds each SelpicImageItem to a grid cell and handles toggling it on tap.
     */
    class PhototAdapter extends CommonAdapter<SelpicImageItem> {
        public PhototAdapter(Context context, List<SelpicImageItem> datas, int layoutId) {
            super(context, datas, layoutId);
        }

        @Override
        public void convert(final ViewHolder holder, final SelpicImageItem item) {
            final TextView item_image_grid_text = holder.getView(R.id.item_image_grid_text);
            final ImageView image = holder.getView(R.id.image);
            final ImageView isselected = holder.getView(R.id.isselected);

            //防止图片加载混乱，先放个默认图，然后再加载该item的图片
            image.setTag(R.id.selected_view, item.imagePath);
            // The default picture covers any bitmap left from a recycled cell until showItemPic
            // loads this item's image.
            image.setImageResource(R.drawable.cs_pub_default_pic);

            image.setTag(item.imagePath);
            //当前列表中已有被选择的原图
            if (Bimp.selpic.contains(item.imagePath) || curListStr.contains(item.imagePath)) {
                item.isSelected = true;
            } else {
                item.isSelected = false;
            }

            if (item.isSelected) {
                isselected.setImageResource(R.drawable.cs_icon_data_select);
                item_image_grid_text.setBackgroundResource(R.drawable.csss_bgd_relatly_line);
            } else {
                isselected.setImageBitmap(null);
                item_image_grid_text.setBackgroundColor(Color.TRANSPARENT);
            }

            image.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    String path = item.getImagePath();
                    String thbpath = item.getThumbnailPath();
                    if (StringUtils.isNullWithTrim(thbpath)) {
                        //如果缩略图地址为空，用原图
                        thbpath = path;
                    }

                    //是否有效
                    boolean flag = false;
                    // Only a path that names an existing regular file can be toggled; any other
                    // tap is ignored without feedback.
                    if (!StringUtils.isEmpty(path)) {
                        File f = new File(path);
                        if (f.exists() && f.isFile()) {
                            flag = true;
                        }
                    }
                    if (flag) {
                        // Below the limit a tap toggles either way; at the limit only deselecting
                        // is allowed. With a limit of 9 and 9 picked, tapping an unpicked image
                        // only shows the toast.
                        if (selectTotal < Constant.TakePhotoImages.SELECTED_IMAGS) {
                            item.isSelected = !item.isSelected;
                            if (item.isSelected) {
                                isselected.setImageResource(R.drawable.cs_icon_data_select);
                                item_image_grid_text.setBackgroundResource(R.drawable.csss_bgd_relatly_line);
                                selectTotal++;
                                curListStr.add(path);
                                curthbListStr.add(thbpath);
                                right_title_tv.setText(getResources().getString(R.string.forum_public_select_pic_title,
                                        "" + selectTotal, "" + Constant.TakePhotoImages.SELECTED_IMAGS));

                            } else if (!item.isSelected) {
                                noSel(holder, path, thbpath);
                            }
                        } else if (selectTotal >= Constant.TakePhotoImages.SELECTED_IMAGS) {
                            if (item.isSelected == true) {
                                item.isSelected = !item.isSelected;
                                noSel(holder, path, thbpath);
                            } else {
                                ToastUtil.showToast(SelectPicActivity.this, "最多只能选择" + Constant.TakePhotoImages.SELECTED_IMAGS + "张");
                            }
                        }
                    }
                }
            });

        }
    }

    //未选中操作
    private void noSel(ViewHolder holder, String path, String thbpath) {
        // Also removes the path from the Bimp lists, because the item being deselected may have
        // been confirmed on an earlier visit. List.remove(Object) drops only the first matching
        // entry.
        holder.setImageBitmap(R.id.isselected, null);
        holder.getView(R.id.item_image_grid_text).setBackgroundColor(Color.TRANSPARENT);
        // Keeps the count in step with the lists, so the limit check in the click handler frees
        // one slot.
        selectTotal--;
        curListStr.remove(path);
        curthbListStr.remove(thbpath);
        Bimp.selpic.remove(path);
        Bimp.selthbpic.remove(thbpath);
        right_title_tv.setText(getResources().getString(R.string.forum_public_select_pic_title,
                "" + selectTotal, "" + Constant.TakePhotoImages.SELECTED_IMAGS));
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        //释放图片占用的内存
        recyle();
    }

    private void recyle() {
        // Clears the bitmap of each attached cell and then empties the cache's map; any exception
        // is printed and skipped so that System.gc still runs.
        try {
            for (int i = 0; i < mGridView.getChildCount(); i++) {
                ImageView iv=null;
                View v=mGridView.getChildAt(i);
                // Relies on each child cell of the grid containing an ImageView with id image.
                iv = (ImageView) v.findViewById(R.id.image);
                iv.setImageBitmap(null);
            }
            cache.getImageCache().clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
        System.gc();

    }

}
