/*
 * Wraps a list of date strings as given; nothing here parses, sorts or removes duplicates.
 */
package com.wellanex.howard.bean;

import java.util.List;

/**
 * 签到日期 yyyyMMdd
 */
public class SignInfo {
    private List<String> returnInfo;

    public List<String> getReturnInfo() {
        return returnInfo;
    }

    public void setReturnInfo(List<String> returnInfo) {
        this.returnInfo = returnInfo;
    }
}
