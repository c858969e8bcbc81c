/*
 * Shows the result screen of a withdrawal. initData reads the card number and amount from the
 * launching intent's "bankCard" and "money" extras, then initWidget binds the views and fills them
 * with the card's last four digits and the amount. The back arrow finishes the activity.
 */
package com.wellanex.howard.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellanex.howard.R;
import com.wellanex.howard.base.BaseActivity;

public class ImportBankcardStateActivity extends BaseActivity {
    private ImageView image_back;
    private TextView center_title_tv, card_number_tv, import_number_tv;
    private String bankCard, money;

    @Override
    public void setRootView() {
        setContentView(R.layout.mine_main_import_bankcard_state_activity);
    }

    @Override
    public void initData() {
        bankCard = getIntent().getStringExtra("bankCard");//导入到哪个银行卡
        money = getIntent().getStringExtra("money");//现在提现的金额
    }

    @Override
    public void initWidget() {
        super.initWidget();
        initView();
        // Only strings longer than four characters get the tail text, so "6222021234567890"
        // becomes 储蓄卡(尾号7890); shorter ones keep the layout's default text. A null extra would
        // throw here, so initData must run first.
        if (bankCard.length() > 4) {
            card_number_tv.setText("储蓄卡(尾号" + bankCard.substring(bankCard.length() - 4, bankCard.length()) + ")");
        }
        import_number_tv.setText("￥" + money + "元");
    }

    private void initView() {
        image_back = (ImageView) findViewById(R.id.image_back);
        center_title_tv = (TextView) findViewById(R.id.center_title_tv);
        card_number_tv = (TextView) findViewById(R.id.card_number_tv);
        import_number_tv = (TextView) findViewById(R.id.import_number_tv);
        center_title_tv.setText("提现");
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
