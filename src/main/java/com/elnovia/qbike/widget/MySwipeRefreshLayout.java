/*
 * Gives SwipeRefreshLayout a four-colour spinner and stops it intercepting gestures that have
 * moved more sideways than vertically, leaving those to children.
 */
package com.elnovia.qbike.widget;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.elnovia.qbike.R;

/**
 * SwipeRefreshLayout优化
 */
public class MySwipeRefreshLayout extends SwipeRefreshLayout {
    private float downX;
    private float downY;
    private float totalDy = 0;
    private float totalDx = 0;

    public MySwipeRefreshLayout(Context context) {
    	this(context, null);
    }

    public MySwipeRefreshLayout(Context context, AttributeSet attrs) {
    	super(context, attrs);
    	setColorSchemeResources(R.color.material_red, R.color.material_green, R.color.material_yellow, R.color.material_blue);
    }

    /**
     * 是否需要拦截
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
    	// Totals add the absolute step between consecutive events since ACTION_DOWN; moves of (10,
    	// 3) then (2, 8) give 12 against 11, so both events stay with the child.
    	switch (ev.getAction()) {
    		case MotionEvent.ACTION_DOWN:
    			totalDx = totalDy = 0;
    			downY = ev.getY();
    			downX = ev.getX();
    			break;
    		case MotionEvent.ACTION_MOVE:
    			float curX = ev.getX();
    			float curY = ev.getY();
    			totalDx += Math.abs(curX - downX);
    			totalDy += Math.abs(curY - downY);
    			downX = curX;
    			downY = curY;
    			if (totalDx > totalDy) {
    				return false;
    			}
    	}
    	return super.onInterceptTouchEvent(ev);
    }
}
