/*
 * Checks that a connectivity broadcast updates the network type that the request builder puts in
 * the phoneNetWorkType header: wifi for a connected Wi-Fi network, and mobile when no network is
 * active. connect sets the shadow's active network, sends the broadcast, and runs the main looper,
 * so the receiver has run before the header is read.
 */
package com.elnovia.qbike;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.elnovia.qbike.net.QBikeParamsBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;
import org.xutils.http.RequestParams;

@RunWith(RobolectricTestRunner.class)
public class NetworkTypeTest {

    /** Tells the app of a connectivity change to the given network, or to none. */
    private static void connect(NetworkInfo network) {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(network);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String networkTypeHeader() {
        QBikeParamsBuilder builder = new QBikeParamsBuilder();
        // The URL only gives the builder a request to add its common headers to; no request is
        // sent.
        builder.commonHeader(new RequestParams("https://api.rental.example/api/user/info"));
        return builder.getHeaders().get("phoneNetWorkType");
    }

    @Test
    public void aConnectivityChangeSetsTheNetworkTypeThatRequestsCarry() {
        AppDriver.newProcess();
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI"); // as the platform names it; the shadow leaves it out
        connect(wifi);
        assertEquals("wifi", networkTypeHeader());
        // With no active network, the header is mobile.
        connect(null);
        assertEquals("mobile", networkTypeHeader());
    }
}
