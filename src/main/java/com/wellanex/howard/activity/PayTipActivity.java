/*
 * Shows a payment-result screen: it sets the title, takes a reference to one of two static result
 * lists chosen by the "type" extra, closes on the back image, and shows one of two tip messages
 * chosen by the "payType" extra. initView relies on the layout from setRootView already being in
 * place.
 */
package com.wellanex.howard.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellanex.howard.R;
import com.wellanex.howard.base.BaseActivity;

import java.util.List;

public class PayTipActivity extends BaseActivity {


    private TextView center_title_tv;
    private ImageView image_back;

    private TextView deposit_account_tv;
    private TextView real_deposit_tv;
    private TextView import_number_tv;
    private TextView tip_tv;
    /**
     * Points at the static resultStrs list of DepositActivity or PhoneDepositActivity; stays null
     * for any other "type" value, including a missing extra.
     */
    private List<String> list;

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_pay_tip);
    }

    @Override
    public void initWidget() {
        super.initWidget();
        initView();
    }


    private void initView() {
        image_back = (ImageView) findViewById(R.id.image_back);
        center_title_tv = (TextView) findViewById(R.id.center_title_tv);
        deposit_account_tv = (TextView) findViewById(R.id.deposit_account_tv);
        real_deposit_tv = (TextView) findViewById(R.id.real_deposit_tv);
        import_number_tv = (TextView) findViewById(R.id.import_number_tv);
        center_title_tv.setText("操作成功");
        String type=getIntent().getStringExtra("type");
        tip_tv=(TextView)findViewById(R.id.tip_tv);
        // A missing "payType" extra reads as 0.
        int payType = getIntent().getIntExtra("payType", 0);
        if ("wallet".equals(type)) {
            list = DepositActivity.resultStrs;
        } else if ("phone".equals(type)) {
            list = PhoneDepositActivity.resultStrs;
        }
        image_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Only payType 1 gets the first message; any other value, including the default 0, gets
        // the second.
        if(payType==1) {
            tip_tv.setText("预计10分钟内到账，您将会在小飞余额中查看。超过48小时请和客服联系。");
        }else {
            tip_tv.setText("工作人员成功受理之后，将会在1-3个工作日进行发卡，请保持电话畅通!");
        }
    }

    @Override
    public String getPageTitle() {
        return center_title_tv.getText().toString();
    }

}
