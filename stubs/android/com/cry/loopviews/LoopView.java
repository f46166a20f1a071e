// Stand-in for LoopViews' LoopView: shows one added child at a time and turns to the next on a set period or a swipe.
package com.cry.loopviews;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.cry.loopviews.listener.OnItemSelectedListener;

public class LoopView extends FrameLayout {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnItemSelectedListener listener;
    private long period;
    private int current;
    private float downX;

    private final Runnable turn = new Runnable() {
        @Override
        public void run() {
            turnBy(1);
            handler.postDelayed(this, period);
        }
    };

    public LoopView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void addView(View child) {
        super.addView(child);
        child.setVisibility(getChildCount() - 1 == current ? VISIBLE : GONE);
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    // A period of 0 or less stops the turning.
    public LoopView setAutoRotationTime(long period) {
        this.period = period;
        handler.removeCallbacks(turn);
        if (period > 0) {
            handler.postDelayed(turn, period);
        }
        return this;
    }

    // Pages are shown flat, one at a time, so radius and tilt have no effect.
    public LoopView setRadius(float radius) {
        return this;
    }

    public LoopView setLoopRotationX(float degrees) {
        return this;
    }

    public LoopView setLoopRotationZ(float degrees) {
        return this;
    }

    private void turnBy(int pages) {
        if (getChildCount() > 0) {
            current = (current + pages + getChildCount()) % getChildCount();
            for (int i = 0; i < getChildCount(); i++) {
                getChildAt(i).setVisibility(i == current ? VISIBLE : GONE);
            }
            if (listener != null) {
                listener.onItemSelected(current, getChildAt(current));
            }
        }
    }

    private boolean swiped(MotionEvent event) {
        return Math.abs(event.getX() - downX) > ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    // A finger that moves sideways past the touch slop is taken from the page, so it is no tap.
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
        }
        return swiped(event);
    }

    // A swipe to the left turns to the next page, to the right to the previous one. onInterceptTouchEvent
    // has kept where the finger came down, as a group asks it on every ACTION_DOWN.
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP && swiped(event)) {
            turnBy(event.getX() < downX ? 1 : -1);
        }
        return true;
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(turn);
        super.onDetachedFromWindow();
    }
}
