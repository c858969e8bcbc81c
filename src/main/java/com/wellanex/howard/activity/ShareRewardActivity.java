/*
 * Shows the user's share reward, share code and QR code, and lets the user share an invitation
 * link through ShareSDK's one-key share panel. requestServer posts the stored user id and token.
 * Its callbacks only send a message to mHandler, which reads the result and updates the views. A
 * successful reply is kept in shareInfo, and refreshData copies its first entry into the views and
 * into shareHref. Sharing is offered only after shareHref has been filled this way.
 */
package com.wellanex.howard.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;
import com.wellanex.howard.R;
import com.wellanex.howard.base.BaseActivity;
import com.wellanex.howard.base.Constant;
import com.wellanex.howard.bean.LoginInfo;
import com.wellanex.howard.bean.ShareInfo;
import com.wellanex.howard.utils.PreferenceUtils;
import com.wellanex.howard.utils.ToastUtil;

import java.util.HashMap;

import okhttp3.Call;

/**
 * 好友分享
 */
public class ShareRewardActivity extends BaseActivity {
    /**
     * Message codes the request callbacks send to mHandler; each one selects a branch of
     * handleMessage.
     */
    private static final int REQUEST_FAIL = 0;
    private static final int REQUEST_SUCCESS = 1;
    private static final int PARSE_ERROR = 2;

    private ImageView image_back,image_share_scan;
    private RelativeLayout share_friend_layout;
    private TextView center_title_tv,tv_reward,tv_share_code;

    private PreferenceUtils preferenceUtils;
    private LoginInfo loginInfo;
    private Context mContext;

    private ShareInfo shareInfo;
    /**
     * Empty until refreshData reads it from a reply holding at least one entry; widgetClick treats
     * a non-empty value as the sign that shareInfo has data.
     */
    private String shareHref;   // 分享链接


    @Override
    public void setRootView() {
        setContentView(R.layout.share_reward_activity);
    }
    @Override
    public void initData() {
        preferenceUtils = new PreferenceUtils(this);
        // requestServer later reads the user id and token from this login, so it has to be present
        // by then.
        loginInfo = (LoginInfo) preferenceUtils.readObject(Constant.ShareConstant.LOGIN_KEY);

        //初始化sharesdk
        ShareSDK.initSDK(getApplicationContext());
    }
    @Override
    public void initWidget() {
        super.initWidget();
        initView();
        // The request starts only after the views exist, because its result is written into them.
        requestServer();
    }
    private void initView(){
        image_back = (ImageView)findViewById(R.id.image_back);
        center_title_tv = (TextView)findViewById(R.id.center_title_tv);
        image_share_scan = (ImageView)findViewById(R.id.image_share_scan);
        tv_reward = (TextView)findViewById(R.id.tv_reward);
        tv_share_code = (TextView)findViewById(R.id.tv_share_code);
        share_friend_layout = (RelativeLayout)findViewById(R.id.share_friend_layout);

        image_back.setOnClickListener(this);
        share_friend_layout.setOnClickListener(this);
        center_title_tv.setText("分享");
    }
    @Override
    public String getPageTitle() {
        return center_title_tv.getText().toString();
    }
    @Override
    public void widgetClick(View v) {
        switch (v.getId()){
            case R.id.image_back:
                finish();
                break;
            case R.id.share_friend_layout:
                // shareHref is set only from a list with at least one entry, so get(0) has an
                // element to read here.
                if(!TextUtils.isEmpty(shareHref)){
                    showImgShare(this, shareInfo.getReturnInfo().get(0).getShareTitle(), shareInfo.getReturnInfo().get(0).getShareDesc(), shareInfo.getReturnInfo().get(0).getQrCodeUrl(), shareHref);
                }else {
                    ToastUtil.showToast(this, "获取数据失败");
                }
                break;
        }
    }
    private void refreshData(){
        // Only the first entry of the list is used; an empty list leaves the views and shareHref
        // untouched.
        if(shareInfo.getReturnInfo().size()>0){
            tv_reward.setText(shareInfo.getReturnInfo().get(0).getRedPacketSum()+"元");
            tv_share_code.setText(shareInfo.getReturnInfo().get(0).getShareCode());
            shareHref = shareInfo.getReturnInfo().get(0).getShareHref();

            // Glide loads the QR code image from its URL into the scan view.
            Glide.with(this).load(shareInfo.getReturnInfo().get(0).getQrCodeUrl()).into(image_share_scan);
        }
    }

