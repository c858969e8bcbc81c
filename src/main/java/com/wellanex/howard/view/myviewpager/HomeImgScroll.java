/*
 * Drives the home screen's ad carousel: each page's image comes from the item's ad URL, and a tap
 * on a page opens the destination that item describes. The click handler reads the tapped item
 * from the view's tag and loads the saved login record. It then reports the tap with the ad title
 * and user id, and routes by the item's flag and type. Items that require login send a signed-out
 * user to the login screen before any type is checked.
 */
package com.wellanex.howard.view.myviewpager;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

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
import com.wellanex.howard.service.SubmitService;
import com.wellanex.howard.utils.PreferenceUtils;
import com.wellanex.howard.utils.ToastUtil;

public class HomeImgScroll extends BaseImgScroll<HomeAdInfo.ReturnMsgBean> {
    private PreferenceUtils preferenceUtils;
    /**
     * Replaced with a fresh Intent on every click, so extras from an earlier tap never carry over.
     */
    private Intent intent = new Intent();

    public HomeImgScroll(Context context, AttributeSet attrs) {
        super(context, attrs);
        preferenceUtils = new PreferenceUtils(context);
    }

    @Override
    public MyPagerAdapter createPagerAdapter() {
        return new MyPagerAdapter() {
            @Override
            public String getUrl(HomeAdInfo.ReturnMsgBean t) {
                return t.getAdUrl();
            }
        };
    }

    @Override
    public OnClickListener createListener() {
        return new OnClickListener() {
            @Override
            public void onClick(View v) {
                HomeAdInfo.ReturnMsgBean bean = (HomeAdInfo.ReturnMsgBean) v.getTag(R.id.selected_view);
                intent = new Intent();
                // A null record means no user is signed in, and the tap is then reported with user
                // id "0".
                LoginInfo loginInfo = (LoginInfo) preferenceUtils.readObject(Constant.ShareConstant.LOGIN_KEY);
                SubmitService.startSubmitService(bean.getAdTitle(), loginInfo == null ? "0" : loginInfo.getUserId());
                // Ad flag 1 marks an item that needs login; for example, flag 1 with no saved
                // record opens LoginActivity whatever the ad type.
                if (bean.getAdFlag() == 1 && loginInfo == null) {
                    intent.setClass(mContext, LoginActivity.class);
                    mContext.startActivity(intent);
                } else {
                    //0（H5跳转）、1（跳到立即开卡页面）、2（跳我想要流量卡页面）、3（跳app下载链接）;4 （跳转活动详情）  5(直接到游戏充值页面)  6（4G类型老用户）
                    if (bean.getAdType() == 0) {
                        intent.setClass(mContext, WebViewActivity.class);
                        intent.putExtra("url", bean.getAdHref());
                        mContext.startActivity(intent);
                    } else if (bean.getAdType() == 1) {
                        // Requires the carousel to be hosted in MainActivity; with any other host
                        // context this cast fails.
                        MainActivity mainActivity = (MainActivity) mContext;
                        mainActivity.setSelectedWillOpen();
                    } else if (bean.getAdType() == 2) {
                        intent.setClass(mContext, WantFlowcardActivity.class);
                        mContext.startActivity(intent);
                    } else if (bean.getAdType() == 3) {
                        intent.setClass(mContext, WebViewActivity.class);
                        mContext.startActivity(intent);
                    } else if (bean.getAdType() == 4) {
                        // Passes the item's activity and commodity ids as extras named activityId
                        // and commodityId.
                        intent.setClass(mContext, MyOpenDetailActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putInt("activityId", bean.getActivityId());
                        bundle.putInt("commodityId", bean.getCommodityId());
                        intent.putExtras(bundle);
                        mContext.startActivity(intent);
                    } else if (bean.getAdType() == 5) {
                        intent.setClass(mContext, DepositActivity.class);
                        intent.putExtra("requestCode", 0);
                        mContext.startActivity(intent);
                    } else if (bean.getAdType() == 6) {
                        // Type 6 targets existing users: signed-out users are sent to log in, and
                        // signed-in ones only get a toast. Types outside 0 to 6 do nothing beyond
                        // the report.
                        if (loginInfo == null) {
                            intent.setClass(mContext, LoginActivity.class);
                            mContext.startActivity(intent);
                        } else {
                            ToastUtil.showToast(mContext, "您已经是老用户了哦");
                        }
                    }
                }
            }
        };
    }


}
