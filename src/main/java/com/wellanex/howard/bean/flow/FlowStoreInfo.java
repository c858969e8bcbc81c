/*
 * Carries a reply with a code, a message and returnInfo, whose entries arrive grouped: each inner
 * list of SpecListBean is one group, and the outer list orders the groups.
 */
package com.wellanex.howard.bean.flow;

import java.util.List;

/**
 * 流量商城
 */
public class FlowStoreInfo {
    private int code;
    private String msg;
    private List<List<SpecListBean>> returnInfo;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public List<List<SpecListBean>> getReturnInfo() {
        return returnInfo;
    }

    public void setReturnInfo(List<List<SpecListBean>> returnInfo) {
        this.returnInfo = returnInfo;
    }
}
