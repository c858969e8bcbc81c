/*
 * Shows a list of home ad entries as an endlessly cycling image pager that can turn its own pages
 * on a timer and keeps a row of indicator dots in step. start stores the data and the delay,
 * builds the dots, installs the adapter and jumps to a page near the middle of a huge virtual
 * range, so the user can swipe either way. Each virtual position maps to an entry by position
 * modulo the list size. A Handler repeatedly posts a runnable that moves one page forward while
 * isSlide is set. Touches pause it, and lifting or cancelling a touch resumes it. Tapping an image
 * opens a screen chosen by the ad type and by whether login info is stored.
 */
package com.wellanex.howard.view.myviewpager;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.wellanex.howard.R;
import com.wellanex.howard.activity.DepositActivity;
import com.wellanex.howard.activity.LoginActivity;
import com.wellanex.howard.activity.MainActivity;
import com.wellanex.howard.activity.MyOpenDetailActivity;
import com.wellanex.howard.activity.WantFlowcardActivity;
import com.wellanex.howard.activity.WebViewActivity;
import com.wellanex.howard.base.Constant;
import com.wellanex.howard.bean.LoginInfo;
import com.wellanex.howard.bean.home.HomeAdInfo;
import com.wellanex.howard.bitmap.BitmapManager;
import com.wellanex.howard.utils.PreferenceUtils;

import java.util.List;

public class MyImgScroll extends ViewPager {

    public MyImgScroll(Context context, AttributeSet attrs) {
		super(context, attrs);
        preferenceUtils = new PreferenceUtils(context);
	}

    private FixedSpeedScroller mScroller;
    List<HomeAdInfo.ReturnMsgBean> entitys;
    /**
     * Delay in milliseconds between automatic page turns, since it is passed to
     * Handler.postDelayed; 0 disables the timer in startTimer.
     */
    int mScrollTime = 7000;
	Context mContext;
	
	/**
	 * Quintic ease-out curve (t-1)^5+1: 0 maps to 0 and 1 maps to 1, and 0.5 already gives
	 * 0.96875, so most of the motion happens early.
	 */
	private static final Interpolator sInterpolator = new Interpolator() {
		public float getInterpolation(float t) {
			t -= 1.0f;
			return t * t * t * t * t + 1.0f;
		}
	};
	
