/*
 * Posts a user's share of a won item, made of text plus photos, as one multipart form. The
 * selected photo paths live in the static lists Bimp.selpic and Bimp.selthbpic. This screen clears
 * them on entry and after a successful upload. refreshImgs rebuilds the grid from those lists on
 * open, after a delete, and after ShowPicActivity returns RESULT_OK. While there is room, the
 * grid's last cell is an empty placeholder that opens the picker. A successful post returns
 * RESULT_OK to the caller.
 */
package com.wellanex.howard.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellanex.howard.R;
import com.wellanex.howard.adapter.ShareOrderImgsGridAdapter;
import com.wellanex.howard.base.BaseActivity;
import com.wellanex.howard.base.Constant;
import com.wellanex.howard.bean.LoginInfo;
import com.wellanex.howard.bean.LuckInfo;
import com.wellanex.howard.bean.ShareOrderImgsItem;
import com.wellanex.howard.bitmap.BitmapParam;
import com.wellanex.howard.utils.Bimp;
import com.wellanex.howard.utils.PreferenceUtils;
import com.wellanex.howard.utils.ToastUtil;
import com.wellanex.howard.view.IGridView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * 晒单：为中奖商品写晒单内容并上传图片
 */
public class ShareOrderActivity extends BaseActivity {
    /**
     * Request code for the picker; onActivityResult reacts only to this code together with
     * RESULT_OK.
     */
    private static final int SELECT_PIC_CODE = 1;
    private ImageView image_back;
    private TextView center_title_tv, tv_commodity_name, tv_submit;
    private EditText et_content;
    private IGridView gridview;
    private List<ShareOrderImgsItem> mDatas = new ArrayList<>();
    private ShareOrderImgsGridAdapter adapter;
    private LuckInfo.LuckBean luckBean;
    private LoginInfo loginInfo;

    @Override
    public void setRootView() {
        setContentView(R.layout.share_order_activity);
    }

    @Override
    public void initData() {
        super.initData();
        // Read from the launching intent; initWidget and submit both use it without a null check,
        // so the caller must supply it.
        luckBean = (LuckInfo.LuckBean) getIntent().getSerializableExtra("luckBean");
        loginInfo = (LoginInfo) new PreferenceUtils(this).readObject(Constant.ShareConstant.LOGIN_KEY);
        // Both lists are static and shared, so earlier selections are cleared before this screen
        // starts.
        Bimp.selpic.clear();
        Bimp.selthbpic.clear();
    }

    @Override
    public void initWidget() {
        super.initWidget();
        image_back = (ImageView) findViewById(R.id.image_back);
        center_title_tv = (TextView) findViewById(R.id.center_title_tv);
        tv_commodity_name = (TextView) findViewById(R.id.tv_commodity_name);
        et_content = (EditText) findViewById(R.id.et_content);
        gridview = (IGridView) findViewById(R.id.gridview);
        tv_submit = (TextView) findViewById(R.id.tv_submit);
        center_title_tv.setText("晒单");
        // The line reads "第<showName>期 <commodityName>"; for example, showName 12 with name X
        // gives "第12期 X".
        tv_commodity_name.setText("第" + luckBean.getShowName() + "期 " + luckBean.getCommodityName());
        image_back.setOnClickListener(this);
        tv_submit.setOnClickListener(this);
        adapter = new ShareOrderImgsGridAdapter(this, mDatas, new BitmapParam(70, 70, this), R.layout.share_order_imgs_grid_item);
        adapter.setDeleteCliclListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The delete button carries its item as a tag under R.id.selected_view. The full
                // path and the thumbnail path are each removed by value, then the grid is rebuilt.
                ShareOrderImgsItem item = (ShareOrderImgsItem) v.getTag(R.id.selected_view);
                Bimp.selpic.remove(item.getLocalPic());
                Bimp.selthbpic.remove(item.getLocalthbPic());
                refreshImgs();
            }
        });
        gridview.setAdapter(adapter);
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the placeholder cell, whose local pic is null, opens the picker; tapping a
                // chosen photo does nothing.
                if (mDatas.get(position).getLocalPic() == null) {
                    startActivityForResult(new Intent(ShareOrderActivity.this, ShowPicActivity.class), SELECT_PIC_CODE);
                }
            }
        });
        refreshImgs();
    }

    /** 已选图片加上一个"添加图片"格子 */
    private void refreshImgs() {
        mDatas.clear();
        for (int i = 0; i < Bimp.selpic.size(); i++) {
            ShareOrderImgsItem item = new ShareOrderImgsItem();
            item.setLocalPic(Bimp.selpic.get(i));
            // Falls back to the full image path when the thumbnail list is shorter, so every cell
            // has a path to display.
            item.setLocalthbPic(i < Bimp.selthbpic.size() ? Bimp.selthbpic.get(i) : Bimp.selpic.get(i));
            mDatas.add(item);
        }
        // The placeholder is added only while the count is below SELECTED_IMAGS. For example, two
        // photos under a higher limit give three cells, while at the limit only the photos show.
        if (mDatas.size() < Constant.TakePhotoImages.SELECTED_IMAGS) {
            mDatas.add(new ShareOrderImgsItem());
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker leaves the grid unchanged.
        if (requestCode == SELECT_PIC_CODE && resultCode == RESULT_OK) {
            refreshImgs();
        }
    }

    @Override
    public String getPageTitle() {
        return center_title_tv.getText().toString();
    }

    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.image_back:
                finish();
                break;
            case R.id.tv_submit:
                // Submitting requires non-blank text and at least one selected photo.
                if (et_content.getText().toString().trim().length() == 0) {
                    ToastUtil.showToast(this, "请输入晒单内容");
                } else if (Bimp.selpic.size() == 0) {
                    ToastUtil.showToast(this, "请至少选择一张图片");
                } else if (isNetwork(this)) {
                    submit();
                }
                break;
        }
    }

    private void submit() {
        // Every selected file goes in this one request.
        showProgressDialog("正在上传图片...");
        PostFormBuilder builder = OkHttpUtils.post().url("https://www.prizeshop.example/app/hydbVisit/addShareOrder")
                .addParams("userId", loginInfo.getUserId()).addParams("token", loginInfo.getToken())
                .addParams("activityId", luckBean.getActivityId() + "")
                .addParams("commodityId", luckBean.getCommodityId() + "")
                .addParams("shareDesc", et_content.getText().toString().trim());
        for (String path : Bimp.selpic) {
            File file = new File(path);
            // Each part uses the field name "File" with the file's own name.
            builder.addFile("File", file.getName(), file);
        }
        builder.build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                cancelProgressDialog();
                ToastUtil.showToast(ShareOrderActivity.this, "加载数据失败");
            }

            @Override
            public void onResponse(String response, int id) {
                cancelProgressDialog();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.optInt("code") == 100) {
                        ToastUtil.showToast(ShareOrderActivity.this, "晒单成功");
                        // Cleared only on success, so a failed upload keeps the selection for a
                        // retry.
                        Bimp.selpic.clear();
                        Bimp.selthbpic.clear();
                        // Lets the caller know the share was posted.
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        ToastUtil.showToast(ShareOrderActivity.this, jsonObject.optString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.showToast(ShareOrderActivity.this, "解析数据错误");
                }
            }
        });
    }
}
