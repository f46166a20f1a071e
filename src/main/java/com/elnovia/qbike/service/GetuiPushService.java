/*
 * Started, unbound service with no work of its own; returning START_STICKY asks the system to
 * recreate it after its process is killed, so it keeps running in the background.
 */
package com.elnovia.qbike.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 个推推送服务，由PushManager.initialize启动，保持推送连接
 */
public class GetuiPushService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky restart can call onStartCommand with a null intent, which does no harm here
        // because the intent is ignored.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null refuses binding, so the service can only be started, not bound.
        return null;
    }
}
