/*
 * Provides an auto-scrolling image carousel on ViewPager that imitates endless looping: the
 * adapter reports mTotalCount pages and maps each position to an item by modulo. start stores the
 * data, builds the indicator dots, installs the adapter and starts a Handler timer that advances
 * one page every mScrollTime ms. Touch moves pause the timer and release resumes it. Subclasses
 * supply createPagerAdapter (with getUrl) and createListener. Both run from field initializers
 * during the superclass constructor, before the subclass's own fields are assigned, so they must
 * not depend on subclass state.
 */
package com.wellanex.howard.view.myviewpager;

import android.content.Context;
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

import com.bumptech.glide.Glide;
import com.wellanex.howard.R;
import com.wellanex.howard.bitmap.BitmapManager;

import java.util.List;

public abstract class BaseImgScroll<T> extends ViewPager {

	/**
	 * This is a quintic ease-out, (t-1)^5+1: t=0 gives 0, t=0.5 gives 0.96875 and t=1 gives 1, so
	 * most of the movement happens early.
	 */
	private static final Interpolator sInterpolator = new Interpolator() {
		public float getInterpolation(float t) {
			t -= 1.0f;
			return t * t * t * t * t + 1.0f;
		}
	};

	private List<T> entitys;
	private int mScrollTime = 7000;
	private int oldIndex = 0;
	private int curIndex = 0;
	private boolean isSlide;
	private FixedSpeedScroller mScroller;
	// hacker introduction no limit scroll
	private int mTotalCount = 60;
	/**
	 * Images are loaded in instantiateItem only while this flag is true.
	 */
	private boolean isAttached = false;

	private Handler mHandler = new Handler();

