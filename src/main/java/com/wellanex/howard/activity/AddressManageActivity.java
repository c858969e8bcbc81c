/*
 * Shows the logged-in user's shipping addresses and lets the user add, edit or delete one, or make
 * one the default. initData reads the login info from PreferenceUtils, and initWidget builds the
 * views and at once requests the list. Every server action goes through requestData, which fills
 * the shared params map for its request code and passes it to requestAddressList. A successful
 * delete or set-default requests the list again, and so does RESULT_OK from AddressAddActivity.
 * When opened with isBuy, tapping a row returns that AddressInfo to the caller instead.
 */
package com.wellanex.howard.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;
import com.wellanex.howard.R;
import com.wellanex.howard.adapter.AddressAdapter;
import com.wellanex.howard.base.BaseActivity;
import com.wellanex.howard.base.Constant;
import com.wellanex.howard.bean.AddressInfo;
import com.wellanex.howard.bean.LoginInfo;
import com.wellanex.howard.utils.OLog;
import com.wellanex.howard.utils.PreferenceUtils;
import com.wellanex.howard.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 地址管理
 */

public class AddressManageActivity extends BaseActivity {

    private TextView center_title_tv;
    private ImageView image_back;

    private ListView listView;
    /**
     * The same list object is shared with the adapter, so it is changed in place and then followed
     * by notifyDataSetChanged.
     */
    private List<AddressInfo> addressList = new ArrayList<>();
    private AddressAdapter adapter;
    private LoginInfo loginInfo;
    private Map<String, String> params = new HashMap<>();
    private RelativeLayout add_layout;
    private LinearLayout add_center_layout;
    private PreferenceUtils mPreferenceUtils;
    /**
     * These codes decide both the parameters requestData adds and what a successful response does.
     */
    public static final int ADDRESS_LIST_CODE = 101;
    public static final int ADDRESS_DEFAULT_CODE = 102;
    public static final int ADDRESS_DELETE_CODE = 103;
    /**
     * Set by the row listeners just before requestData runs the set-default or delete request,
     * which read it from here.
     */
    private String addressId;
    /**
     * One Intent is reused for both add and edit, so extras from an earlier edit, such as
     * "addressBean", stay on it. AddressAddActivity reads "addressBean" only when flag is not "0".
     */
    private Intent intent;
    /**
     * True when this screen was opened to pick an address for an order.
     */
    private boolean isBuy;

