// Stand-in for LoopViews' LoopView: shows one added child at a time and turns to the next on a set period.
package com.cry.loopviews;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.cry.loopviews.listener.OnItemSelectedListener;

public class LoopView extends FrameLayout {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnItemSelectedListener listener;
    private long period;
    private int current;

    private final Runnable turn = new Runnable() {
        @Override
        public void run() {
            if (getChildCount() > 0) {
                current = (current + 1) % getChildCount();
                for (int i = 0; i < getChildCount(); i++) {
                    getChildAt(i).setVisibility(i == current ? VISIBLE : GONE);
                }
                if (listener != null) {
                    listener.onItemSelected(current, getChildAt(current));
                }
            }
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

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(turn);
        super.onDetachedFromWindow();
    }
}
