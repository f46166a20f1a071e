/*
 * RecyclerView with a vertical LinearLayoutManager that asks its listener for the next page when
 * it can no longer scroll down. It follows the same LoadMoreFooter rules as LoadMoreListView. The
 * footer is shown only when the adapter is a HeaderFooterRecyclerAdapter, though paging works with
 * any adapter.
 */
package com.elnovia.qbike.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.elnovia.qbike.adapter.HeaderFooterRecyclerAdapter;

/**
 * 滑到底部时加载下一页的RecyclerView，底部提示作为HeaderFooterRecyclerAdapter的footer显示
 */
public class LoadMoreRecyclerView extends RecyclerView {

    private final LoadMoreFooter footer;
    private OnLoadMoreListener loadListener;

    public LoadMoreRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context));
        footer = new LoadMoreFooter(context, new Runnable() {
            @Override
            public void run() {
                if (loadListener != null) {
                    loadListener.onLoadMore(LoadMoreRecyclerView.this);
                }
            }
        });
        // Full width, so the centred hint text spans the list.
        footer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // canScrollVertically(1) is false at the bottom. RecyclerView also calls
                // onScrolled with 0, 0 when a layout changes the visible range, so a short page
                // that fits on screen still triggers the next load.
                if (footer.hasMore && !canScrollVertically(1)) {
                    footer.load();
                }
            }
        });
    }

    @Override
    public void setAdapter(Adapter adapter) {
        super.setAdapter(adapter);
        // The footer is attached after super.setAdapter, and each new adapter of this type gets it
        // again.
        if (adapter instanceof HeaderFooterRecyclerAdapter) {
            ((HeaderFooterRecyclerAdapter) adapter).setFooterView(footer);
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

    public void setOnLoadListener(OnLoadMoreListener listener) {
        this.loadListener = listener;
    }

    public interface OnLoadMoreListener {
        void onLoadMore(LoadMoreRecyclerView recyclerView);
    }
}
