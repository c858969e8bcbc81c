/*
 * Lets the user enter a new shipping address or edit an existing one, then posts it to the server.
 * initData reads the login info and the "flag" extra, parses a bundled province JSON file into
 * three parallel lists and hands them to a three-level picker. The picker's confirm callback fills
 * province_tv, city_tv and district_tv. initView either shows a blank form (flag "0") or fills the
 * form and those three fields from the "addressBean" extra, so initData must run before
 * initWidget. Save runs checkInfo, requestData builds the form parameters and requestAddAddress
 * posts them; a server code of "100" makes the handler return RESULT_OK and close the screen.
 */
package com.wellanex.howard.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.OptionsPickerView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;
import com.wellanex.howard.R;
import com.wellanex.howard.base.BaseActivity;
import com.wellanex.howard.bean.AddressInfo;
import com.wellanex.howard.bean.JsonFileReader;
import com.wellanex.howard.bean.LoginInfo;
import com.wellanex.howard.bean.ProvinceBean;
import com.wellanex.howard.utils.SoftInputUtils;
import com.wellanex.howard.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddressAddActivity extends BaseActivity {

    private TextView center_title_tv, right_title_tv, area_tv, detail_address;
    private ImageView image_back;
    private RelativeLayout area_layout;
    private EditText et_name;
    private EditText et_phone;
    /**
     * "0" selects add mode; any other value selects edit mode, which also needs the "addressBean"
     * extra to be present.
     */
    private String flag;
    private LoginInfo loginInfo;
    /**
     * Only assigned in edit mode; requestData's modify branch reads its address id.
     */
    private AddressInfo addressInfo;
    /**
     * Reused for every request; requestData clears it before filling it again.
     */
    private Map<String, String> params = new HashMap<>();
    private String tv_name;
    private String tv_phone;
    private String tv_detail_address;
    /**
     * The chosen region parts, sent as "province", "city" and "region"; they are set by the picker
     * callback or, in edit mode, copied from the existing address.
     */
    String province_tv;
    String city_tv;
    /**
     * Starts as an empty string, so "region" is sent as "" rather than null when only two parts
     * were chosen.
     */
    String district_tv = "";
    /**
     * Parallel lists indexed by province p: cityList.get(p).get(c) is city c of that province, and
     * districtList.get(p).get(c).get(d) is district d of that city.
     */
    ArrayList<ProvinceBean> provinceBeanList = new ArrayList<>();
    ArrayList<List<String>> cityList = new ArrayList<>();
    ArrayList<List<List<String>>> districtList = new ArrayList<>();

    /**
     * Scratch lists that parseJson replaces for each province or city; each new list is stored in
     * cityList or districtList, so they are recreated instead of cleared.
     */
    ArrayList<String> cities;
    ArrayList<String> district;
    ArrayList<List<String>> districts;
    OptionsPickerView pvOptions;

    /**
     * These codes decide which parameter set requestData builds: an add or an update.
     */
    public static final int ADDRESS_ADD_CODE = 105;
    public static final int ADDRESS_MODIFY_CODE = 108;
    /**
     * Message 1 reports a network failure, message 2 reports a saved address and closes the screen
     * with RESULT_OK, and message 3 reports a response that is not valid JSON.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    ToastUtil.showToast(AddressAddActivity.this, "加载数据失败");
                    break;
                case 2:
                    // The result carries no data; AddressManageActivity only checks for RESULT_OK
                    // and then reloads its list.
                    Intent intent = new Intent();
                    setResult(RESULT_OK, intent);
                    finish();
                    break;
                case 3:
                    ToastUtil.showToast(AddressAddActivity.this, "解析数据错误");
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void setRootView() {
        setContentView(R.layout.mine_main_address_add_activity);
    }

    @Override
    public void initData() {
        loginInfo = (LoginInfo) getIntent().getSerializableExtra("loginInfo");
        flag = getIntent().getStringExtra("flag");
        // The picker is filled only after parseJson has populated the three lists, because
        // setPicker uses them.
        pvOptions = new OptionsPickerView<>(this);
        String province_data_json = JsonFileReader.getJson(this, "province_data.json");
        parseJson(province_data_json);
        // 三级联动效果
        pvOptions.setPicker(provinceBeanList, cityList, districtList, true);
        // 三级都不循环滚动
        pvOptions.setCyclic(false, false, false);
        // Starts the picker on the first province, city and district.
        pvOptions.setSelectOptions(0, 0, 0);
        // 监听确定选择按钮
        pvOptions.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {

            // For the six names checked below, the third column is stored as the city and the
            // district is cleared, so the area text has two parts. For example, picking (0, 0, 2)
            // in one of them sets city_tv to districtList.get(0).get(0).get(2). All other
            // provinces keep all three levels.
            @Override
            public void onOptionsSelect(int options1, int option2, int options3) {
                // 返回的分别是三个级别的选中位置
                String city = provinceBeanList.get(options1).getPickerViewText();
                if ("北京市".equals(city) || "上海市".equals(city) || "天津市".equals(city)
                        || "重庆市".equals(city) || "澳门".equals(city) || "香港".equals(city)) {
                    province_tv = provinceBeanList.get(options1).getPickerViewText();
                    city_tv = districtList.get(options1).get(option2).get(options3);
                    district_tv = "";
                    area_tv.setText(province_tv + " " + city_tv);
                } else {
                    province_tv = provinceBeanList.get(options1).getPickerViewText();
                    city_tv = cityList.get(options1).get(option2);
                    district_tv = districtList.get(options1).get(option2).get(options3);
                    area_tv.setText(province_tv + " " + city_tv + " " + district_tv);
                }
            }
        });
    }

    @Override
    public void initWidget() {
        super.initWidget();
        initView();
    }

    private void initView() {
        image_back = (ImageView) findViewById(R.id.image_back);
        center_title_tv = (TextView) findViewById(R.id.center_title_tv);
        right_title_tv = (TextView) findViewById(R.id.right_title_tv);
        et_name = (EditText) findViewById(R.id.et_name);
        et_phone = (EditText) findViewById(R.id.et_phone);
        area_tv = (TextView) findViewById(R.id.area_tv);
        detail_address = (TextView) findViewById(R.id.detail_address);
        area_layout = (RelativeLayout) findViewById(R.id.area_layout);
        image_back.setOnClickListener(this);
        right_title_tv.setOnClickListener(this);
        area_layout.setOnClickListener(this);
        /**
         * 初始化title
         */
        right_title_tv.setText("保存");
        right_title_tv.setVisibility(View.VISIBLE);
        // The caller must pass "flag", because equals is called on it. AddressManageActivity
        // passes "0" for add and "1" for edit.
        if (flag.equals("0")) {
            center_title_tv.setText("添加新地址");
        } else {
            addressInfo = (AddressInfo) getIntent().getSerializableExtra("addressBean");
            center_title_tv.setText("编辑地址");
            et_name.setText(addressInfo.getRecipient());
            et_phone.setText(addressInfo.getRecipientPhone());
            // Filling the area text here lets checkInfo's area check pass without opening the
            // picker again.
            area_tv.setText(addressInfo.getProvince() + " " + addressInfo.getCity() + " " + addressInfo.getRegion());
            detail_address.setText(addressInfo.getDetailsAddress());
            // Copying the stored parts means saving without re-picking sends the original region
            // unchanged.
            province_tv = addressInfo.getProvince();
            city_tv = addressInfo.getCity();
            district_tv = addressInfo.getRegion();
        }
    }

    @Override
    public String getPageTitle() {
        // Reads the title text, so it gives the mode-specific title only after initView has run.
        return center_title_tv.getText().toString();
    }


    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.area_layout:
                // Hides the keyboard before the picker is shown so it doesn't cover the picker.
                SoftInputUtils.hideSoftInput(AddressAddActivity.this);
                pvOptions.show();
                break;
            case R.id.image_back:
                finish();
                break;
            case R.id.right_title_tv:
                checkInfo();
                break;
        }
    }

    /**
     * 检查信息
     */
    private void checkInfo() {
        // Fields are checked in a fixed order: name, phone present, phone format, area, detail.
        // The first failure shows a toast and stops, and only a form that passes every check is
        // sent.
        tv_name = et_name.getText().toString().trim();
        if (TextUtils.isEmpty(tv_name)) {
            ToastUtil.showToast(this, "请输入收货人");
        } else {
            tv_phone = et_phone.getText().toString().trim();
            if (TextUtils.isEmpty(tv_phone)) {
                ToastUtil.showToast(this, "请输入手机号");
            } else if (!tv_phone.matches("^((13[0-9])|(15[^4])|(18[0-9])|(17[0-8])|(16[0-9])|(19[0-9])|(147|145))\\d{8}$")) {
                ToastUtil.showToast(this, "手机号格式不正确");
            } else if (TextUtils.isEmpty(area_tv.getText().toString().trim())
                    || area_tv.getText().toString().equals("请选择")) {
                ToastUtil.showToast(this, "请选择地区");
            } else {
                tv_detail_address = detail_address.getText().toString();
                if (TextUtils.isEmpty(tv_detail_address)) {
                    ToastUtil.showToast(this, "请填写详细地址");
                } else {
                    // The same flag that set up the form chooses the endpoint and the request
                    // code.
                    if (flag.equals("0")) {
                        // 添加地址接口
                        requestData("https://www.shop-api.example/app/appUser/addUserAddress", ADDRESS_ADD_CODE);
                    } else {
                        // 编辑地址接口
                        requestData("https://www.shop-api.example/app/appUser/updateUserAddress", ADDRESS_MODIFY_CODE);
                    }
                }
            }
        }
    }

    /**
     * The token is always sent. An add also sends defaultFlag "N", so a new address is not made
     * the default. An update sends the addressId of the edited address and no defaultFlag.
     */
    public void requestData(String url, int requestCode) {
        params.clear();
        params.put("token", loginInfo.getToken());
        if (requestCode == ADDRESS_ADD_CODE) {
            params.put("userId", loginInfo.getUserId());
            params.put("recipient", tv_name);
            params.put("recipientPhone", tv_phone);
            params.put("province", province_tv);
            params.put("city", city_tv);
            params.put("region", district_tv);
            params.put("detailsAddress", tv_detail_address);
            params.put("defaultFlag", "N");
        } else if (requestCode == ADDRESS_MODIFY_CODE) {
            params.put("userId", loginInfo.getUserId());
            params.put("addressId", addressInfo.getAddressId());
            params.put("recipient", tv_name);
            params.put("recipientPhone", tv_phone);
            params.put("province", province_tv);
            params.put("city", city_tv);
            params.put("region", district_tv);
            params.put("detailsAddress", tv_detail_address);
        }
        requestAddAddress(url, params, requestCode);
    }

    public void requestAddAddress(String url, final Map<String, String> params, final int requestCode) {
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
                            // The dialog is dismissed before the failure message is posted, so it
                            // never stays open after an error.
                            Log.d("TAG", "onError:" + e.getMessage());
                            cancelProgressDialog();
                            mHandler.sendEmptyMessage(1);
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            Log.d("TAG", "onResponse:" + response);
                            cancelProgressDialog();
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                String responseCode = jsonObject.optString("code");
                                String msg = jsonObject.optString("msg");
                                // The code is compared as the string "100". Any other code shows
                                // the server's "msg" and leaves the screen open so the user can
                                // retry.
                                if ("100".equals(responseCode)) {
                                    if (requestCode == ADDRESS_ADD_CODE || requestCode == ADDRESS_MODIFY_CODE) {
                                        mHandler.sendEmptyMessage(2);
                                    }
                                } else {
                                    ToastUtil.showToast(AddressAddActivity.this, msg);
                                }

                            } catch (JSONException e) {
                                // A response that is not valid JSON leads to message 3.
                                mHandler.sendEmptyMessage(3);
                            }
                        }
                    });
        }
    }

    /**
     * Expects an array of provinces, each with a "name" and a "city" array; each city has a "name"
     * and an "area" array of strings. For example,
     * [{"name":"A","city":[{"name":"B","area":["C","D"]}]}] gives provinceBeanList [A], cityList
     * [[B]] and districtList [[[C, D]]].
     */
    public void parseJson(String str) {
        try {
            JSONArray jsonArray = new JSONArray(str);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject provinceObject = jsonArray.optJSONObject(i);        //拿到数组中的当前省份，记录其名称
                String provinceName = provinceObject.getString("name");
                provinceBeanList.add(new ProvinceBean(provinceName));
                JSONArray cityArray = provinceObject.optJSONArray("city");    //跟着这个元素，拿到他的城市
                cities = new ArrayList<>();
                districts = new ArrayList<>();
                for (int j = 0; j < cityArray.length(); j++) {
                    JSONObject cityObject = cityArray.optJSONObject(j);//拿到城市名称，添加进城市数组内
                    String cityName = cityObject.optString("name");
                    cities.add(cityName);
                    district = new ArrayList<>();
                    JSONArray areaArray = cityObject.optJSONArray("area");//拿到这个城市的区
                    for (int k = 0; k < areaArray.length(); k++) {
                        String areaName = areaArray.getString(k); //地区名称
                        district.add(areaName);  //把该地区的字符串放入地区数组中
                    }
                    districts.add(district); //把这个城市的地区集合放入地区集合中
                }
                districtList.add(districts);  //把该省份各城市的地区集合加入进集合中
                cityList.add(cities);
            }
        } catch (JSONException e) {
            // A parse error is only printed and never shown to the user.
            e.printStackTrace();
        }
    }
}
