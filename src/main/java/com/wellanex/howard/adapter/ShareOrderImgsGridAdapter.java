/*
 * Binds a grid of picked images, where an item with no thumbnail path acts as the add-picture cell
 * and the others show their thumbnail with a delete icon. When a BitmapParam is given, each cell
 * is sized to its target width and height, and thumbnails are decoded at that size. A failed
 * thumbnail load is retried with the item's full local picture through MyBitmapCallBack.
 */
package com.wellanex.howard.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.wellanex.howard.R;
import com.wellanex.howard.adapter.uitis.CommonAdapter;
import com.wellanex.howard.adapter.uitis.ViewHolder;
import com.wellanex.howard.bean.ShareOrderImgsItem;
import com.wellanex.howard.bitmap.BitmapCallBack;
import com.wellanex.howard.bitmap.BitmapManager;
import com.wellanex.howard.bitmap.BitmapParam;
import com.wellanex.howard.utils.StringUtils;

import java.util.List;

public class ShareOrderImgsGridAdapter extends CommonAdapter<ShareOrderImgsItem> {

	private List<ShareOrderImgsItem> mDatas;
	private Context mCOntext;
	private BitmapParam param;
	/**
	 * Shared by every delete icon; the item to remove is read from the icon's selected_view tag,
	 * which convert sets.
	 */
	private View.OnClickListener deleteCliclListener;

	public void setDeleteCliclListener(View.OnClickListener deleteCliclListener) {
		this.deleteCliclListener = deleteCliclListener;
	}

	public List<ShareOrderImgsItem> getmDataList() {
		return mDatas;
	}

	public ShareOrderImgsGridAdapter(Context context, List<ShareOrderImgsItem> datas, BitmapParam param, int layoutId) {
		super(context, datas, layoutId);
		this.mCOntext = context;
		this.mDatas = datas;
		this.param = param;
	}

	@Override
	public void convert(ViewHolder holder, final ShareOrderImgsItem bean) {

		if (param != null) {
			holder.getConvertView().getLayoutParams().width = param.getDesWidth();
			holder.getConvertView().getLayoutParams().height = param.getDesHeight();
		}

		ImageView img = holder.getView(R.id.grid_item_img);
		ImageView deleteimg = holder.getView(R.id.grid_item_delete);
		deleteimg.setTag(R.id.selected_view, bean);
		deleteimg.setOnClickListener(deleteCliclListener);

		// The placeholder is set first so a recycled cell doesn't keep the previous item's image
		// while the new one loads.
		img.setImageResource(R.drawable.cs_pub_default_pic);
		if (StringUtils.isNullWithTrim(bean.getLocalthbPic())) {
			img.setImageResource(R.drawable.cs_forum_publish_post_addpic);
			holder.getView(R.id.grid_item_add).setVisibility(View.VISIBLE);
			deleteimg.setVisibility(View.GONE);
		} else {
			holder.getView(R.id.grid_item_add).setVisibility(View.GONE);
			deleteimg.setVisibility(View.VISIBLE);
			if (param != null) {
				BitmapManager.get().display(img, bean.getLocalthbPic(), param.getDesWidth(), param.getDesHeight(), new MyBitmapCallBack(bean.getLocalPic(), img, param));
			} else {
				BitmapManager.get().display(img, bean.getLocalthbPic(), new MyBitmapCallBack(bean.getLocalPic(), img, param));
			}
		}
	}

	// 缩略图加载失败时改用原图
	class MyBitmapCallBack extends BitmapCallBack {
		private String url;
		private ImageView imgView;
		private BitmapParam param;

		public MyBitmapCallBack(String url, ImageView imgView, BitmapParam param) {
			this.url = url;
			this.imgView = imgView;
			this.param = param;
		}

		@Override
		public void onFailure(Exception e) {
			super.onFailure(e);
			// Without a param the retry passes 0 for both sizes; the null callback means a failure
			// of the full picture isn't retried again.
			int w = 0, h = 0;
			if (param != null) {
				w = param.getDesWidth();
				h = param.getDesHeight();
			}
			BitmapManager.get().display(imgView, url, w, h, null);

		}
	}

}
