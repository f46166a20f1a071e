/*
 * ViewHolder for ListView adapters. obtain either inflates a new item layout and tags its root
 * with the holder, or reads the holder back from a recycled convertView's tag. findView caches
 * each child it looks up in a SparseArray, and the chainable setters use it to fill text and
 * images. ViewHolderAdapter calls obtain from getView and returns getRootView.
 */
package com.elnovia.qbike.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnovia.qbike.R;
import com.elnovia.qbike.utils.ImageLoadUtils;

/**
 * description：封装ListView中ViewHolder的基类
 */
public class AdapterViewHolder {

    private View rootView;//item的根布局
    /**
     * Stored only at construction, so a holder reused through obtain keeps the position of the row
     * it was first made for.
     */
    private int position;//item在Adapter中的位置
    private Context context;//上下文
    private final SparseArray<View> views;//map集合，根据viewId key寻找对应的view

    private AdapterViewHolder(Context context, ViewGroup parent, int layoutId, int position) {
        this.context = context;
        this.position = position;
        this.views = new SparseArray<>();
        LayoutInflater inflater = LayoutInflater.from(context);
        this.rootView = inflater.inflate(layoutId, parent, false);
        // The tag key is the resource id R.string.app_name; obtain reads the holder back with the
        // same key.
        this.rootView.setTag(R.string.app_name, this);
    }

    /**
     * 工厂方法
     */
    public static AdapterViewHolder obtain(Context context, View convertView, ViewGroup parent,
                                           int layoutId, int position) {
        // A recycled convertView is expected to come from an earlier obtain call with the same
        // layout, and its tagged holder is reused as is.
        if (convertView == null) {
            return new AdapterViewHolder(context, parent, layoutId, position);
        }
        return (AdapterViewHolder) convertView.getTag(R.string.app_name);
    }

    /**
     * 获取item的根布局
     */
    public View getRootView() {
        return rootView;
    }

    /**
     * 通过调用成员方法findView(viewId)来查找item中的view
     */
    public <T extends View> T findView(int viewId) {
        // Each id is searched with findViewById only once, and later calls return the cached view.
        // An id missing from the layout caches null and is searched again on the next call.
        View view = views.get(viewId);
        if (view == null) {
            view = rootView.findViewById(viewId);
            views.put(viewId, view);
        }
        return (T) view;
    }

    // Some common setter，当然你也可以自己写

    /**
     * 设置文本
     *
     * @param value  文本值
     */
    public AdapterViewHolder setText(int viewId, String value) {
        // Both null and "" become "", so the TextView is cleared instead of keeping a recycled
        // row's text.
        if (TextUtils.isEmpty(value)) {
            value = "";
        }
        TextView view = findView(viewId);
        view.setText(value);
        return this;
    }

    /**
     * 设置图片
     *
     * @param viewId item中ImageView的id
     * @param resId  图片资源id
     */
    public AdapterViewHolder setImageRes(int viewId, int resId) {
        ImageView view = findView(viewId);
        view.setImageResource(resId);
        return this;
    }

    /**
     * 设置图片
     *
     * @param viewId item中ImageView的id
     * @param url    地址
     */
    public AdapterViewHolder setImage(int viewId, String url) {
        ImageView view = findView(viewId);
        ImageLoadUtils.loadImage(view, url);
        return this;
    }

}
