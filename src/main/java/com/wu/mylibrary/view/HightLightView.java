package com.wu.mylibrary.view;

/**
 * 高亮蒙板 (HighLightInterface 的返回类型)
 */
public class HightLightView {
}
