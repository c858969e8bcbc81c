/*
 * Shows the confirmation screen after a purchase: the title reads as processed successfully, the
 * description depends on the specType intent extra, and the back arrow finishes the activity.
 */
package com.wellanex.howard.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellanex.howard.R;
import com.wellanex.howard.base.BaseActivity;

public class FlowBuySuccessActivity extends BaseActivity {

    private TextView center_title_tv;
    private ImageView image_back;

    private TextView tv_des;

    private int specType;

    @Override
    public void setRootView() {
        setContentView(R.layout.flow_buy_success_activity);
    }

    @Override
    public void initData() {
        // A missing extra defaults to 3, which shows the immediate-effect text.
        specType = getIntent().getIntExtra("specType", 3);
    }

    @Override
    public void initWidget() {
        super.initWidget();
        initView();
        // Only the value 3 gets the current-month text; any other, including 0 if initData has not
        // yet run, gets the next-month text.
        if (specType == 3) {
            tv_des.setText("立即生效，当月有效");
        } else {
            tv_des.setText("预计会在次月1号生效");
        }
    }

    private void initView() {
        image_back = (ImageView) findViewById(R.id.image_back);
        center_title_tv = (TextView) findViewById(R.id.center_title_tv);
        tv_des = (TextView) findViewById(R.id.tv_des);

        center_title_tv.setText("办理成功");

        image_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public String getPageTitle() {
        // Reads the title set in initView, so initView must have run first.
        return center_title_tv.getText().toString();
    }
}
