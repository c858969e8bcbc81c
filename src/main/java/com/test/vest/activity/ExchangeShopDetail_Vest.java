/*
 * Shows the detail page of a shop item passed in the launching Intent under "bean". The page has
 * an image carousel sized to the screen, a title and subtitle, and below them either a detail
 * image or a text description. Tapping exchange compares the user's stored points with a cost read
 * from the subtitle. If there are enough points, a progress dialog is shown for 1.2 seconds, then
 * a success popup that closes itself after 4.5 seconds. No server request is made here, and
 * initData must run before initWidget because refreshData reads shopInfo.
 */
package com.test.vest.activity;

import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.test.vest.bean.ShopInfo;
import com.test.vest.view.ShopImgScroll;
import com.wellanex.howard.R;
import com.wellanex.howard.base.BaseActivity;
import com.wellanex.howard.base.Constant;
import com.wellanex.howard.bean.PersonalInfo;
import com.wellanex.howard.bitmap.BitmapManager;
import com.wellanex.howard.utils.ClickUtils;
import com.wellanex.howard.utils.DensityUtils;
import com.wellanex.howard.utils.PreferenceUtils;
import com.wellanex.howard.utils.ToastUtil;
import com.wellanex.howard.view.RatioLayout;

public class ExchangeShopDetail_Vest extends BaseActivity {
    private ImageView image_back;
    private TextView center_title_tv;

    // 滚动图片的布局
    private ShopImgScroll viewPager;
    // 小圆点的布局
    private LinearLayout ovalLayout;
    private TextView tv_title;
    private TextView tv_subtitle;
    private TextView tv_detail;
    private LinearLayout shop_detail_layout;
    private TextView tv_describe;
    private TextView tv_instructions;
    private RatioLayout ratio_layout;
    private ImageView image_detail;
    private TextView exchange_tv;

    private ShopInfo shopInfo;
    /**
     * Posts both delayed steps of the exchange flow: closing the progress dialog and dismissing
     * the popup.
     */
    private Handler mHandler = new Handler();
    /**
     * Read from preferences once; a null value is treated the same as having too few points.
     */
    private PersonalInfo mPersonalInfo;
    private PreferenceUtils mPreferenceUtils;

    @Override
    public void setRootView() {
        setContentView(R.layout.exchange_shop_detail_vest);
    }

    @Override
    public String getPageTitle() {
        return center_title_tv.getText().toString();
    }

    @Override
    public void initData() {
        shopInfo = (ShopInfo) getIntent().getSerializableExtra("bean");

        mPreferenceUtils = new PreferenceUtils(this);
        mPersonalInfo = (PersonalInfo) mPreferenceUtils.readObject(Constant.ShareConstant.PERSONAL_KEY);
    }

    @Override
    public void initWidget() {
        initView();
    }

