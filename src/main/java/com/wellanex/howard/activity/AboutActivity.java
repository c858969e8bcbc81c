/*
 * Shows the about screen: initWidget binds the back arrow and title view, sets the title text and
 * makes the arrow close the screen; getPageTitle reads that title view, so it needs initWidget to
 * have run.
 */
package com.wellanex.howard.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellanex.howard.R;
import com.wellanex.howard.base.BaseActivity;

public class AboutActivity extends BaseActivity {

    private ImageView image_back;
    private TextView center_title_tv;


    @Override
    public void setRootView() {
        setContentView(R.layout.mine_about_activity);
    }

    @Override
    public void initWidget() {
        super.initWidget();
        initView();
    }

    @Override
    public String getPageTitle() {
        // Returns the title set in initView; before initWidget runs, the field is still null.
        return center_title_tv.getText().toString();
    }

    private void initView(){
        image_back = (ImageView) findViewById(R.id.image_back);
        center_title_tv = (TextView) findViewById(R.id.center_title_tv);
        center_title_tv.setText("关于");
        image_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing the activity is the back arrow's only action.
                finish();
            }
        });
    }
}
