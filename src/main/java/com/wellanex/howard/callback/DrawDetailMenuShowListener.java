/*
 * Single callback, isVisible, which passes one int to the implementer.
 */
package com.wellanex.howard.callback;

/**
 * 用于显示分享溢出菜单
 *
 */
public interface DrawDetailMenuShowListener {
	
	void isVisible(int v);
	
}
