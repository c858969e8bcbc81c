// Plain stand-in for the WeChat SDK's BaseReq (billing SDK, not served by any registry).
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
    public abstract int getType();
}