	public void start(Context context, List<HomeAdInfo.ReturnMsgBean> dataList, int scrollTime, LinearLayout ovalLayout, int ovalLayoutId, int ovalLayoutItemId, int focusedId, int normalId) {
		this.mContext = context;
		this.entitys = dataList;
		this.mScrollTime = scrollTime;
		stopTimer();
		setOvalLayout(ovalLayout, ovalLayoutId, ovalLayoutItemId, focusedId, normalId);
		setAdapter(new MyPagerAdapter());
		// Auto-scroll is set up only with a nonzero delay and at least two entries; a single entry
		// never moves.
		if (scrollTime != 0 && dataList.size() > 1) {
			mScroller = new FixedSpeedScroller(context, sInterpolator);
			mScroller.setDuration(this, 1000);
			startTimer();
		}
		//设置当前页
		if (entitys.size() > 1)
			setCurrentItem(Integer.MAX_VALUE / 2 - Integer.MAX_VALUE / 2 % entitys.size());
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_CANCEL:
		// Only the end of a gesture resumes auto-scroll; down, move and any other action pause it,
		// so the pager never turns under the user's finger.
		case MotionEvent.ACTION_UP:
			startTimer();
			break;
		default:
			stopTimer();
			break;
		}
		return super.onTouchEvent(ev);
	}
	
	int oldIndex = 0, curIndex = 0;
	private void setOvalLayout(final LinearLayout ovalLayout, final int ovalLayoutId, final int ovalLayoutItemId, final int focusedId, final int normalId) {
		if (ovalLayout != null) {
			ovalLayout.removeAllViews();
			LayoutInflater inflater = LayoutInflater.from(mContext);
			// Dots are inflated only for two or more entries, one per entry, with the first
			// highlighted to match the start page.
			if (entitys.size() > 1) {
				for (int i = 0; i < entitys.size(); i++) {
					ovalLayout.addView(inflater.inflate(ovalLayoutId, null));
				}
				ovalLayout.getChildAt(0).findViewById(ovalLayoutItemId).setBackgroundResource(focusedId);
			}

			this.addOnPageChangeListener(new OnPageChangeListener() {
				@Override
				public void onPageSelected(int position) {
					try {
						if (ovalLayout != null) {
							// Maps the virtual position back to an entry: with 4 entries, position
							// 1073741821 gives index 1. The dot at oldIndex is cleared before the
							// new one is lit, and oldIndex is then updated for the next change.
							curIndex = position % entitys.size();
							ovalLayout.getChildAt(oldIndex).findViewById(ovalLayoutItemId).setBackgroundResource(normalId);
							ovalLayout.getChildAt(curIndex).findViewById(ovalLayoutItemId).setBackgroundResource(focusedId);
							oldIndex = curIndex;
						}
					} catch (Exception e) {
						Log.d("TAG", "ovalLayout is error!!!");
					}
				}

				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				}

				@Override
				public void onPageScrollStateChanged(int state) {
				}
			});
		}
	}

	public int getCurIndex() {
		return curIndex;
	}
	
	private boolean isSlide;
	/**
	 * 停止自动滚动
	 */
	public void stopTimer() {
		isSlide = false;
		mHandler.removeCallbacksAndMessages(null);
	}
	
	/**
	 * 开始自动滚动
	 */
	public void startTimer() {
		if (mScrollTime == 0 || entitys == null || entitys.size() < 2)
			return;
		// When not already sliding, any pending callbacks are cleared first, so only one runnable
		// is queued.
		if (!isSlide)
			stopTimer();
		isSlide = true;
		mHandler.postDelayed(mRunnable, mScrollTime);
	}
	
	private Handler mHandler = new Handler();
	private Runnable mRunnable = new Runnable() {
		public void run() {
			if (isSlide) {
				// Moving one page forward past the last entry still works, because the adapter's
				// virtual count is Integer.MAX_VALUE and the modulo wraps back to entry 0.
				setCurrentItem(getCurrentItem() + 1);
				mHandler.postDelayed(this, mScrollTime);
			}
		}
	};
	
	class MyClickListen implements OnClickListener {
		@Override
		public void onClick(View v) {
			HomeAdInfo.ReturnMsgBean bean = (HomeAdInfo.ReturnMsgBean) v.getTag(R.id.selected_view);
			final LoginInfo loginInfo = (LoginInfo) preferenceUtils
					.readObject(Constant.ShareConstant.LOGIN_KEY);
			// With no stored login, ad types 1 to 5 all go to LoginActivity instead of their
			// target screens. The same Intent field is reused for every click, so its class and
			// extras carry over between clicks.
			if(loginInfo == null){
				if (bean.getAdType() == 0) {// 网页
					intent.setClass(mContext, WebViewActivity.class);
					intent.putExtra("url", bean.getAdHref());
				} else if (bean.getAdType() == 1) {
					intent.setClass(mContext, LoginActivity.class);
				} else if (bean.getAdType() == 2) {// 想要领卡
					intent.setClass(mContext, LoginActivity.class);
				} else if (bean.getAdType() == 3) {
					intent.setClass(mContext, LoginActivity.class);
				} else if (bean.getAdType() == 4) {// 我要开卡
					intent.setClass(mContext, LoginActivity.class);
				} else if (bean.getAdType() == 5) {// 我要充值
					intent.setClass(mContext, LoginActivity.class);
				}
				mContext.startActivity(intent);
			}else{
				if (bean.getAdType() == 0) {// 网页
					intent.setClass(mContext, WebViewActivity.class);
					intent.putExtra("url", bean.getAdHref());
					mContext.startActivity(intent);
				}
				if (bean.getAdType() == 1) {
					// This cast requires the pager's context to be a MainActivity.
					MainActivity mainActivity = (MainActivity) mContext;
					mainActivity.setSelectedWillOpen();
				} else if (bean.getAdType() == 2) {// 想要领卡
					intent.setClass(mContext, WantFlowcardActivity.class);
					mContext.startActivity(intent);
				} else if (bean.getAdType() == 3) {
					intent.setClass(mContext, WebViewActivity.class);
					mContext.startActivity(intent);
				} else if (bean.getAdType() == 4) {// 我要开卡
					intent.setClass(mContext, MyOpenDetailActivity.class);
					Bundle bundle = new Bundle();
					bundle.putInt("activityId", bean.getActivityId());
					bundle.putInt("commodityId", bean.getCommodityId());
					intent.putExtras(bundle);
					mContext.startActivity(intent);
				} else if (bean.getAdType() == 5) {// 我要充值
					 intent.setClass(mContext, DepositActivity.class);
					 intent.putExtra("requestCode", 0);
					 mContext.startActivity(intent);
				}
			}
			
			

		}
	}
	
	private Intent intent = new Intent();

	private MyClickListen listen = new MyClickListen();
	private PreferenceUtils preferenceUtils;
	private boolean isAttached = false;

	private class MyPagerAdapter extends PagerAdapter {
		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}
		
		@Override
		public int getCount() {
			// One entry gives a count of 1 and no entries gives 0; anything else gives
			// Integer.MAX_VALUE, which lets the pager scroll endlessly.
			return entitys.size() == 1 ? entitys.size() : entitys.size() == 0 ? 0 : Integer.MAX_VALUE;
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			HomeAdInfo.ReturnMsgBean item = entitys.get(position % entitys.size());
			ImageView imageView = new ImageView(mContext);
			imageView.setOnClickListener(listen);
			imageView.setTag(R.id.selected_view, item);

			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			int width = 0;
			int height = 0;
			// Width and height come from this pager's layout params. They can be MATCH_PARENT or
			// WRAP_CONTENT constants rather than pixels, and stay 0 when no params are set.
			if (getLayoutParams() != null) {
				 width = MyImgScroll.this.getLayoutParams().width;
				 height = MyImgScroll.this.getLayoutParams().height;
			}
			// The image is loaded only while the pager is attached to a window. Pages built while
			// detached get a listener and tag but no image.
			if (isAttached) {
				BitmapManager.get().display(imageView, item.getAdUrl(), width, height);
			}
			container.addView(imageView, 0);
			return imageView;
		}
		
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			ImageView iv = (ImageView) object;
			// Marks the view with the imgview_cancel tag and drops its bitmap before removing it
			// from the container.
			iv.setTag(R.id.imgview_cancel, true);
			iv.setImageBitmap(null);
			container.removeView((View) object);
		}

		@Override
		public void finishUpdate(View container) {
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		isAttached = true;
		// The detach handler removes the runnable but leaves isSlide set, so a pager that was
		// sliding starts its timer again here.
		if (isSlide) {
			stopTimer();
			startTimer();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		isAttached = false;
		mHandler.removeCallbacks(mRunnable);
	}

}