	public BaseImgScroll(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	protected Context mContext;

	public void setTotalCount(int mTotalCount) {
		this.mTotalCount = mTotalCount;
	}

	/**
	 * 
	 * @param context
	 * @param datas
	 * @param scrollTime 滚动
	 * @param ovalLayout
	 * @param ovalLayoutId
	 * @param ovalLayoutItemId
	 * @param focusedId
	 * @param normalId
	 */
	public void start(Context context, List<T> datas, int scrollTime,
			LinearLayout ovalLayout, int ovalLayoutId, int ovalLayoutItemId,
			int focusedId, int normalId) {
		this.mContext = context;
		this.entitys = datas;
		this.mScrollTime = scrollTime;
		// Clearing queued callbacks first stops repeated start calls from stacking several timers.
		stopTimer();
		setOvalLayout(ovalLayout, ovalLayoutId, ovalLayoutItemId, focusedId,
				normalId);
		setAdapter(adapter);
		// The eased scroller, with 1000 passed as its duration, is only set up when auto-scrolling
		// will run.
		if (scrollTime != 0 && datas.size() > 1) {
			mScroller = new FixedSpeedScroller(context, sInterpolator);
			mScroller.setDuration(this, 1000);
			startTimer();
		}
		if (entitys.size() > 1) {
			// This jumps to the middle page that maps to item 0. With 60 pages and 3 items, 30 -
			// 30%3 = 30 and 30%3 = 0; with 4 items, 30 - 2 = 28, which is again item 0.
			setCurrentItem(mTotalCount / 2 - mTotalCount / 2 % entitys.size());
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// ACTION_DOWN and any other action fall to default and pause the timer as well; only UP
		// and CANCEL restart it.
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			stopTimer();
			break;

		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			startTimer();
			break;
		default:
			stopTimer();
			break;
		}
		return super.onTouchEvent(ev);
	}

	private void setOvalLayout(final LinearLayout ovalLayout,
			final int ovalLayoutId, final int ovalLayoutItemId,
			final int focusedId, final int normalId) {
		if (ovalLayout != null) {
			ovalLayout.removeAllViews();
			LayoutInflater inflater = LayoutInflater.from(mContext);
			// Dots are added only for two or more items, and the first one starts focused.
			if (entitys.size() > 1) {
				for (int i = 0; i < entitys.size(); i++) {
					ovalLayout.addView(inflater.inflate(ovalLayoutId, null));
				}
				ovalLayout.getChildAt(0).findViewById(ovalLayoutItemId)
						.setBackgroundResource(focusedId);
			}
			this.addOnPageChangeListener(new OnPageChangeListener() {
				@Override
				public void onPageSelected(int position) {
					try {
						if (ovalLayout != null) {
							// The virtual position is reduced to an item index, so page 31 with 3
							// items is dot 1. The previous dot goes back to normal before the new
							// one is focused.
							curIndex = position % entitys.size();
							ovalLayout.getChildAt(oldIndex)
									.findViewById(ovalLayoutItemId)
									.setBackgroundResource(normalId);
							ovalLayout.getChildAt(curIndex)
									.findViewById(ovalLayoutItemId)
									.setBackgroundResource(focusedId);
							oldIndex = curIndex;
						}
					} catch (Exception e) {
						Log.d("TAG", "ovalLayout is error!!!");
					}
				}

				@Override
				public void onPageScrolled(int positon, float positonOffset,
						int positonOffsetPixels) {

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

	public void stopTimer() {
		isSlide = false;
		mHandler.removeCallbacksAndMessages(null);
	}

	public void startTimer() {
		// No timer runs when the interval is 0, when there is no data, or when there are fewer
		// than two items.
		if (mScrollTime == 0 || entitys == null || entitys.size() < 2) {
			return;
		}
		if (!isSlide) {
			stopTimer();
		}
		isSlide = true;
		mHandler.postDelayed(mRunnable, mScrollTime);
	}

	/**
	 * Each run advances one page and re-posts itself while isSlide holds. stopTimer clears the
	 * flag and removes the queued post.
	 */
	private Runnable mRunnable = new Runnable() {
		public void run() {
			if (isSlide) {
				setCurrentItem(getCurrentItem() + 1);
				mHandler.postDelayed(this, mScrollTime);
			}
		}
	};

	public abstract class MyPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			// One item gives one page, so it does not loop; zero items give zero pages; otherwise
			// the adapter reports mTotalCount.
			return entitys.size() == 1 ? entitys.size() : entitys.size() == 0 ? 0
					: mTotalCount;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(final ViewGroup container, int position,
				Object object) {
			// The view is tagged as cancelled, and its pending Glide load and bitmap are cleared
			// before it leaves the container.
			ImageView iv = (ImageView) object;
			iv.setTag(R.id.imgview_cancel, true);
			Glide.clear(iv);
			iv.setImageBitmap(null);
			container.removeView((View) object);
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}

		@Override
		public Object instantiateItem(final ViewGroup container, int position) {
			// Page 31 with 3 items shows item 1. The item is stored under the selected_view tag so
			// the shared click listener can read it.
			final T t = entitys.get(position % entitys.size());
			ImageView imageView = new ImageView(mContext);
			imageView.setTag(R.id.selected_view, t);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.setOnClickListener(listener);
			int width = 0;
			int height = 0;
			// The size comes from the pager's own layout params, which may hold MATCH_PARENT or
			// WRAP_CONTENT constants, and is 0 when there are no params.
			ViewGroup.LayoutParams layoutParams = getLayoutParams();
			if (layoutParams != null) {
				width = layoutParams.width;
				height = layoutParams.height;
			}
			if (isAttached)
				BitmapManager.get().display(imageView, getUrl(t), width, height);
			container.addView(imageView, 0);
			return imageView;
		}

		public abstract String getUrl(T t);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		isAttached = true;
		// A timer that was running before detaching resumes on reattach, because detaching removes
		// the runnable but leaves isSlide set.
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

	private MyPagerAdapter adapter = createPagerAdapter();

	public abstract View.OnClickListener createListener();

	public abstract MyPagerAdapter createPagerAdapter();

	private View.OnClickListener listener = createListener();

}
