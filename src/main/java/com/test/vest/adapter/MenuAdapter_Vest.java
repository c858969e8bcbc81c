/*
 * Shows a list of menu entries (icon and title) and, on a tap, opens a screen chosen by the
 * entry's position and by whether a saved login record exists. The constructor decodes two
 * drawables once, keeps only their pixel sizes and frees them; wantCardHint later uses those sizes
 * to size and inset a full-screen popup. getView binds each row through a ViewHolder and installs
 * a click listener that checks the login record at click time, not at bind time.
 */
package com.test.vest.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.test.vest.activity.CreditsExchangeActivity_Vest;
import com.wellanex.howard.R;
import com.wellanex.howard.activity.HelpCenterActivity;
import com.wellanex.howard.activity.LoginActivity;
import com.wellanex.howard.activity.WantFlowcardActivity;
import com.wellanex.howard.activity.WebViewActivity;
import com.wellanex.howard.base.Constant;
import com.wellanex.howard.bean.LoginInfo;
import com.wellanex.howard.bean.MenuInfo;
import com.wellanex.howard.utils.DensityUtils;
import com.wellanex.howard.utils.PreferenceUtils;

import java.util.List;

public class MenuAdapter_Vest extends BaseAdapter {

	private Context context;
	private List<MenuInfo> datas;
	private LayoutInflater inflater;
	private PreferenceUtils preferenceUtils;
	/**
	 * One Intent is shared by every row's click listener and gets a new target class before each
	 * launch.
	 */
	private Intent intent;
	private View popView;
	private PopupWindow hintPopupWindow;
	/**
	 * Pixel sizes of the hint and close drawables, read once in the constructor so wantCardHint
	 * can size its popup without decoding them again.
	 */
	private int hintWidth;
	private int hintHeight;
	private int closeWidth;
	
	public MenuAdapter_Vest(Context context, List<MenuInfo> datas) {
		super();
		this.context = context;
		this.datas = datas;
		intent = new Intent();
		preferenceUtils = new PreferenceUtils(context);
		inflater = LayoutInflater.from(context);
		// The bitmaps are decoded only to read their dimensions and are recycled right after, so
		// no bitmap memory is held by the adapter.
		Bitmap hint2Bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.want_cart_hint2x);
		Bitmap closeBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.want_card_close2x);
		hintHeight = hint2Bitmap.getHeight();
		hintWidth = hint2Bitmap.getWidth();
		closeWidth = closeBitmap.getWidth();
		if (!hint2Bitmap.isRecycled()) {
			hint2Bitmap.recycle();
		}
		if (!closeBitmap.isRecycled()) {
			closeBitmap.recycle();
		}
	}
	
	@Override
	public int getCount() {
		// A null list counts as empty, but getItem and getView still index datas directly and
		// would fail if it were null.
		return datas == null ? 0 : datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Inflates a row and caches its views in a ViewHolder only when there is no recycled view;
		// a recycled view reuses the holder stored in its tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.home_menu_item_vest, null);
			holder = new ViewHolder();
			holder.image = (ImageView) convertView.findViewById(com.wu.mylibrary.R.id.image);
			holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag(); 
		}
		
		holder.image.setImageResource(datas.get(position).getIconResId());
		holder.tv_title.setText(datas.get(position).getTitle());
		// The listener is replaced on every bind because it captures this row's position; a
		// recycled view would otherwise keep the old position.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Read on each click, so logging in or out takes effect without rebinding the
				// list.
				LoginInfo loginInfo = (LoginInfo) preferenceUtils.readObject(Constant.ShareConstant.LOGIN_KEY);
				// 未登录状态
				if ( loginInfo== null) {
					// Positions 0, 1 and 3 lead to the login screen when there is no login record;
					// other positions do nothing here.
					if (position == 0) {
						intent.setClass(context, LoginActivity.class);
						context.startActivity(intent);
					} else if (position == 1) {
						intent.setClass(context, LoginActivity.class);
						context.startActivity(intent);
					} else if (position == 3) { // 积分兑好礼
						intent.setClass(context, LoginActivity.class);
						context.startActivity(intent);
					}
				} else { // 已登录
					if (position == 0) {
						intent.setClass(context, WebViewActivity.class);
						context.startActivity(intent);
					} else if (position == 1) {
						intent.setClass(context, WantFlowcardActivity.class);
						// Passes specType 5 to the flow-card screen for position 1.
						intent.putExtra("specType", 5);
						context.startActivity(intent);
					} else if (position == 3) { // 积分兑好礼
						intent.setClass(context, CreditsExchangeActivity_Vest.class);
						context.startActivity(intent);
					}
				}
				// Position 2 opens help in both login states; any position above 3 opens nothing.
				if (position == 2) { // 帮助中心
					intent.setClass(context, HelpCenterActivity.class);
					context.startActivity(intent);
				} 
			}
		});
		return convertView;
	}
	
	 /**
	  *提示换注灵卡的窗口
	  */
	 private void wantCardHint() {
			if (popView == null) {
		        popView =  inflater.inflate(R.layout.want_card_hint_window, null);
			}
			
			if (hintPopupWindow == null) {
				hintPopupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			}
			hintPopupWindow.setFocusable(true);
			hintPopupWindow.setOutsideTouchable(true);
			hintPopupWindow.update();
			hintPopupWindow.setBackgroundDrawable(new BitmapDrawable());
			
			RelativeLayout mainLy = (RelativeLayout) popView.findViewById(R.id.coupon_popwindow_success_ly);
			ImageView image_close = (ImageView) popView.findViewById(R.id.image_close);
			final ImageView image_hint = (ImageView) popView.findViewById(R.id.image_hint);
			// The popup panel takes nine tenths of the screen width and keeps the hint image's
			// aspect ratio: on a 1080 px wide screen with a 600 by 800 hint, width is 972 and
			// height is 972 * 800 / 600 = 1296.
			int screenWidth = DensityUtils.getDisplayMetrics(context).widthPixels;
			int lywidth = (int)(screenWidth * 9.0f / 10.0f);
			int lyheight = (int)((float) lywidth * hintHeight / hintWidth);
			//设置该布局的宽高
			android.view.ViewGroup.LayoutParams mainLyParams = mainLy.getLayoutParams();
			mainLyParams.width = lywidth;
			mainLyParams.height = lyheight;
			
			android.widget.RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(image_hint.getLayoutParams());
			// The hint image is inset on all sides by half the close icon's width, for example 30
			// px for a 60 px icon.
			layoutParams.setMargins(closeWidth / 2, closeWidth / 2, closeWidth / 2, closeWidth / 2);
			
			image_hint.setLayoutParams(layoutParams);
			
			//显示pop
			hintPopupWindow.showAtLocation(mainLy, Gravity.CENTER, 0, 0);
			image_close.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					hintPopupWindow.dismiss();
				}
			});
		}
	
	static class ViewHolder {
		ImageView image;
		TextView tv_title;
	}
}
