/*
 * Main-looper countdown shared as a lazily created singleton, so only one countdown runs at a
 * time. start replaces any pending one along with its callback, and the old callback never gets
 * onFinish.
 */
package com.elnovia.qbike.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * 秒级倒计时，回调在主线程：start(3) 立即回调 onTick(3)，之后每秒 onTick(2)、onTick(1)，第3秒 onFinish。
 */
public class CountdownTimer implements Runnable {

    private static CountdownTimer instance = null;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private CountdownCallback callback;
    private int secondsLeft;

    public static CountdownTimer getInstance() {
        if (instance == null) {
            instance = new CountdownTimer();
        }
        return instance;
    }

    public void start(int seconds, CountdownCallback callback) {
        cancel();
        this.secondsLeft = seconds;
        this.callback = callback;
        // The first tick runs synchronously on the caller's thread; later ticks and onFinish come
        // from the main-thread handler. start(0) calls onFinish at once.
        run();
    }

    public void cancel() {
        handler.removeCallbacks(this);
    }

    @Override
    public void run() {
        if (secondsLeft <= 0) {
            callback.onFinish();
            return;
        }
        // Post-decrement reports the current value, then stores one less for the next second.
        callback.onTick(secondsLeft--);
        handler.postDelayed(this, 1000);
    }

    public interface CountdownCallback {
        void onTick(int secondsLeft);

        void onFinish();
    }
}
