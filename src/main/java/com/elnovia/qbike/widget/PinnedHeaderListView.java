package com.elnovia.qbike.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

public class PinnedHeaderListView extends ListView {
    /**
     * Adapter interface.  The list adapter must implement this interface.
     */
    public interface PinnedHeaderAdapter {

        /**
         * Computes the desired state of the pinned header for the given
         * position of the first visible list item: 0 hides the header,
         * 1 shows it at the top of the list, 2 shows it pushed up by the
         * first visible item.
         */
        public int getPinnedState(int position);

        /**
         * Configures the pinned header view to match the first visible list item.
         *
         * @param header pinned header view.
         * @param position position of the first visible list item.
         * @param alpha alpha of the header view.
         */
        void configurePinnedHeader(View header, int position, int alpha);
    }

    private View pinnedHeader;
    private int headerWidth;
    private int headerHeight;
    private boolean headerVisible = true;
    private PinnedHeaderAdapter adapter;

    public PinnedHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Call this from the scroll listener with the first visible position. It does nothing until a
     * header is set, and it expects an adapter implementing PinnedHeaderAdapter.
     */
    public void configureHeader(int position) {
        if (pinnedHeader == null) return;
        switch (adapter.getPinnedState(position)) {
            case 0: // header hidden
                headerVisible = false;
                break;
            case 1: // header at the top
                adapter.configurePinnedHeader(pinnedHeader, position, 0);
                headerVisible = true;
                pinnedHeader.layout(0, 0, headerWidth, headerHeight);
                break;
            case 2: // header pushed up by the first visible item
                adapter.configurePinnedHeader(pinnedHeader, position, 0);
                headerVisible = true;
                View firstChild = getChildAt(0);
                if (firstChild != null) {
                    int bottom = firstChild.getBottom();
                    int height = pinnedHeader.getHeight();
                    int y;
                    // When the first item's bottom rises above the header height, the header moves
                    // up by the difference, e.g. bottom 30 and height 50 give y = −20.
                    if (bottom < height) {
                        y = (bottom - height);
                    } else {
                        y = 0;
                    }
                    // Re-lays out only when the offset has changed, which avoids a layout pass on
                    // every scroll.
                    if (pinnedHeader.getTop() != y) {
                        pinnedHeader.layout(0, y, headerWidth, headerHeight + y);
                    }
                }
                break;
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (pinnedHeader != null && headerVisible) {
            // The header isn't a real child, so it is drawn by hand after the list items to sit on
            // top of them.
            drawChild(canvas, pinnedHeader, getDrawingTime());
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (pinnedHeader != null) {
            pinnedHeader.layout(0, 0, headerWidth, headerHeight);
            // A layout resets the header to the top, so the state is applied again for the current
            // scroll position.
            configureHeader(getFirstVisiblePosition());
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (pinnedHeader != null) {
            // The header must be measured here because it is never added to the view tree.
            measureChild(pinnedHeader, widthMeasureSpec, heightMeasureSpec);
            headerWidth = pinnedHeader.getMeasuredWidth();
            headerHeight = pinnedHeader.getMeasuredHeight();
        }
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        // The cast throws ClassCastException if the adapter doesn't implement PinnedHeaderAdapter.
        this.adapter = (PinnedHeaderAdapter) adapter;
    }

    public void setPinnedHeader(View view) {
        pinnedHeader = view;
        requestLayout();
    }
}
