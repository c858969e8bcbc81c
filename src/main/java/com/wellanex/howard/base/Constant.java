package com.wellanex.howard.base;

import android.os.Environment;

/**
 * Holds app-wide settings: mutable static fields filled at run time, cache and ID card paths under
 * external storage, the image selection limit, and storage key names.
 */
public class Constant {

    /** 微信开放平台AppID，下单时由服务器返回 */
    public static String APP_ID = "";

    /** 发起微信支付的页面：1 账户充值，2 购买押金，3 话费充值 */
    public static int PAY_TYPE = 0;

    /** MiFi路由器管理地址，可由系统属性 mifi.host 指定 */
    public static final String MIFI_HOST = System.getProperty("mifi.host", "http://192.168.1.1");

    /**
     * Built once when the class loads, from the external storage path at that moment. The path
     * ends with a slash, so file names can be appended directly.
     */
    public static final String CACHE_PATH = Environment.getExternalStorageDirectory().getPath() + "/chanceapp/cache/";

    public static final String IDCARD_PATH = Environment.getExternalStorageDirectory().getPath() + "/chanceapp/idcard/";

    public static class TakePhotoImages {
        /** 最多可选图片数 */
        public static final int SELECTED_IMAGS = 6;
    }

    public static class ShareConstant {
        public static final String LOGIN_KEY = "login_info";
        public static final String PERSONAL_KEY = "personal_info";
        public static final String ACCOUNT_KEY = "account_info";
        public static final String UPDATE_KEY = "update_info";
        /** 当前登录用户手机号 */
        public static String USER_FLAG = "";
    }
}