    private void initView() {
        image_back = (ImageView) findViewById(R.id.image_back);
        center_title_tv = (TextView) findViewById(R.id.center_title_tv);
        viewPager = (ShopImgScroll) findViewById(R.id.myvp);
        ovalLayout = (LinearLayout) findViewById(R.id.vb);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_subtitle = (TextView) findViewById(R.id.tv_subtitle);
        tv_detail = (TextView) findViewById(R.id.tv_detail);
        shop_detail_layout = (LinearLayout) findViewById(R.id.shop_detail_layout);
        tv_describe = (TextView) findViewById(R.id.tv_describe);
        tv_instructions = (TextView) findViewById(R.id.tv_instructions);
        ratio_layout = (RatioLayout) findViewById(R.id.ratio_layout);
        image_detail = (ImageView) findViewById(R.id.image_detail);
        exchange_tv = (TextView) findViewById(R.id.exchange_tv);

        center_title_tv.setText("商品详情");

        image_back.setOnClickListener(this);
        exchange_tv.setOnClickListener(this);

        refreshData();
    }

    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.image_back:
                finish();
                break;
            case R.id.exchange_tv:
                // Taps closer together than 1000 ms on this button are ignored, so one tap cannot
                // start two exchanges.
                if(!ClickUtils.isFastDoubleClick(v.getId(),1000)){
                    checkData();
                }
                break;
        }
    }

    private void checkData(){
        if(mPersonalInfo == null){
            ToastUtil.showToast(ExchangeShopDetail_Vest.this,"您的积分不足，无法兑换哦~");
        } else {
            // The cost is the text before the first "积" in the subtitle, e.g. "500积分" gives 500,
            // compared with the integral of the first returnInfo entry.
            String[] strs = shopInfo.getSubtitle().split("积");
            int target = Integer.parseInt(strs[0]);
            if(mPersonalInfo.getReturnInfo().get(0).getIntegral()<target){
                ToastUtil.showToast(ExchangeShopDetail_Vest.this,"您的积分不足，无法兑换哦~");
            } else {
                requestExchange();
            }
        }
    }

    private void refreshData() {
        // 动态设置viewPager的宽高比是:800:400
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) viewPager.getLayoutParams();
        int width = DensityUtils.getScreenW(this);
        // The carousel is kept at a 2:1 ratio, e.g. a 1080 px wide screen gives a height of 540.
        float height = 400f * width / 800f;
        lp.width = width;
        lp.height = (int) height;
        viewPager.setLayoutParams(lp);
        viewPager.start(this, shopInfo.getContent().getImageArray(), 7000, ovalLayout, R.layout.csl_ad_bottom_item,
                R.id.ad_item_v, R.drawable.dot_focused, R.drawable.dot_normal);

        tv_title.setText(shopInfo.getTitle());
        tv_subtitle.setText(shopInfo.getSubtitle());

        // A non-empty image height selects image mode, where the describe field is loaded as an
        // image and the width/height ratio sizes the frame, e.g. 750/1500 gives 0.5.
        if (!TextUtils.isEmpty(shopInfo.getContent().getImageHeight())) {
            tv_detail.setText("图文详情");

            // 显示图片
            shop_detail_layout.setVisibility(View.GONE);
            ratio_layout.setVisibility(View.VISIBLE);
            float detailWidth = Float.parseFloat(shopInfo.getContent().getImageWidth());
            float detailHeight = Float.parseFloat(shopInfo.getContent().getImageHeight());
            ratio_layout.setRatio(detailWidth / detailHeight);
            BitmapManager.get().display(image_detail, shopInfo.getContent().getDescribe());
        } else {
            tv_detail.setText("商品详情");

            // 显示文字（说明）
            ratio_layout.setVisibility(View.GONE);
            shop_detail_layout.setVisibility(View.VISIBLE);
            // Only items whose type is exactly "流量包" get a red description.
            if("流量包".equals(shopInfo.getType())){
                tv_describe.setTextColor(getResources().getColor(R.color.red));
            }
            tv_describe.setText(shopInfo.getContent().getDescribe());
            tv_instructions.setText(shopInfo.getContent().getInstructions());
        }

    }

    private void requestExchange() {
        // With no network, nothing happens and no message is shown.
        if (isNetwork(this)) {
            showProgressDialog();
            // Simulates the exchange: the progress dialog stays up for 1200 ms and is then
            // replaced by the success popup.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    cancelProgressDialog();
                    showSuccessPopupWindow();
                }
            }, 1200);
        }
    }

    private void showSuccessPopupWindow() {
        View popView = LayoutInflater.from(this).inflate(R.layout.credits_exchange_success_window, null);
        final PopupWindow popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.update();
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        LinearLayout parent_layout = (LinearLayout) popView.findViewById(R.id.parent_layout);

        //弹窗宽度为屏幕宽度的4/5，高度为弹窗宽度的4/5
        int width = DensityUtils.getDisplayMetrics(this).widthPixels;
        int lywidth = (int) (width * 4f / 5f);
        int lyheight = (int) (lywidth * 4f / 5f);
        parent_layout.getLayoutParams().width = lywidth;
        parent_layout.getLayoutParams().height = lyheight;
        popupWindow.showAtLocation(parent_layout, Gravity.CENTER, 0, 0);
        popupWindow.update();
        /**
         * 延迟关闭弹窗
         */
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                popupWindow.dismiss();
            }
        }, 4500);
    }
}
