/*
 * Logs analytics events. init stores a context once, then trackEvent resolves the event-name
 * resource and writes it at info level under the tag "event", so init must come first.
 */
package com.elnovia.qbike.utils;

import android.content.Context;

/**
 * 统计事件上报。事件名取自 string_talkingdata_* 资源；统计服务不在本工程中，事件写入日志。
 */
public class ToastUtils {

    private static Context context;

    public static void init(Context appContext) {
        context = appContext;
    }

    public static void trackEvent(int eventNameId) {
        Logger.getInstance().log("event", context.getString(eventNameId));
    }
}
