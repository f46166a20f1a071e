/*
 * Makes a GridView report the full height of all its rows, so it can sit inside a scrolling
 * parent.
 */
package com.elnovia.qbike.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 可展开的GridView
 *
 */
public class NoScrollGridView extends GridView {

	public NoScrollGridView(Context context) {
		this(context, null);
	}

	public NoScrollGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Shifted right by 2 because MeasureSpec keeps the mode in the top two bits.
		int newSizeSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, newSizeSpec);
	}
}
