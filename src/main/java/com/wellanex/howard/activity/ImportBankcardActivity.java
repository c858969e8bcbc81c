/*
 * Runs a withdrawal screen that moves the user's red-packet balance to a bound bank card. initData
 * loads the login info from the launching intent and the cached personal info from preferences,
 * and initWidget then builds the views and asks the server for the usable balance. Typing an
 * amount updates a 5% fee line and enables or disables the confirm button. Confirming runs
 * checkData, then a confirm popup, then the withdraw request; on success refreshData updates the
 * cache and shows a success popup whose dismissal closes the screen. The money field links these
 * steps, so checkData must set it before the popup, the request or refreshData read it.
 */
package com.wellanex.howard.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannedString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;
import com.wellanex.howard.R;
import com.wellanex.howard.base.BaseActivity;
import com.wellanex.howard.base.Constant;
import com.wellanex.howard.bean.LoginInfo;
import com.wellanex.howard.bean.PersonalInfo;
import com.wellanex.howard.service.SubmitService;
import com.wellanex.howard.utils.ClickUtils;
import com.wellanex.howard.utils.DensityUtils;
import com.wellanex.howard.utils.OLog;
import com.wellanex.howard.utils.PreferenceUtils;
import com.wellanex.howard.utils.SoftInputUtils;
import com.wellanex.howard.utils.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen logic for one withdrawal; the same params map and request path serve both server calls,
 * told apart by USABLE_REDPACKET_CODE and MAKESURE_IMPORTBANK_CODE.
 */
public class ImportBankcardActivity extends BaseActivity {
    private ImageView image_back;
    private TextView center_title_tv, right_title_tv, bankcard_info_tv, added_tv, available_balance_tv, out_range_tv;
    private EditText et_input_money;
    private LoginInfo loginInfo;
    private PersonalInfo personalInfo;
    private PreferenceUtils preferenceUtils;
    private RelativeLayout personal_layout, ok_layout;
    /**
     * Reused by both requests; requestData clears it first, so the balance query never carries the
     * withdrawSum left over from an earlier withdraw call.
     */
    private Map<String, String> params = new HashMap<>();
    private static final int USABLE_REDPACKET_CODE = 101;
    private static final int MAKESURE_IMPORTBANK_CODE = 102;
    /**
     * Stays 0.00 until the balance response arrives, so any amount above zero counts as out of
     * range until then.
     */
    private double usableMoney = 0.00;
    /**
     * cardNumber is empty while no card is bound, which checkData rejects. money holds the trimmed
     * input that checkData saved and that later steps reuse.
     */
    private String cardNumber, money;

    @Override
    public void setRootView() {
        setContentView(R.layout.mine_main_import_bankcard_activity);
    }

    @Override
    public void initData() {
        preferenceUtils = new PreferenceUtils(this);
        loginInfo = (LoginInfo) getIntent().getSerializableExtra("loginInfo");
        // May be null when nothing is cached; initView then shows the no-data text.
        personalInfo = (PersonalInfo) preferenceUtils.readObject(Constant.ShareConstant.PERSONAL_KEY);
    }

    @Override
    public void initWidget() {
        super.initWidget();
        initView();
        // Runs after initView so the balance response can write into available_balance_tv.
        requestData(USABLE_REDPACKET_CODE);
    }

