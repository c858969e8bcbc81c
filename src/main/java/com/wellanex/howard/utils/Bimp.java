package com.wellanex.howard.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 已选择的图片
 */
public class Bimp {
    /** 已选原图路径 */
    public static List<String> selpic = new ArrayList<String>();
    /** 已选缩略图路径 */
    public static List<String> selthbpic = new ArrayList<String>();
}
