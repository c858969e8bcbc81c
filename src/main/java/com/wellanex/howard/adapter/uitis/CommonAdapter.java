/*
 * Base for list adapters: it keeps a data list and a row layout id. getView obtains a ViewHolder
 * for the row, lets the subclass fill it in convert, and returns the holder's view. Subclasses
 * implement only convert and never inflate or look up views themselves.
 */
package com.wellanex.howard.adapter.uitis;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 通用适配器: 子类只需实现 convert
 * 持有调用者的列表(不复制), 分页加载时调用者追加数据后 notifyDataSetChanged 即可
 */
public abstract class CommonAdapter<T> extends BaseAdapter {

    protected Context mContext;
    protected List<T> mDatas;
    protected int mLayoutId;

    public CommonAdapter(Context context, int layoutId) {
        // Starts from its own empty ArrayList, so rows appear only after items are added or
        // setDatas supplies a list.
        this(context, new ArrayList<T>(), layoutId);
    }

    public CommonAdapter(Context context, List<T> datas, int layoutId) {
        this.mContext = context;
        this.mDatas = datas;
        this.mLayoutId = layoutId;
    }

    public void setDatas(List<T> datas) {
        this.mDatas = datas;
        // Notifies at once, so a replaced list is drawn without a separate call.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as empty, but getItem reads mDatas without a check.
        return mDatas == null ? 0 : mDatas.size();
    }

    @Override
    public T getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so it shifts when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // ViewHolder.get either inflates a new row or reuses the holder tagged on convertView,
        // updating its position before convert runs.
        ViewHolder holder = ViewHolder.get(mContext, convertView, parent, mLayoutId, position);
        convert(holder, getItem(position));
        return holder.getConvertView();
    }

    public abstract void convert(ViewHolder holder, T item);
}
