/*
 * Shows each menu entry's icon and title in a cell and sends a tap to a screen chosen by the
 * cell's position. Positions 1 and 2 open LoginActivity when no login is stored, and otherwise a
 * web page or DepositActivity. Positions 0, 3 and 4 open their screens whether or not a login is
 * stored, and also report the tap through SubmitService. The constructor records the pixel sizes
 * of two drawables, and wantCardHint uses them to size a centered hint popup that it inflates once
 * and then reuses.
 */
package com.wellanex.howard.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.wellanex.howard.R;
import com.wellanex.howard.activity.DepositActivity;
import com.wellanex.howard.activity.LoginActivity;
import com.wellanex.howard.activity.NewAllWinnerActivity;
import com.wellanex.howard.activity.ShareOrderListActivity;
import com.wellanex.howard.activity.WebViewActivity;
import com.wellanex.howard.adapter.uitis.CommonAdapter;
import com.wellanex.howard.adapter.uitis.ViewHolder;
import com.wellanex.howard.base.Constant;
import com.wellanex.howard.bean.LoginInfo;
import com.wellanex.howard.bean.MenuInfo;
import com.wellanex.howard.service.SubmitService;
import com.wellanex.howard.utils.DensityUtils;
import com.wellanex.howard.utils.PreferenceUtils;

import java.util.List;

public class HomeMenuAdapter extends CommonAdapter<MenuInfo> {

    private LayoutInflater inflater;
    private View popView;
    private Context context;
    private PopupWindow hintPopupWindow;
    /**
     * One Intent serves every click handler, so the class and extras set on one tap stay on it for
     * later taps.
     */
    private Intent intent;
    /**
     * Pixel sizes of the hint and close drawables, read once in the constructor; wantCardHint uses
     * them for the popup's aspect ratio and margins.
     */
    private int hintHeight, hintWidth, closeWidth;
    private PreferenceUtils preferenceUtils;

    public HomeMenuAdapter(Context context, List<MenuInfo> datas, int layoutId) {
        super(context, datas, layoutId);
        this.context = context;
        intent = new Intent();
        preferenceUtils = new PreferenceUtils(context);
        inflater = LayoutInflater.from(context);
        // The bitmaps are decoded only to read their dimensions and are not kept, so they are
        // recycled as soon as the sizes are stored.
        Bitmap hintBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.want_cart_hint2x);
        Bitmap closeBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.want_card_close2x);
        hintHeight = hintBitmap.getHeight();
        hintWidth = hintBitmap.getWidth();
        closeWidth = closeBitmap.getWidth();
        if (!hintBitmap.isRecycled()) {
            hintBitmap.recycle();
        }
        if (!closeBitmap.isRecycled()) {
            closeBitmap.recycle();
        }
    }

    @Override
    public void convert(final ViewHolder holder, MenuInfo menuInfo) {
        holder.setImageResource(R.id.image, menuInfo.getIconResId());
        holder.setText(R.id.tv_title, menuInfo.getTitle());
        holder.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The login is read from preferences on every tap rather than cached, so a login
                // between taps changes where positions 1 and 2 lead.
                LoginInfo loginInfo = (LoginInfo) preferenceUtils.readObject(Constant.ShareConstant.LOGIN_KEY);
                // The position is taken from the holder when the tap happens, not when the cell is
                // bound, so it matches the row as it is then.
                final int position = holder.getPosition();
                // With no stored login, both gated positions lead to the login screen instead of
                // their normal targets.
                if (loginInfo == null) {
                    if (position == 1) {
                        intent.setClass(context, LoginActivity.class);
                        context.startActivity(intent);
                    } else if (position == 2) {
                        intent.setClass(context, LoginActivity.class);
                        context.startActivity(intent);
                    }
                } else {
                    if (position == 1) {
                        intent.putExtra("url", "");
                        intent.setClass(context, WebViewActivity.class);
                        context.startActivity(intent);
                    } else if (position == 2) {
                        intent.setClass(context, DepositActivity.class);
                        intent.putExtra("requestCode", 0);
                        context.startActivity(intent);
                    }
                }


                // The branches for positions 0, 3 and 4 run outside the login check, and they
                // report user id "0" when no login is stored.
                if (position == 0) {
                    intent.setClass(context, ShareOrderListActivity.class);
                    context.startActivity(intent);
                    // （提交数据）晒单分享
                    SubmitService.startSubmitService("首页-晒单分享", loginInfo == null ? "0" : loginInfo.getUserId());
                }

                if (position == 3) {
                    intent.setClass(context, NewAllWinnerActivity.class);
                    context.startActivity(intent);
                    // （提交数据）最新揭晓
                    SubmitService.startSubmitService("首页-最新揭晓", loginInfo == null ? "0" : loginInfo.getUserId());
                }

                if (position == 4) {
                    // The help page opens in the shared WebViewActivity, and its address goes in
                    // the "url" extra.
                    intent.setClass(mContext, WebViewActivity.class);
                    intent.putExtra("url", "http://www.help-center.example/hydbWS/help.html?appflag=android");
                    mContext.startActivity(intent);
                    // （提交数据）帮助中心
                    SubmitService.startSubmitService("首页-帮助中心", loginInfo == null ? "0" : loginInfo.getUserId());
                }
            }
        });
    }

    /**
     * Builds the hint popup on the first call and reuses the same view and window on later calls.
     */
    private void wantCardHint() {
        if (popView == null) {
            popView = inflater.inflate(R.layout.want_card_hint_window, null);
        }
        if (hintPopupWindow == null) {
            hintPopupWindow = new PopupWindow(popView,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
        }
        hintPopupWindow.setFocusable(true);
        //点击外面的控件也可以使得PopUpWindow dimiss
        hintPopupWindow.setOutsideTouchable(true);
        hintPopupWindow.update();
        //注意  要是点击外面的dismiss的话，一定要给PopWindow设置setBackgroundDrawable,否则点击外面无反应
        //A PopupWindow needs to have a background color in order for the focus/touch/animation features to work.
        hintPopupWindow.setBackgroundDrawable(new BitmapDrawable());

        RelativeLayout mainLy = (RelativeLayout) popView.findViewById(R.id.coupon_popwindow_success_ly);
        ImageView image_close = (ImageView) popView.findViewById(R.id.image_close);
        ImageView image_hint = (ImageView) popView.findViewById(R.id.image_hint);
        // The panel is 90% of the screen width, and its height keeps the hint image's ratio. For
        // example, a 1080 px screen and a 600×400 hint give 972 px wide and 972×400/600 = 648 px
        // high.
        int screenWidth = DensityUtils.getDisplayMetrics(context).widthPixels;
        int lywidth = (int) (screenWidth * 9.0f / 10);
        int lyheight = (int) ((float) lywidth * hintHeight / hintWidth);
        mainLy.getLayoutParams().width = lywidth;
        mainLy.getLayoutParams().height = lyheight;
        // The image's current layout params are copied, so its size and position rules stay the
        // same and only the margins change.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(image_hint.getLayoutParams());
        // The hint image is inset by half the close icon's width on every side. A 60 px close icon
        // gives 30 px margins.
        lp.setMargins(closeWidth / 2, closeWidth / 2, closeWidth / 2, closeWidth / 2);
        image_hint.setLayoutParams(lp);
        // The popup is centered on the screen. mainLy only supplies the window to attach to, since
        // the offsets are zero.
        hintPopupWindow.showAtLocation(mainLy, Gravity.CENTER, 0, 0);
        // Closing only dismisses the popup, and the inflated view and window stay in their fields
        // for the next call.
        image_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hintPopupWindow.dismiss();
            }
        });
    }

}
