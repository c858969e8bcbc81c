/*
 * Hosts the app's five bottom-tab screens and switches between them by hiding the current fragment
 * and adding or showing the chosen one in one transaction. A check change on the bottom radio
 * group maps the checked button to an index into mBaseFragments, and switchFragment makes that
 * entry the new mFragment; initFragment must fill the list before any button is checked. The
 * activity also shows an anchored coupon popup over the mine tab and opens a web page when a new
 * intent carries targetUrl. It toasts update download errors received over a local broadcast and
 * needs two back presses within two seconds before passing the back key on.
 */
package com.wellanex.howard.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wellanex.howard.R;
import com.wellanex.howard.base.BaseActivity;
import com.wellanex.howard.base.BaseFragment;
import com.wellanex.howard.fragment.AllTypeFragment;
import com.wellanex.howard.fragment.FindFragment;
import com.wellanex.howard.fragment.HomeFragment;
import com.wellanex.howard.fragment.MineFragment;
import com.wellanex.howard.fragment.ShareOrderListFragment;
import com.wellanex.howard.update.services.DownloadService;
import com.wellanex.howard.utils.OLog;
import com.wellanex.howard.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 主界面容器Activity
 *
 */
public class MainActivity extends BaseActivity {

    private static final String TAG = "MainActivity";

    /**
     * One-element flag telling whether the coupon popup is on screen; showCouponWindow sets it
     * after showing and the dismiss listener clears it, so repeated calls show at most one popup
     * at a time.
     */
    private boolean isShow[] = {false};
    private RadioGroup rg_main;
    private RadioButton rg_mine;
    /**
     * Index into mBaseFragments last chosen by the tab listener, 0 to 4 in tab order.
     */
    private int position;
    /**
     * Fragment currently shown; null until the first tab selection, which makes switchFragment add
     * without hiding anything.
     */
    private BaseFragment mFragment;
    /**
     * Direct references to the list entries so refreshAllData can find and replace them;
     * mHomeIndex is never replaced after initFragment.
     */
    private BaseFragment mHomeIndex;
    private BaseFragment mTwoIndex;
    private BaseFragment mThreeIndex;
    private BaseFragment mFourIndex;
    private BaseFragment mMineIndex;
    private List<BaseFragment> mBaseFragments;
    private LocalBroadcastManager mBroadcastManager;
    private LinearLayout bottom_layout;
    /**
     * Handler on the main looper; holds the delayed back-press reset, and onDestroy drops all its
     * pending callbacks.
     */
    protected final Handler mMainLoopHandler = new Handler(Looper.getMainLooper());

