/*
 * ListView that asks its listener for the next page when scrolling reaches the end, using a
 * LoadMoreFooter to track state and show hints. It installs itself as its own OnScrollListener and
 * forwards each scroll to an optional title-bar listener; calling setOnScrollListener again would
 * replace it and stop paging. The caller loads the first page, since paging starts only after
 * setHasMore(true).
 */
package com.elnovia.qbike.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * 滑到底部时加载下一页的ListView，并把滚动交给标题栏渐变
 */
public class LoadMoreListView extends ListView implements AbsListView.OnScrollListener {

    private final LoadMoreFooter footer;
    private OnLoadListener loadListener;
    private TitlebarScrollListener titlebarScroll;

    public LoadMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        footer = new LoadMoreFooter(context, new Runnable() {
            @Override
            public void run() {
                if (loadListener != null) {
                    loadListener.onLoadMore(LoadMoreListView.this);
                }
            }
        });
        // Added in the constructor, before any adapter is set, as a non-selectable view with no
        // data.
        addFooterView(footer, null, false);
        setOnScrollListener(this);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (titlebarScroll != null) {
            titlebarScroll.onTitlebarScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
        // totalItemCount includes the footer. With 20 rows plus the footer, first 15 and 6 visible
        // gives 21 ≥ 21 and starts a load; the footer's loading flag absorbs the repeated calls.
        if (footer.hasMore && firstVisibleItem + visibleItemCount >= totalItemCount) {
            footer.load();
        }
    }

    /**
     * 本页加载完成，hasMore表示是否还有下一页
     */
    public void setHasMore(boolean hasMore) {
        footer.setHasMore(hasMore);
    }

    /**
     * 没有任何数据：隐藏底部提示，不再加载
     */
    public void showEmpty() {
        footer.showEmpty();
    }

    /**
     * 加载失败：点击底部提示重试
     */
    public void showLoadError() {
        footer.showLoadError();
    }

    public void setOnLoadListener(OnLoadListener listener) {
        this.loadListener = listener;
    }

    public void setTitlebarScrollListener(TitlebarScrollListener listener) {
        this.titlebarScroll = listener;
    }

    public interface OnLoadListener {
        void onLoadMore(LoadMoreListView listView);
    }

    public interface TitlebarScrollListener {
        void onTitlebarScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
    }
}