    private void initView() {
        image_back = (ImageView) findViewById(R.id.image_back);
        center_title_tv = (TextView) findViewById(R.id.center_title_tv);
        right_title_tv = (TextView) findViewById(R.id.right_title_tv);
        bankcard_info_tv = (TextView) findViewById(R.id.bankcard_info_tv);
        et_input_money = (EditText) findViewById(R.id.et_input_money);
        added_tv = (TextView) findViewById(R.id.added_tv);
        available_balance_tv = (TextView) findViewById(R.id.available_balance_tv);
        out_range_tv = (TextView) findViewById(R.id.out_range_tv);
        personal_layout = (RelativeLayout) findViewById(R.id.personal_layout);
        ok_layout = (RelativeLayout) findViewById(R.id.ok_layout);
        image_back.setOnClickListener(this);
        right_title_tv.setOnClickListener(this);
        ok_layout.setOnClickListener(this);
        center_title_tv.setText("提现");
        right_title_tv.setText("提现说明");
        right_title_tv.setVisibility(View.VISIBLE);
        // Only the first returnInfo entry is read, and only if the list is non-empty.
        if (personalInfo != null && personalInfo.getReturnInfo() != null && personalInfo.getReturnInfo().size() > 0) {
            available_balance_tv.setText("可用提现余额￥" + usableMoney);
            // A missing holder name or card number counts as no bound card; the label then becomes
            // a link to the bank card screen through widgetClick.
            if (TextUtils.isEmpty(personalInfo.getReturnInfo().get(0).getCardholder()) || TextUtils.isEmpty(personalInfo.getReturnInfo().get(0).getBankCard())) {
                bankcard_info_tv.setText("您还没有绑定银行卡，请前往我的银行卡绑定");
                bankcard_info_tv.setOnClickListener(this);
            } else {
                // Only the last four digits are shown, e.g. "6222021234567890" gives "7890". A
                // card of four or fewer characters leaves cardNumber unset.
                if (personalInfo.getReturnInfo().get(0).getBankCard().length() > 4) {
                    cardNumber = personalInfo.getReturnInfo().get(0).getBankCard();
                    String fourBitEnd = cardNumber.substring(cardNumber.length() - 4, cardNumber.length());
                    bankcard_info_tv.setText("储蓄卡 (尾号" + fourBitEnd + ")");
                }
            }
            // The personal-details block is shown only when the real name or ID number is missing.
            if (TextUtils.isEmpty(personalInfo.getReturnInfo().get(0).getCompellation()) || TextUtils.isEmpty(personalInfo.getReturnInfo().get(0).getIdNumber())) {
                personal_layout.setVisibility(View.VISIBLE);
            } else {
                personal_layout.setVisibility(View.GONE);
            }
        } else {
            bankcard_info_tv.setText("暂无数据");
            available_balance_tv.setText("暂无数据");
        }
        setEditHitSize(et_input_money, 16);
        et_input_money.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A lone "." would make the parse calls throw, so it is treated like empty input.
                if (!TextUtils.isEmpty(s) && !".".equals(s.toString())) {
                    // The fee is 5%, rounded to cents: "12.345" gives 0.61725, which becomes
                    // 61.725, rounds to 62 and shows as 0.62.
                    float result = Float.parseFloat(s.toString()) * 0.05f;
                    added_tv.setText("额外扣除手续费￥" + (float) (Math.round(result * 100)) / 100);
                    // An amount above the server balance shows the warning and greys out the
                    // confirm button so it can't be clicked.
                    if (Double.parseDouble(s.toString()) > usableMoney) {
                        out_range_tv.setVisibility(View.VISIBLE);
                        ok_layout.setClickable(false);
                        ok_layout.setBackgroundResource(R.drawable.button_radius_bg_selector_noselect);
                    } else {
                        out_range_tv.setVisibility(View.GONE);
                        ok_layout.setClickable(true);
                        ok_layout.setBackgroundResource(R.drawable.button_radius_bg_selector);
                    }
                } else {
                    // Empty input resets the fee, the warning, the button and the balance text to
                    // their defaults.
                    added_tv.setText("额外扣除手续费￥0.00");
                    out_range_tv.setVisibility(View.GONE);
                    ok_layout.setClickable(true);
                    ok_layout.setBackgroundResource(R.drawable.button_radius_bg_selector);
                    available_balance_tv.setText("可用余额￥" + usableMoney);
                    available_balance_tv.setTextColor(Color.parseColor("#4a4a4a"));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    private void setEditHitSize(EditText editText, int dipSize) {
        // The hint is wrapped in a size span so it can be drawn at a set dip size (16 here),
        // whatever size the field's own text uses.
        SpannableString ss = new SpannableString("请输入金额");
        AbsoluteSizeSpan ass = new AbsoluteSizeSpan(dipSize, true);
        ss.setSpan(ass, 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        editText.setHint(new SpannedString(ss));
    }

    @Override
    public String getPageTitle() {
        // Uses the title set in initView, so it must not be called before initView runs.
        return center_title_tv.getText().toString();
    }

    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.bankcard_info_tv:
                Intent bankCardIntent = new Intent(ImportBankcardActivity.this, BankCardActivity.class);
                // Logs the click event together with the user id, or "0" when there is no login
                // info.
                SubmitService.startSubmitService("我的红包-我的银行卡", loginInfo == null ? "0" : loginInfo.getUserId());
                // Request code 106 is matched in onActivityResult to pick up the card chosen on
                // that screen.
                startActivityForResult(bankCardIntent, 106);
                break;
            case R.id.image_back:
                finish();
                break;
            case R.id.right_title_tv:
                Intent intent = new Intent(ImportBankcardActivity.this, ImportExplainActivity.class);
                startActivity(intent);
                break;
            case R.id.ok_layout:
                SoftInputUtils.hideSoftInput(this);
                // Skips checkData when ClickUtils reports a repeat click on ok_layout within 2000,
                // so one tap sends one withdrawal.
                if (!ClickUtils.isFastDoubleClick(R.id.ok_layout, 2000)) {
                    checkData();
                }
                break;
            default:
                break;
        }
    }

    //我的红包，减掉提现金额，执行之后，返回刷新页面
    private void refreshData() {
        // Subtracts the amount just withdrawn from the cached red packet, e.g. 50 - 20 leaves 30,
        // and saves it so other screens read the new value.
        double redpacketBalance = personalInfo.getReturnInfo().get(0).getRedPacket() - Double.parseDouble(money);//减掉提现之后的红包余额
        personalInfo.getReturnInfo().get(0).setRedPacket(redpacketBalance);
        preferenceUtils.saveObject(Constant.ShareConstant.PERSONAL_KEY, personalInfo);
        // The label shows the balance after the withdrawal, but usableMoney itself keeps its old
        // value.
        available_balance_tv.setText("可用余额￥" + (usableMoney - Double.parseDouble(money)));
        Intent intentState = new Intent();
        intentState.setAction("com.wellanex.flow.bankcard_operate");
        // The local broadcast lets other components listening for this action refresh their data.
        LocalBroadcastManager.getInstance(this).sendBroadcast(intentState);
        showPopupWindow(true);
    }

    private void checkData() {
        SubmitService.startSubmitService("我的红包-提现-确定提现", loginInfo == null ? "0" : loginInfo.getUserId());
        money = et_input_money.getText().toString().trim();
        // Checks run in order and only the first failing one shows a toast.
        if (TextUtils.isEmpty(money) || ".".equals(money)) {
            ToastUtil.showToast(ImportBankcardActivity.this, "请输入金额");
        } else if (Double.parseDouble(money) * 0.95 < 1) {
            ToastUtil.showToast(ImportBankcardActivity.this, "扣除手续费后提现金额必须大于一元");
        } else if (Double.parseDouble(money) <= 0 || money.startsWith("0")) {
            ToastUtil.showToast(ImportBankcardActivity.this, "请输入有效的金额");
        } else if (Double.parseDouble(money) > usableMoney) {
            ToastUtil.showToast(ImportBankcardActivity.this, "余额不足");
        } else if (TextUtils.isEmpty(cardNumber)) {
            ToastUtil.showToast(ImportBankcardActivity.this, "请先绑定银行卡");
        } else {
            // Passing every check opens only the confirm popup; the server call waits for the user
            // to press OK.
            showPopupWindow(false);//确定提现对话框
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled result or an empty cardNumber leaves the current card and label unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 106:
                    String cardNumber = data.getStringExtra("cardNumber");
                    if (!TextUtils.isEmpty(cardNumber)) {
                        this.cardNumber = cardNumber;
                        // Shows the same last-four-digit label that initView builds.
                        String fourBitEnd = cardNumber.substring(cardNumber.length() - 4, cardNumber.length());
                        bankcard_info_tv.setText("储蓄卡 (尾号" + fourBitEnd + ")");
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private void showPopupWindow(final boolean isImportSuccess) {
        int screenWidth = DensityUtils.getScreenW(ImportBankcardActivity.this);
        // The popup is 90% of the screen width, and the success view keeps the image's 595:511
        // ratio: a 1080 px screen gives 972 wide and 972*511/595 = 834.77, cut to 834 high.
        final int layoutWidth = screenWidth * 9 / 10;
        final int layoutHeight = (int) (layoutWidth * 511f / 595f);//比例为支付成功的图片比例
        View popView = LayoutInflater.from(ImportBankcardActivity.this).inflate(R.layout.makesure_importbank_window, null);
        // The window is full screen and focusable. The empty background drawable is what lets
        // outside touches and Back close it.
        final PopupWindow popupWindow = new PopupWindow(popView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, true);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.update();
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // One layout holds both views; the flag decides which one is sized and made visible.
        if (!isImportSuccess) {
            LinearLayout prepare_import_layout = (LinearLayout) popView.findViewById(R.id.prepare_import_layout);
            prepare_import_layout.getLayoutParams().width = layoutWidth;
            prepare_import_layout.getLayoutParams().height = RelativeLayout.LayoutParams.WRAP_CONTENT;
            prepare_import_layout.setVisibility(View.VISIBLE);
            TextView tv_confirm_des = (TextView) popView.findViewById(R.id.tv_confirm_des);
            TextView ok_tv = (TextView) popView.findViewById(R.id.ok_tv);
            TextView cancel_tv = (TextView) popView.findViewById(R.id.cancel_tv);
            tv_confirm_des.setText("您确定现在提现" + money + "元?");
            ok_tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();//取消弹框
                    // The popup closes before the request starts, so its dismiss listener restores
                    // the window alpha without finishing the activity.
                    requestData(MAKESURE_IMPORTBANK_CODE);
                }
            });
            cancel_tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();//取消弹框
                }
            });
        } else {
            RelativeLayout success_import_layout = (RelativeLayout) popView.findViewById(R.id.success_import_layout);
            success_import_layout.getLayoutParams().width = layoutWidth;
            success_import_layout.getLayoutParams().height = layoutHeight;
            success_import_layout.setVisibility(View.VISIBLE);
            ImageView img_know = (ImageView) popView.findViewById(R.id.img_know);
            img_know.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();//取消弹框
                }
            });
        }
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Dims the activity behind the popup; the dismiss listener sets it back to 1.
        params.alpha = 0.5f;
        getWindow().setAttributes(params);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.alpha = 1f;
                getWindow().setAttributes(params);
                // Closing the success popup in any way also closes this screen.
                if (isImportSuccess) {
                    finish();
                }
            }
        });
        popupWindow.setAnimationStyle(R.style.SignPopupAnimation);
        popupWindow.showAtLocation(popView, Gravity.CENTER, 0, 0);
    }

    //请求后台接口：获取用户可用提现金额数，或确定提现
    private void requestData(int requestCode) {
        params.clear();
        String url = "";
        // Any other code leaves url empty and params cleared.
        if (requestCode == USABLE_REDPACKET_CODE) {
            params.put("userId", loginInfo.getUserId());
            params.put("token", loginInfo.getToken());
            url = "https://www.appserver.example/app/appAccount/findUserUsableRedPacket";
        } else if (requestCode == MAKESURE_IMPORTBANK_CODE) {//确定提现接口
            params.put("userId", loginInfo.getUserId());
            params.put("token", loginInfo.getToken());
            params.put("withdrawSum", money);
            url = "https://www.appserver.example/app/appAccount/addUserWithdraw";
        }
        // Both requests go through the same callback, which reads requestCode to choose how to
        // handle the reply.
        requestServer(url, params, requestCode);
    }

    private void requestServer(String url, Map<String, String> params, final int requestCode) {
        // Without a network nothing is sent and no message is shown.
        if (isNetwork(this)) {
            showProgressDialog();
            PostFormBuilder builder = OkHttpUtils.post().url(url);
            builder.params(params).build().execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    OLog.d(ImportBankcardActivity.class.getSimpleName(), "onError:" + e.getMessage());
                    cancelProgressDialog();
                    ToastUtil.showToast(ImportBankcardActivity.this, "加载数据失败");
                }

                @Override
                public void onResponse(String response, int id) {
                    OLog.d(ImportBankcardActivity.class.getSimpleName(), "onResponse:" + response);
                    // The progress dialog is closed before parsing, so a parse failure doesn't
                    // leave it showing.
                    cancelProgressDialog();
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String responseCode = jsonObject.optString("code");
                        String msg = jsonObject.optString("msg");
                        if (requestCode == USABLE_REDPACKET_CODE) {
                            String usableRedPacket = jsonObject.optString("usableRedPacket");
                            // Code "100" means success; any other code shows the server's msg
                            // instead.
                            if ("100".equals(responseCode)) {
                                // Sets the limit that the text watcher and checkData compare input
                                // against.
                                usableMoney = Double.parseDouble(usableRedPacket);
                                available_balance_tv.setText("可用余额￥" + usableMoney);
                            } else {
                                ToastUtil.showToast(ImportBankcardActivity.this, msg);
                            }
                        } else if (requestCode == MAKESURE_IMPORTBANK_CODE) {
                            if ("100".equals(responseCode)) {
                                // Only a successful withdraw reaches refreshData, which then shows
                                // the success popup.
                                refreshData();
                            } else {
                                ToastUtil.showToast(ImportBankcardActivity.this, msg);
                            }
                        }
                    } catch (JSONException e) {
                        // A reply that isn't valid JSON lands here and shows a parse-error toast
                        // instead of crashing.
                        e.printStackTrace();
                        ToastUtil.showToast(ImportBankcardActivity.this, "解析数据错误");
                    }
                }
            });
        }
    }
}
