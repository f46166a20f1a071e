/*
 * Footer state shared by the paging list widgets. load runs the loader once and stays loading
 * until the owner reports with setHasMore, showEmpty or showLoadError; until then, further loads
 * are blocked. The footer stays hidden until the first report.
 */
package com.elnovia.qbike.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * 分页列表的底部提示，记录是否还有下一页、是否正在加载、上次是否失败
 */
class LoadMoreFooter extends TextView {

    /**
     * Package-visible so the owning list's scroll listener can read it.
     */
    boolean hasMore = false;
    private boolean loading = false;
    private boolean failed = false;
    private final Runnable loader;

    LoadMoreFooter(Context context, Runnable loader) {
        super(context);
        this.loader = loader;
        setGravity(Gravity.CENTER);
        // 44dp in pixels with integer division: densityDpi 480 gives 132, and 420 gives 115.
        setMinHeight(context.getResources().getDisplayMetrics().densityDpi * 44 / 160);
        setVisibility(View.GONE);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap retries after a failure, where scrolling no longer triggers loads because
                // showLoadError cleared hasMore.
                if (hasMore || failed) {
                    load();
                }
            }
        });
    }

    void load() {
        if (loading) {
            return;
        }
        loading = true;
        failed = false;
        setText("正在加载…");
        loader.run();
    }

    void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
        loading = false;
        setVisibility(View.VISIBLE);
        setText(hasMore ? "上拉加载更多" : "没有更多了");
    }

    void showEmpty() {
        hasMore = false;
        loading = false;
        setVisibility(View.GONE);
    }

    void showLoadError() {
        hasMore = false;
        loading = false;
        failed = true;
        setVisibility(View.VISIBLE);
        setText("加载失败，点击重试");
    }
}
