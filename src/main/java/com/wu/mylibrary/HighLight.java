package com.wu.mylibrary;

/**
 * 高亮引导 (HighLightInterface 的返回类型, HomeWillOpenAdapter 的 mHightLight)
 */
public class HighLight {
}
