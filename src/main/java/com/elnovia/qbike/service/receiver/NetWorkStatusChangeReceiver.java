/*
 * On every connectivity broadcast it posts a new NetWorkStatusChangeReceiver instance on the
 * default EventBus as the change signal. It then records the active network in the shared static
 * StoragePaths.networkType: "wifi" for a connected Wi-Fi network, and "mobile" for mobile data or
 * when nothing is connected.
 */
package com.elnovia.qbike.service.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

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
            // A connected network whose type name is neither WIFI nor MOBILE leaves the previous
            // value unchanged.
            if (name.equalsIgnoreCase("WIFI")) {
                StoragePaths.networkType = "wifi";

            } else if (name.equalsIgnoreCase("MOBILE")) {
                StoragePaths.networkType = "mobile";
            }
        } else {
            StoragePaths.networkType = "mobile";
        }

    }

}