    /**
     * Only failures come through here; success is handled directly in the response callback.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    ToastUtil.showToast(AddressManageActivity.this, "加载数据失败");
                    break;
                case 3:
                    ToastUtil.showToast(AddressManageActivity.this, "解析数据错误");
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void setRootView() {
        setContentView(R.layout.mine_main_address_manage_activity);
    }

    @Override
    public void initData() {
        intent = new Intent();
        mPreferenceUtils = new PreferenceUtils(this);
        loginInfo = (LoginInfo) mPreferenceUtils.readObject(Constant.ShareConstant.LOGIN_KEY);
        isBuy = getIntent().getBooleanExtra("isBuy", false);
    }

    @Override
    public void initWidget() {
        super.initWidget();
        initView();
        // The list is requested only after initView, because the response handling uses the
        // adapter and add_center_layout.
        requestData("https://www.shop-api.example/app/appUser/findUserAddress", ADDRESS_LIST_CODE);
    }

    private void initView() {
        image_back = (ImageView) findViewById(R.id.image_back);
        center_title_tv = (TextView) findViewById(R.id.center_title_tv);
        listView = (ListView) findViewById(R.id.listview);
        add_layout = (RelativeLayout) findViewById(R.id.add_layout);
        add_center_layout = (LinearLayout) findViewById(R.id.add_center_layout);
        image_back.setOnClickListener(this);
        add_layout.setOnClickListener(this);
        add_center_layout.setOnClickListener(this);
        // The listener receives set-default, edit and delete clicks from inside each row, together
        // with that row's position.
        adapter = new AddressAdapter(this, addressList, new SubViewOnClickListener());
        listView.setAdapter(adapter);
        center_title_tv.setText("我的收货地址");
        /**
         * 当从购买生成订单过来的时候，修改收货地址
         */
        if (isBuy) {
            // Row taps are handled only in isBuy mode; otherwise only the sub-views inside each
            // row respond.
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    Intent intent = new Intent();
                    // Returns the tapped address to the caller under the "AddressInfo" key and
                    // closes the list.
                    intent.putExtra("AddressInfo", addressList.get(i));
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });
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
            case R.id.add_layout:
            // The header button and the empty-state button start the same add flow, with request
            // code 0.
            case R.id.add_center_layout:
                intent.setClass(this, AddressAddActivity.class);
                intent.putExtra("loginInfo", loginInfo);
                intent.putExtra("flag", "0");//0 新增
                startActivityForResult(intent, 0);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 0 is an add and code 1 is an edit. Either one reloads the list only on RESULT_OK,
        // so a cancelled or backed-out edit leaves the list as it is.
        if (requestCode == 0) {
            if (resultCode == RESULT_OK) {
                //去刷新数据
                requestData("https://www.shop-api.example/app/appUser/findUserAddress", ADDRESS_LIST_CODE);
            }
        } else if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                //去刷新数据
                requestData("https://www.shop-api.example/app/appUser/findUserAddress", ADDRESS_LIST_CODE);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Every request sends the token and userId; set-default and delete also send the addressId
     * field.
     */
    public void requestData(String url, int requestCode) {
        params.clear();
        params.put("token", loginInfo.getToken());
        switch (requestCode) {
            case ADDRESS_LIST_CODE:
                params.put("userId", loginInfo.getUserId());
                break;
            case ADDRESS_DEFAULT_CODE:
                params.put("addressId", addressId);
                params.put("userId", loginInfo.getUserId());
                break;
            case ADDRESS_DELETE_CODE:
                params.put("addressId", addressId);
                params.put("userId", loginInfo.getUserId());
                break;
        }
        requestAddressList(url, params, requestCode);
    }

    private void requestAddressList(String url, final Map<String, String> params, final int requestCode) {
        // With no network the method returns silently: no dialog, no request and no message.
        if (isNetwork(this)) {
            showProgressDialog("正在加载数据...");
            OkHttpUtils
                    .post()
                    .url(url)
                    .params(params)
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            OLog.d(AddressManageActivity.class.getSimpleName(), "onError:" + e.getMessage());
                            cancelProgressDialog();
                            mHandler.sendEmptyMessage(1);
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            OLog.d(AddressManageActivity.class.getSimpleName(), "onResponse:" + response);
                            cancelProgressDialog();
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                String responseCode = jsonObject.optString("code");
                                String msg = jsonObject.optString("msg");
                                // The code is parsed as an integer and compared with 100; any
                                // other value shows the server's "msg".
                                if (Integer.parseInt(responseCode) == 100) {
                                    if (requestCode == ADDRESS_LIST_CODE) {
                                        parseUserData(jsonObject);
                                    } else if (requestCode == ADDRESS_DELETE_CODE) {
                                        //去刷新数据
                                        requestData("https://www.shop-api.example/app/appUser/findUserAddress", ADDRESS_LIST_CODE);
                                    } else if (requestCode == ADDRESS_DEFAULT_CODE) {
                                        ToastUtil.showToast(AddressManageActivity.this, "设置成功");
                                        //去刷新数据
                                        requestData("https://www.shop-api.example/app/appUser/findUserAddress", ADDRESS_LIST_CODE);
                                    }
                                } else {
                                    ToastUtil.showToast(AddressManageActivity.this, msg);
                                }
                            } catch (JSONException e) {
                                mHandler.sendEmptyMessage(3);
                            }
                        }

                        private void parseUserData(JSONObject jsonObject) {
                            try {
                                // Clearing first makes each reload replace the rows instead of
                                // appending to them. A missing or empty "returnInfo" shows the
                                // empty-state layout with no rows.
                                addressList.clear();
                                JSONArray jsonArray = jsonObject.optJSONArray("returnInfo");
                                if (jsonArray == null || jsonArray.length() <= 0) {
                                    add_center_layout.setVisibility(View.VISIBLE);
                                    adapter.notifyDataSetChanged();
                                    return;
                                }
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject userObject = jsonArray.optJSONObject(i);
                                    // optString gives "" for any missing field, so each
                                    // AddressInfo is built from non-null strings.
                                    String addressId = userObject.optString("addressId");
                                    String userId = userObject.optString("userId");
                                    String recipient = userObject.optString("recipient");
                                    String recipientPhone = userObject.optString("recipientPhone");
                                    String province = userObject.optString("province");
                                    String city = userObject.optString("city");
                                    String region = userObject.optString("region");
                                    String detailsAddress = userObject.optString("detailsAddress");
                                    String defaultFlag = userObject.optString("defaultFlag");
                                    AddressInfo info = new AddressInfo(addressId, userId, recipient, recipientPhone,
                                            province, city, region, detailsAddress, defaultFlag);
                                    addressList.add(info);
                                }
                                // Hides the empty-state layout once at least one address has been
                                // added.
                                add_center_layout.setVisibility(View.GONE);
                                adapter.notifyDataSetChanged();
                            } catch (Exception e) {
                                // Any exception while building rows posts message 3, and the list
                                // keeps whatever rows were added before it.
                                mHandler.sendEmptyMessage(3);
                            }
                        }
                    });
        }
    }

    /**
     * Receives clicks on the buttons inside each row from AddressAdapter, passing the position of
     * that row.
     */
    class SubViewOnClickListener implements AddressAdapter.ItemSubViewClickListener {

        @Override
        public void setDefaultOnClick(int position, View view) {
            // No request is made for a row that is already the default ("Y"). For example, a row
            // with defaultFlag "N" stores its addressId and sends the set-default request.
            if (addressList.size() > 0 && !addressList.get(position).getDefaultFlag().equals("Y")) {
                addressId = addressList.get(position).getAddressId();
                requestData("https://www.shop-api.example/app/appUser/updateUserDefaultAddress", ADDRESS_DEFAULT_CODE);
            }
        }

        @Override
        public void editOnClick(int position, View view) {
            // Starts edit mode ("flag" "1") with the tapped address, using request code 1 so
            // onActivityResult can reload the list.
            intent.setClass(AddressManageActivity.this, AddressAddActivity.class);
            intent.putExtra("loginInfo", loginInfo);
            intent.putExtra("flag", "1");//1 修改
            intent.putExtra("addressBean", addressList.get(position));
            startActivityForResult(intent, 1);
        }

        @Override
        public void deleteOnClick(int position, View view) {
            // Stores the tapped row's addressId, then sends the delete request; a success reloads
            // the list.
            if (addressList.size() > 0) {
                addressId = addressList.get(position).getAddressId();
                requestData("https://www.shop-api.example/app/appUser/deleteUserAddress", ADDRESS_DELETE_CODE);
            }
        }
    }
}
