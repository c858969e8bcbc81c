/*
 * Lists the device's image albums as rows, each showing the album name, its image count and its
 * first image's thumbnail. Tapping a row opens SelectPicActivity with that album. When
 * SelectPicActivity returns RESULT_OK, this screen passes the result data on to its own caller and
 * closes. On destroy it clears the row images and empties the bitmap cache.
 */
package com.wellanex.howard.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.wellanex.howard.R;
import com.wellanex.howard.adapter.uitis.CommonAdapter;
import com.wellanex.howard.adapter.uitis.ViewHolder;
import com.wellanex.howard.base.BaseActivity;
import com.wellanex.howard.bean.ImageBucket;
import com.wellanex.howard.bitmap.BitmapCache;
import com.wellanex.howard.cache.AlbumHelper;
import com.wellanex.howard.utils.OLog;

import java.util.List;

/**
 * 显示所有照片
 */

public class ShowPicActivity extends BaseActivity{
	public static final String EXTRA_IMAGEBUCKET = "ImageBucket";
	private List<ImageBucket> dataList;
	private ListView mListView;
	private ImageView image_back;
	private TextView center_title_tv;
	private BitmapCache cache;
	/**
	 * Decoded from the default picture resource in every initData call. Being static, the decoded
	 * bitmap outlives this instance.
	 */
	public static Bitmap bimap ;
	private AlbumHelper helper;

	/**
	 * Used both when launching SelectPicActivity and to match the reply in onActivityResult, so
	 * both uses must keep the same value.
	 */
	int requestCode = 1001;
	
	@Override
	public void setRootView() {
		setContentView(R.layout.mine_show_pic_activity);
	}

	@Override
	public String getPageTitle() {
		return null;
	}

	@Override
	public void initData() {
		bimap = BitmapFactory.decodeResource(
				getResources(),
				R.drawable.cs_pub_default_pic);
		cache = new BitmapCache();
		helper = AlbumHelper.getHelper();
		// init runs before getImagesBucketList on the shared helper. dataList is built once here,
		// and both the adapter and the click handler index into this same list.
		helper.init(getApplicationContext());
		dataList = helper.getImagesBucketList(false);
	}

	@Override
	public void initWidget() {
		initView();
	}

	private void initView() {
		mListView = (ListView) findViewById(R.id.publish_listview);
		image_back = (ImageView) findViewById(R.id.image_back);
		center_title_tv = (TextView) findViewById(R.id.center_title_tv);
		center_title_tv.setText("选择相册");

		image_back.setOnClickListener(this);
		mListView.setAdapter(new PicAdapter(this,dataList,R.layout.show_pics_item));
		// 点击某个条目，打开该条目所指的相册图片
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(ShowPicActivity.this,SelectPicActivity.class);
				// The chosen album travels in the intent under EXTRA_IMAGEBUCKET. The list
				// position maps straight to the album because the adapter was given the same list.
				intent.putExtra(EXTRA_IMAGEBUCKET, dataList.get(position));
				startActivityForResult(intent,requestCode);
			}
		});
	}

	@Override
	public void widgetClick(View v) {
		switch (v.getId()){
			case R.id.image_back:
				finish();
				break;
			default:
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancel or any other code leaves this list open. On success the picker's intent is
		// forwarded unchanged, so this screen's caller receives the picker's result.
		if(requestCode == this.requestCode && resultCode == RESULT_OK){
			setResult(RESULT_OK, data);
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		recyle();
	}

	//释放资源
	private void recyle(){
		// getChildCount covers only rows currently attached to the list, so only their image views
		// are cleared. Any exception is caught and printed so that onDestroy still reaches the gc
		// request.
		try {
			for(int i=0;i<mListView.getChildCount();i++){
				ImageView image = (ImageView) mListView.getChildAt(i).findViewById(R.id.pic);
				image.setImageBitmap(null);
			}
			cache.getImageCache().clear();
		} catch (Exception e) {
			e.printStackTrace();
		}
		System.gc();
	}

	/**
	 * 加载图片的回调
	 */
	BitmapCache.ImageCallback callback = new BitmapCache.ImageCallback() {
		@Override
		public void imageLoad(ImageView imageView, Bitmap bitmap,
							  Object... params) {
			if (imageView != null && bitmap != null) {
				String url = (String) params[0];
				if (url != null && url.equals(imageView.getTag())) {
					imageView.setImageBitmap(bitmap);
				} else {
					OLog.e(ShowPicActivity.class.getSimpleName(), "callback, bmp not match");
				}
			} else {
				OLog.e(ShowPicActivity.class.getSimpleName(), "callback, bmp null");
			}
		}
	};

	class PicAdapter extends CommonAdapter<ImageBucket>{
		public PicAdapter(Context context, List<ImageBucket> datas, int layoutId) {
			super(context, datas, layoutId);
		}

		@Override
		public void convert(ViewHolder holder, ImageBucket imageBucket) {
			TextView txt = holder.getView(R.id.txt);
			ImageView pic = holder.getView(R.id.pic);
			// The album name and the count, turned into a string, fill the placeholders of the
			// public_select_pic string resource.
			txt.setText(getResources().getString(R.string.public_select_pic, imageBucket.bucketName, imageBucket.count + ""));
			if(imageBucket.imageList != null && imageBucket.imageList.size() > 0){
				String thumbPath = imageBucket.imageList.get(0).thumbnailPath;
				String sourcePath = imageBucket.imageList.get(0).imagePath;
				// The tag must be set before displayBmp so the callback can check that the view
				// still belongs to this path.
				pic.setTag(sourcePath);
				cache.displayBmp(pic, thumbPath, sourcePath, callback);
			} else {
				// A null or empty image list gets the default picture. This also replaces any
				// image left over in a reused row.
				pic.setImageDrawable(getResources().getDrawable(R.drawable.cs_pub_default_pic));
			}
		}
	}
}