    /**
     * Cached left margin of the popup arrows; 0 means not yet computed, so the first value found
     * by autoAdjustArrowPos is kept for every later popup.
     */
    private int arrowLeftMargin = 0;

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_main);
    }

    @Override
    public void initData() {
        initFragment();
        registerBroadcast();
    }

    @Override
    public void initWidget() {
        super.initWidget();
        initView();
    }

    /**
     * Reads the targetUrl extra from getIntent(); returns null when the extra is absent.
     */
    public String getTargetUrl() {
        return getIntent().getStringExtra("targetUrl");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        //带有targetUrl时打开网页
        String url = intent.getStringExtra("targetUrl");
        if (!TextUtils.isEmpty(url)) {
            Intent target = new Intent(this, WebViewActivity.class);
            target.putExtra("url", "http://" + url);
            startActivity(target);
        }
    }

    private void initView() {
        bottom_layout = (LinearLayout) findViewById(R.id.bottom_layout);
        rg_main = (RadioGroup) findViewById(R.id.rg_main);
        rg_mine = (RadioButton) findViewById(R.id.rg_mine);
        // The listener must be set before rg_home is checked, because that check is what adds
        // HomeFragment through switchFragment; mBaseFragments must already be filled by
        // initFragment at that point or getFragment fails.
        rg_main.setOnCheckedChangeListener(new MyOnCheckedChangeListener());
        RadioButton rg_home = (RadioButton) findViewById(R.id.rg_home);
        rg_home.setChecked(true);
    }

    private void initFragment() {
        // Order of adds sets the tab indexes used by MyOnCheckedChangeListener: 0 home, 1 all
        // types, 2 find, 3 share order, 4 mine.
        mBaseFragments = new ArrayList<>();
        mBaseFragments.add(mHomeIndex = new HomeFragment());
        mBaseFragments.add(mTwoIndex = new AllTypeFragment());
        mBaseFragments.add(mThreeIndex = new FindFragment());
        mBaseFragments.add(mFourIndex = new ShareOrderListFragment());
        mBaseFragments.add(mMineIndex = new MineFragment());
    }

    /**首页显示优惠券信息*/
    public void showCouponWindow() {
        // Does nothing while a popup from an earlier call is still showing.
        if (!isShow[0]) {
            LayoutInflater inflater = LayoutInflater.from(rg_mine.getContext());
            final View contentView = inflater.inflate(R.layout.coupon_useable_window_layout, null);
            //必须将contentView调用measure方法后才能获取宽高
            contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            // Popup size is the content's measured unconstrained size; it is created non-focusable
            // here but made focusable below.
            final PopupWindow popupWindow = new PopupWindow(contentView, contentView.getMeasuredWidth(),
                    contentView.getMeasuredHeight(), false);
            // Tapping anywhere on the card closes it and opens DepositActivity with requestCode 0
            // as an extra.
            contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                    Intent intent = new Intent(MainActivity.this, DepositActivity.class);
                    intent.putExtra("requestCode", 0);
                    startActivity(intent);
                }
            });
            //设置点击事件监听
            TextView tv_use = (TextView) contentView.findViewById(R.id.tv_use);
            ImageView img_close = (ImageView) contentView.findViewById(R.id.img_close);
            tv_use.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
            tv_use.getPaint().setAntiAlias(true);//抗锯齿
            img_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                }
            });

            // Arrow placement needs screen positions, which exist only after the shown popup is
            // laid out; the listener removes itself after the first layout so it runs once per
            // popup.
            contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    autoAdjustArrowPos(popupWindow, contentView, rg_mine);
                    contentView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            });


            // A background drawable is set so that outside touches can dismiss the popup.
            popupWindow.setBackgroundDrawable(new ColorDrawable());
            //点击外部popueWindow消失
            popupWindow.setOutsideTouchable(true);
            //设置PopupWindow可触摸
            popupWindow.setTouchable(true);
            //设置PopupWindow可获得焦点
            popupWindow.setFocusable(true);
            // Returning false lets every touch reach the popup's own views and the outside-touch
            // handling.
            popupWindow.setTouchInterceptor(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    //不拦截触摸事件
                    return false;
                }
            });
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    isShow[0] = false;
                }
            });
            //设置PopupWindow进入和退出动画
            popupWindow.setAnimationStyle(R.style.SignPopupAnimation);
            //showAsDropDown会把里面的view作为参照物
            popupWindow.showAsDropDown(rg_mine);
            isShow[0] = true;
        }
    }

    /**
     * Points the popup's arrow at the anchor's horizontal center. The margin is the anchor's left
     * edge relative to the popup's left edge, plus half the anchor width, minus half the arrow
     * width; e.g. anchor at x 900, popup at x 700, anchor width 120 and arrow width 20 give 200 +
     * 60 - 10 = 250. The up arrow shows when the popup hangs below the anchor and the down arrow
     * when the system placed it above.
     */
    private void autoAdjustArrowPos(PopupWindow popupWindow, View contentView, View anchor) {
        View upArrow = contentView.findViewById(R.id.up_arrow);
        View downArrow = contentView.findViewById(R.id.down_arrow);

        // One array is reused for both lookups, so each x value is copied out before the next call
        // overwrites it.
        int[] location = new int[2];
        contentView.getLocationOnScreen(location);
        int popLeftPos = location[0];
        anchor.getLocationOnScreen(location);
        int anchorLeftPos = location[0];
        int leftMargin = anchorLeftPos - popLeftPos + anchor.getWidth() / 2 - upArrow.getWidth() / 2;
        //只在第一次计算箭头的左边距
        if (arrowLeftMargin == 0) {
            arrowLeftMargin = leftMargin;
        }
        upArrow.setVisibility(popupWindow.isAboveAnchor() ? View.INVISIBLE : View.VISIBLE);
        downArrow.setVisibility(popupWindow.isAboveAnchor() ? View.VISIBLE : View.INVISIBLE);

        // Both arrows get the same cached margin; the layout params are cast to RelativeLayout's,
        // so the arrows must sit in a RelativeLayout.
        RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) upArrow.getLayoutParams();
        params1.leftMargin = arrowLeftMargin;

        RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) downArrow.getLayoutParams();
        params2.leftMargin = arrowLeftMargin;
    }

    /**
     * 设置底部栏的可见性
     */
    public void setBottomVisibility(int visibility) {
        bottom_layout.setVisibility(visibility);
    }

    /**
     * 设置底部显示主页
     */
    public void setSelectedHome() {
        // Checking the button fires the tab listener, which switches to index 0; nothing changes
        // if home is already checked.
        RadioButton rg_home = (RadioButton) findViewById(R.id.rg_home);
        rg_home.setChecked(true);
    }

    /**
     * 设置为待开奖
     */
    public void setSelectedWillOpen() {
        // Checks the rg_alltype button, which the listener maps to index 1, AllTypeFragment.
        RadioButton rg_wiill_open = (RadioButton) findViewById(R.id.rg_alltype);
        rg_wiill_open.setChecked(true);
    }

    private BaseFragment getFragment(int position) {
        return mBaseFragments.get(position);
    }

    class MyOnCheckedChangeListener implements RadioGroup.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Unknown ids fall back to index 0, the home tab.
            switch (checkedId) {
                case R.id.rg_home://首页
                    position = 0;
                    break;
                case R.id.rg_alltype://所有彩种
                    position = 1;
                    break;
                case R.id.rg_find://发现
                    position = 2;
                    break;
                case R.id.rg_shareorder://晒单
                    position = 3;
                    break;
                case R.id.rg_mine://我的
                    position = 4;
                    break;
                default:
                    position = 0;
                    break;
            }
            //根据位置得到对应的Fragment
            BaseFragment baseFragment = getFragment(position);
            switchFragment(mFragment, baseFragment);
        }
    }

    /**
     * @param from 刚显示的fragment
     * @param to   即将要显示的fragment
     */
    private void switchFragment(BaseFragment from, BaseFragment to) {
        // Selecting the tab already shown does nothing, so no empty transaction is committed.
        if (from != to) {
            mFragment = to;
            // A fragment not yet in the manager is added into main_content on its first selection;
            // later selections only show it, which keeps each fragment's view and state alive
            // while hidden.
            FragmentManager fm = getSupportFragmentManager();
            //获取事务
            FragmentTransaction ft = fm.beginTransaction();
            //判断to有没有被添加 如果没有就隐藏from ，添加to
            if (!to.isAdded()) {
                //to没有被添加
                //from隐藏
                if (from != null) {
                    ft.hide(from);
                }
                //添加to
                if (to != null) {
                    ft.add(R.id.main_content, to);
                }
                //提交事务
                ft.commitAllowingStateLoss();
            } else {
                //to已被添加
                //from隐藏
                if (from != null) {
                    ft.hide(from);
                }
                //显示to
                if (to != null) {
                    ft.show(to);
                }
                //提交事务
                ft.commitAllowingStateLoss();
            }
            // Both branches commit with commitAllowingStateLoss, which does not throw after the
            // activity state was saved, at the cost that this change can be lost if the activity
            // is restored.
            OLog.e(TAG, "Current target Fragment is: " + mFragment.toString());
        }
    }

    /**
     * 刷新所有界面数据。
     */
    public void refreshAllData() {
        // 清除所有fragment数据
        FragmentManager fm = getSupportFragmentManager();
        // Removes the three middle fragments from the manager and the list, then appends new
        // instances, so they start with empty state when next selected. HomeFragment stays
        // untouched; MineFragment stays in the manager but is taken out of the list and appended
        // last again, so the list keeps the tab order used by the listener.
        FragmentTransaction transaction = fm.beginTransaction();
        if (mTwoIndex != null) {
            transaction.remove(mTwoIndex);
            mBaseFragments.remove(mTwoIndex);
            mTwoIndex = null;
        }

        if (mThreeIndex != null) {
            transaction.remove(mThreeIndex);
            mBaseFragments.remove(mThreeIndex);
            mThreeIndex = null;
        }

        if (mFourIndex != null) {
            transaction.remove(mFourIndex);
            mBaseFragments.remove(mFourIndex);
            mFourIndex = null;
        }

        if (mMineIndex != null) {
            mBaseFragments.remove(mMineIndex);
        }
        // The removals are committed before the new instances exist; the new ones are not attached
        // here, only on their tab's next selection.
        transaction.commitAllowingStateLoss();

        // 重新添加fragment
        mBaseFragments.add(mTwoIndex = new AllTypeFragment());
        mBaseFragments.add(mThreeIndex = new FindFragment());
        mBaseFragments.add(mFourIndex = new ShareOrderListFragment());
        mBaseFragments.add(mMineIndex);
    }

    /**
     * Listens on the app-local broadcast bus only for the DownloadService error action; onDestroy
     * unregisters the receiver.
     */
    protected void registerBroadcast() {
        mBroadcastManager = LocalBroadcastManager.getInstance(this);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(DownloadService.ACTION_ERROR);
        mBroadcastManager.registerReceiver(mDownloadErrorReceiver, intentFilter);
    }

    private BroadcastReceiver mDownloadErrorReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (DownloadService.ACTION_ERROR.equals(intent.getAction())) {
                String flag = intent.getStringExtra("flag");
                // Only the two known flags toast; any other flag or a missing flag is ignored.
                if ("init_length".equals(flag)) {
                    ToastUtil.showToast(MainActivity.this, "版本更新失败，请稍后再试~");
                } else if ("downloading".equals(flag)) {
                    ToastUtil.showToast(MainActivity.this, "正在下载...");
                }
            }
        }
    };

    /**
     * True during the two-second window after a first back press.
     */
    private boolean isOnceDownBack;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // A second press inside the window cancels the pending reset and passes the key to
                // the superclass; a first press toasts a hint and starts the window, after which
                // onBackTimeRunnable clears the flag. Other keys always go to the superclass.
                if (isOnceDownBack) {
                    mMainLoopHandler.removeCallbacks(onBackTimeRunnable);
                    isOnceDownBack = false;
                    ret = super.onKeyDown(keyCode, event);
                } else {
                    ToastUtil.showToast(this, "再按一次退出" + getResources().getString(R.string.app_name));
                    isOnceDownBack = true;
                    mMainLoopHandler.postDelayed(onBackTimeRunnable, 2000);
                }
                break;
            default:
                ret = super.onKeyDown(keyCode, event);
                break;
        }
        return ret;
    }

    private final Runnable onBackTimeRunnable = new Runnable() {
        @Override
        public void run() {
            isOnceDownBack = false;
        }
    };

    @Override
    public String getPageTitle() {
        return "主界面";
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the pending back-press reset so it cannot run after destruction; the receiver is
        // unregistered to match registerBroadcast.
        mMainLoopHandler.removeCallbacksAndMessages(null);
        mBroadcastManager.unregisterReceiver(mDownloadErrorReceiver);
    }
}
