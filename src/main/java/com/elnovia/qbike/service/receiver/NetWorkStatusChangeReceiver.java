package com.elnovia.qbike.service.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;

import com.elnovia.qbike.config.StoragePaths;

import de.greenrobot.event.EventBus;

public class NetWorkStatusChangeReceiver extends BroadcastReceiver {

    private Context context = null;

    @Override
    public void onReceive(Context context, Intent intent) {

        this.context = context;
        // 发送网络状态更改通知消息
        EventBus.getDefault().post(new NetWorkStatusChangeReceiver());
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            String name = networkInfo.getTypeName();
            if (name.equalsIgnoreCase("WIFI")) {
                StoragePaths.clientType = "wifi";

            } else if (name.equalsIgnoreCase("MOBILE")) {
                String proxyHost = Proxy.getDefaultHost();
                StoragePaths.clientType = "mobile";
            }
        } else {
            StoragePaths.clientType = "mobile";
        }

    }

}
