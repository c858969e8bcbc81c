/*
 * Single callback, isVisible, which passes one int to the implementer.
 */
package com.wellanex.howard.callback;

/**
 * 用于显示置顶视图
 *
 */
public interface DrawDetailMoveTopListener {
	
	void isVisible(int v);
	
}
