/*
 * Hosts four tab fragments in a single container and switches among them from a bottom radio
 * group. A fragment is hidden and shown rather than replaced, so each one stays alive once it has
 * been added. initData builds the fragment list and registers a local receiver for download
 * errors. initWidget then wires the radio group and checks the home button, which triggers the
 * first switch. The back key needs a second press within two seconds to exit, and a main-thread
 * Handler resets the flag; onDestroy clears pending callbacks and unregisters the receiver.
 */
package com.test.vest.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.test.vest.fragment.DeviceManageFragment_Vest;
import com.test.vest.fragment.FlowStoreFragment_Vest;
import com.test.vest.fragment.HomeFragment_Vest;
import com.test.vest.fragment.MineFragment_Vest;
import com.wellanex.howard.R;
import com.wellanex.howard.base.BaseActivity;
import com.wellanex.howard.base.BaseFragment;
import com.wellanex.howard.update.services.DownloadService;
import com.wellanex.howard.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 马甲包主界面容器Activity：首页、流量超市、设备管理、我的
 */
public class MainActivity_Vest extends BaseActivity {

    private RadioGroup rg_main;
    /**
     * Fragment currently shown; it is null until the first tab is checked, so the first
     * switchFragment has nothing to hide.
     */
    private BaseFragment mFragment;
    /**
     * Order matters: indices 0 to 3 must match the positions chosen in the radio group listener.
     */
    private List<BaseFragment> mBaseFragments;
    private LocalBroadcastManager mBroadcastManager;
    protected final Handler mMainLoopHandler = new Handler(Looper.getMainLooper());

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_main_vest);
    }

    @Override
    public void initData() {
        mBaseFragments = new ArrayList<>();
        mBaseFragments.add(new HomeFragment_Vest());
        mBaseFragments.add(new FlowStoreFragment_Vest());
        mBaseFragments.add(new DeviceManageFragment_Vest());
        mBaseFragments.add(new MineFragment_Vest());
        registerBroadcast();
    }

    @Override
    public void initWidget() {
        super.initWidget();
        rg_main = (RadioGroup) findViewById(R.id.rg_main);
        rg_main.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Defaults to 0, so the home button and any unmatched id both map to the home
                // fragment.
                int position = 0;
                switch (checkedId) {
                    case R.id.rg_flowstore://流量超市
                        position = 1;
                        break;
                    case R.id.rg_device://设备管理
                        position = 2;
                        break;
                    case R.id.rg_mine://我的
                        position = 3;
                        break;
                }
                switchFragment(mFragment, mBaseFragments.get(position));
            }
        });
        ((RadioButton) findViewById(R.id.rg_home)).setChecked(true);
    }

    /**
     * @param from 刚显示的fragment
     * @param to   即将要显示的fragment
     */
    private void switchFragment(BaseFragment from, BaseFragment to) {
        // Selecting the tab already shown does nothing, so no empty transaction is committed.
        if (from != to) {
            mFragment = to;
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            if (from != null) {
                ft.hide(from);
            }
            // A fragment is added only the first time it is shown; later switches show the same
            // instance, so its view and state survive tab changes.
            if (!to.isAdded()) {
                ft.add(R.id.main_content, to);
            } else {
                ft.show(to);
            }
            // commitAllowingStateLoss lets the switch go through even after the activity state has
            // been saved, at the cost of this transaction possibly being lost on restore.
            ft.commitAllowingStateLoss();
        }
    }

    protected void registerBroadcast() {
        mBroadcastManager = LocalBroadcastManager.getInstance(this);
        mBroadcastManager.registerReceiver(mErrorBroadCast, new IntentFilter(DownloadService.ACTION_ERROR));
    }

    /**
     * Reads the "flag" extra: "init_length" shows an update-failed toast and "downloading" says a
     * download is in progress; any other flag is ignored.
     */
    private BroadcastReceiver mErrorBroadCast = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String flag = intent.getStringExtra("flag");
            if ("init_length".equals(flag)) {
                ToastUtil.showToast(MainActivity_Vest.this, "版本更新失败，请稍后再试~");
            } else if ("downloading".equals(flag)) {
                ToastUtil.showToast(MainActivity_Vest.this, "正在下载...");
            }
        }
    };

    /**
     * True during the two-second window that follows a first back press.
     */
    private boolean isOnceDownBack;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        // A second press inside the window cancels the pending reset and lets the default back
        // handling close the activity.
        if (isOnceDownBack) {
            mMainLoopHandler.removeCallbacks(onBackTimeRunnable);
            isOnceDownBack = false;
            return super.onKeyDown(keyCode, event);
        }
        ToastUtil.showToast(this, "再按一次退出" + getResources().getString(R.string.app_name));
        isOnceDownBack = true;
        // The first press consumes the event and schedules a reset after 2000 ms, so a press after
        // that starts the cycle over.
        mMainLoopHandler.postDelayed(onBackTimeRunnable, 2000);
        return true;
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
        // Passing null removes every pending callback, including the back-press reset, so none of
        // them runs after destruction.
        mMainLoopHandler.removeCallbacksAndMessages(null);
        mBroadcastManager.unregisterReceiver(mErrorBroadCast);
    }
}