    //启动分享
    public void showImgShare(final Activity context, String title, String content, String imgUrl, String shareUrl) {
        // Only the application context is stored, not the activity itself.
        mContext = context.getApplicationContext();
        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();
        // The share link serves as both the title link and the content URL; the comment and site
        // name both come from the app name string.
        oks.setTitle(title);
        oks.setTitleUrl(shareUrl);
        oks.setText(content);
        oks.setUrl(shareUrl);
        oks.setComment(context.getResources().getString(R.string.app_name));
        oks.setSite(context.getString(R.string.app_name));
        oks.setSiteUrl("http://sharesdk.cn");
        oks.setImageUrl(imgUrl);
        oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
            @Override
            public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
                // For the two WeChat platforms the shared URL is replaced with a fixed address, so
                // only the other platforms receive shareUrl.
                if ("Wechat".equals(platform.getName()) || "WechatMoments".equals(platform.getName())) {
                    paramsToShare.setUrl("https://www.baidu.com/");
                }
            }
        });
        // Each outcome of the share shows a toast on the activity that started it.
        oks.setCallback(new PlatformActionListener() {
            @Override
            public void onError(Platform arg0, int arg1, Throwable arg2) {
                Toast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onComplete(Platform arg0, int arg1,
                                   HashMap<String, Object> arg2) {
                Toast.makeText(context, "分享成功", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancel(Platform arg0, int arg1) {
                Toast.makeText(context, "分享取消", Toast.LENGTH_SHORT).show();
            }
        });
        // 启动分享GUI
        oks.show(context);
    }

    private void requestServer(){
        // Posts the user id, the token and a sysType of "2"; loginInfo must be non-null at this
        // point.
        OkHttpUtils.post()
                .url("https://www.orderapp.example/app/appUser/findUserShareInfo")
                .addParams("userId",loginInfo.getUserId())
                .addParams("token",loginInfo.getToken())
                .addParams("sysType","2")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Log.d("TAG","onError:" + e.getMessage());
                        // Network failures are passed on as REQUEST_FAIL, with no payload.
                        mHandler.sendEmptyMessage(REQUEST_FAIL);
                    }
                    @Override
                    public void onResponse(String response, int id) {
                        Log.d("TAG","onResponse:" + response);
                        try{
                            // This local variable shadows the field; the field is set only when
                            // the handler receives the message.
                            ShareInfo shareInfo = JSON.parseObject(response,ShareInfo.class);
                            Message msg = mHandler.obtainMessage();
                            msg.obj = shareInfo;
                            msg.what = REQUEST_SUCCESS;
                            mHandler.sendMessage(msg);
                        }catch (Exception e){
                            // Any exception raised while parsing or sending the message becomes
                            // PARSE_ERROR.
                            Log.d("TAG","数据解析错误");
                            mHandler.sendEmptyMessage(PARSE_ERROR);
                        }
                    }
                });

    }
    /**
     * Created while the activity is being constructed, so it is bound to that thread's looper, the
     * main one, and handleMessage may touch views.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case REQUEST_FAIL:
                    ToastUtil.showToast(ShareRewardActivity.this,"加载数据失败");
                    break;
                case REQUEST_SUCCESS:
                    // A result that arrives after finish has started is dropped, so a closing
                    // screen's views are not updated.
                    if (isFinishing()) {
                        break;
                    }
                    shareInfo = (ShareInfo) msg.obj;
                    // Only code 100 fills the views; any other code shows the server's msg.
                    if(shareInfo.getCode() == 100){
                        refreshData();
                    }else {
                        ToastUtil.showToast(ShareRewardActivity.this,shareInfo.getMsg());
                    }
                    break;
                case PARSE_ERROR:
                    ToastUtil.showToast(ShareRewardActivity.this,"解析数据错误");
                    break;
            }
        }
    };
}
