/*
 * Puts an image into an ImageView by trying a memory cache, then a local cache, then the network,
 * showing a placeholder first. A local hit is also copied into the memory cache, so the next call
 * for that URL is served from memory. The network helper is built with both caches, so all three
 * share the same cache objects.
 */
package com.wellanex.howard.bitmaputil;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.Toast;

import com.wellanex.howard.R;

public class BitmapUtils {
	
	private Context context;

	private MemoryCacheUtils mMemoryCacheUtils = new MemoryCacheUtils();// 内存缓存

	private LocalCacheUtils mLocalCacheUtils = new LocalCacheUtils();// 本地缓存

	private NetCacheUtils mNetCacheUtils = new NetCacheUtils(mMemoryCacheUtils, mLocalCacheUtils);// 网络缓存
	
	public BitmapUtils(Context context){
		this.context = context;
	}

	/**
	 * Same as the three-argument form with isZoom set to true.
	 */
	public void display(ImageView imageView, String url) {
		
		display(imageView,url,true);
	}
	
	public void display(ImageView imageView, String url,boolean isZoom) {

		// The placeholder stays until a cached or downloaded bitmap replaces it.
		imageView.setImageResource(R.drawable.ic_launcher);

		Bitmap bitmap = mMemoryCacheUtils.getBitmapFromMemory(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			Toast.makeText(context, "已经从内存缓存读取图片完成。", Toast.LENGTH_SHORT).show();
			return;
		}

		bitmap = mLocalCacheUtils.getBitmapFromLocal(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			mMemoryCacheUtils.setBitmapFromMemory(url, bitmap);
			// Maximum heap size in MB, shown only in the toast text.
			long totalMemory = Runtime.getRuntime().maxMemory() / (1024 * 1024);
			Toast.makeText(context, "已经从本地缓存读取图片完成。" + totalMemory, Toast.LENGTH_SHORT).show();
			return;
		}

		// 本地没有从网络得到
		mNetCacheUtils.getBitmapFromNet(imageView, url,isZoom);

	}
	
	
}
