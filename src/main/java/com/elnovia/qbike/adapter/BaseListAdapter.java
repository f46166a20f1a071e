/*
 * Minimal BaseAdapter that keeps a list set by setItems and serves the count and the items from
 * it; subclasses such as CreditPointsAdapter supply getView. setItems must be called before the
 * list is shown, because getCount reads items.size() directly.
 */
package com.elnovia.qbike.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * description：BaseAdapter基类
 */
public abstract class BaseListAdapter<Model> extends BaseAdapter {

    protected Context context;
    protected LayoutInflater inflater;
    protected List<Model> items;

    public BaseListAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    public void setItems(List<Model> items) {
        // The list is kept by reference, and no change notification is sent here.
        this.items = items;
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Model getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports the id 0.
        return 0;
    }
}
