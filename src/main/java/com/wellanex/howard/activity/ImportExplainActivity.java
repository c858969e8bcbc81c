/*
 * Shows a fixed withdrawal explanation page: it inflates its layout, sets the title to 提现说明 and
 * makes the back arrow finish the activity.
 */
package com.wellanex.howard.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellanex.howard.R;
import com.wellanex.howard.base.BaseActivity;

public class ImportExplainActivity extends BaseActivity {
    private TextView  center_title_tv;

    @Override
    public void setRootView() {
        setContentView(R.layout.import_explain_activity);
    }

    @Override
    public void initWidget() {
        super.initWidget();
        initView();
    }

    private void initView() {
        ImageView image_back = (ImageView) findViewById(R.id.image_back);
        center_title_tv = (TextView) findViewById(R.id.center_title_tv);
        center_title_tv.setText("提现说明");
        image_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Reads the title from the view, so it works only after initWidget has called initView; before
     * that the field is null and this throws.
     */
    @Override
    public String getPageTitle() {
        return center_title_tv.getText().toString();
    }
}
