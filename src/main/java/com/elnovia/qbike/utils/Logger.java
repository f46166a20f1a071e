/*
 * Process-wide wrapper over android.util.Log with debug, info and error levels under caller tags.
 * logError logs a throwable's message and stack trace under the fixed tag "qbike".
 */
package com.elnovia.qbike.utils;

import android.util.Log;

/**
 * 日志输出
 */
public class Logger {

    private static final Logger instance = new Logger();

    public static Logger getInstance() {
        return instance;
    }

    public void debug(String tag, String message) {
        Log.d(tag, message);
    }

    public void log(String tag, String message) {
        Log.i(tag, message);
    }

    public void error(String tag, String message) {
        Log.e(tag, message);
    }

    public void logError(Throwable throwable) {
        Log.e("qbike", throwable.getMessage(), throwable);
    }
}
