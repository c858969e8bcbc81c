/*
 * Holds the width and height in pixels at which an image is to be shown, either converted from dip
 * or taken as given.
 */
package com.wellanex.howard.bitmap;

import android.content.Context;

import com.wellanex.howard.utils.DensityUtils;

public class BitmapParam {
	
	// 显示图片的宽高
	private int desWidth;
	private int desHeight;
	
	public BitmapParam() {}
	
	/**
	 * Treats both arguments as dip and converts each to pixels for the context's screen density.
	 */
	public BitmapParam(int desWidth,int desHeight,Context context) {
		this.desWidth = DensityUtils.dip2px(context, desWidth);
		this.desHeight = DensityUtils.dip2px(context, desHeight);
	}
	
	/**
	 * Stores the values unchanged, as pixels.
	 */
	public BitmapParam(int desWidth,int desHeight) {
		this.desWidth = desWidth;
		this.desHeight = desHeight;
	}
	
	public int getDesWidth() {
		return desWidth;
	}
	public void setDesWidth(int desWidth) {
		this.desWidth = desWidth;
	}
	public int getDesHeight() {
		return desHeight;
	}
	public void setDesHeight(int desHeight) {
		this.desHeight = desHeight;
	}
}
