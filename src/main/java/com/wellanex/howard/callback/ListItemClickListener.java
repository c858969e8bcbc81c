package com.wellanex.howard.callback;

/**
 * 列表通用点击事件
 * @param <T>
 */
public interface ListItemClickListener<T> {
	
	void onItemClick(T t);
	
}
