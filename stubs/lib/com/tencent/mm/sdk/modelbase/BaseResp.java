// Plain stand-in for the WeChat SDK's BaseResp (billing SDK, not served by any registry).
package com.tencent.mm.sdk.modelbase;

public class BaseResp {
    /** 0 成功，-1 错误，-2 用户取消 */
    public int errCode;
    private final int type;

    public BaseResp(int type, int errCode) {
        this.type = type;
        this.errCode = errCode;
    }

    /** 5 = 支付 */
    public int getType() {
        return type;
    }
}
