// Plain stand-in for the Alipay SDK's PayTask (billing SDK, not served by any registry): every payment answers
// resultStatus 6001 (user cancelled); only a test's own setPaid(true) makes the next one answer 9000.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static boolean paid;

    /** For tests: the next payment answers paid. */
    public static void setPaid(boolean nextPaid) {
        paid = nextPaid;
    }

    public PayTask(Activity activity) {
    }

    /**
     * Answers at once with no Alipay screen; the real payV2 blocks until payment ends.
     */
    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        Map<String, String> result = new HashMap<String, String>();
        result.put("resultStatus", paid ? "9000" : "6001");
        result.put("result", paid ? orderInfo : "");
        result.put("memo", paid ? "" : "用户取消");
        paid = false;
        return result;
    }
}
