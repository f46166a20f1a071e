/*
 * Generic ListView adapter over a list given at construction. getView gets an AdapterViewHolder
 * from AdapterViewHolder.obtain, passes it with the item and position to the subclass's convert,
 * and returns the holder's root view. All rows share one layout and one view type, so any recycled
 * convertView carries a holder made for that same layout.
 */
package com.elnovia.qbike.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 封装ViewHolder的Adapter基类
 *
 * @param <T> 数据泛型
 */
public abstract class ViewHolderAdapter<T> extends BaseAdapter {
    protected Context context;
    protected LayoutInflater inflater;
    protected List<T> items;
    protected final int layoutId;//adapter中的layout布局在外面初始化

    public ViewHolderAdapter(Context context, List<T> items, int layoutId) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        this.items = items;
        this.layoutId = layoutId;
        // A null list becomes an empty ArrayList, so getCount returns 0.
        if (this.items == null) {
            this.items = new ArrayList<>();
        }
    }


    /**
     * 具体子类Adapter中必须实现该方法绑定ConvertView数据
     *
     * @param holder   AdapterViewHolder
     * @param item     泛型数据
     * @param position item在Adapter中的位置
     */
    public abstract void convert(AdapterViewHolder holder, T item, int position);

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are the positions, so they shift when items are inserted or removed.
        return position;
    }

    private AdapterViewHolder getViewHolder(int position, View convertView, ViewGroup parent) {
        return AdapterViewHolder.obtain(context, convertView, parent, layoutId, position);
    }

    @Override
    public int getItemViewType(int position) {
        // A single view type means every recycled convertView was inflated from layoutId, which
        // matches what obtain expects.
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convert receives the current position; a recycled holder's stored position may belong to
        // an earlier row.
        final AdapterViewHolder holder = getViewHolder(position, convertView, parent);
        convert(holder, getItem(position), position);
        return holder.getRootView();
    }
}
