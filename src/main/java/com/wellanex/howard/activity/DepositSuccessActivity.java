/*
 * Shows the summary after a successful top-up, using three strings left in a static list by the
 * deposit screen that opened it. The "type" extra picks the source: "wallet" reads
 * DepositActivity's list and "phone" reads PhoneDepositActivity's. The page needs one of these two
 * types and a list of at least three entries.
 */
package com.wellanex.howard.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellanex.howard.R;
import com.wellanex.howard.base.BaseActivity;

import java.util.List;

public class DepositSuccessActivity extends BaseActivity {

    private ImageView image_back;
    private TextView center_title_tv;
    private TextView deposit_account_tv;
    private TextView real_deposit_tv;
    private TextView import_number_tv;

    private List<String> list;

    @Override
    public void setRootView() {
        setContentView(R.layout.mine_main_deposit_success_activity);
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

        center_title_tv.setText("充值成功");

        // Any value other than "wallet" or "phone" leaves list null.
        String type = getIntent().getStringExtra("type");

        if ("wallet".equals(type)){
            list = DepositActivity.resultStrs;
        }else if ("phone".equals(type)) {
            list = PhoneDepositActivity.resultStrs;
        }

        // Index 0 is the account, 1 the amount paid and 2 the amount credited. The amounts get a
        // yuan suffix, and the credited amount is shown with a leading plus sign.
        deposit_account_tv.setText(list.get(0));
        real_deposit_tv.setText(list.get(1) + "元");
        import_number_tv.setText("+" + list.get(2) + "元");

        image_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public String getPageTitle() {
        return center_title_tv.getText().toString();
    }
}
