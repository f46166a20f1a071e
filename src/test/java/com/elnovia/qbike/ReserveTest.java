/*
 * Drives the app's bike reservation through Robolectric against the fake backend in
 * AppDriver.server. Before each test a new user reaches the map and all twelve bike markers are
 * loaded. The reserve helper then sets the account's balance on the server, signs in, taps a bike
 * and presses the reserve button. The tests check the reservation panel, its countdown, the ring
 * request, cancelling, the panel's return after a restarted process and the top-up dialog for an
 * empty wallet. Any state the app shows comes back from that shared server, so what a test sets
 * there decides the outcome.
 */
package com.elnovia.qbike;

import static com.elnovia.qbike.AppDriver.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.ServerSocket;

@RunWith(RobolectricTestRunner.class)
public class ReserveTest {
    private static final String PHONE = "13900139000";
    private Activity main;

    @Before
    public void signedInAtTheMap() {
        main = AppDriver.newUserAtTheMap();
        // Waiting for the full count of twelve matters because a later tap on a bike needs its
        // marker to be on the map already.
        AppDriver.waitFor(() -> AppDriver.bikeMarkers(main) == 12, "bike markers");
    }

    /** Signs in a user whose deposit, identity and wallet are in order, and reserves bike 100000000003. */
    private void reserve(long balance) {
        // The balance is in hundredths of a yuan, so the 1000 the tests pass is 10.00; 0 leaves
        // the wallet empty, which the last test relies on.
        AppDriver.server.setUserPaid(PHONE, balance);
        AppDriver.signIn(main, PHONE);
        AppDriver.tapBike(main, "100000000003");
        // The reserve label is only read once the walking distance (ending in 米) is shown, because
        // that is when the tapped bike's panel has been filled.
        AppDriver.waitFor(() -> text(main, R.id.tv_walk_distance).endsWith("米"), "the walking route");
        assertEquals("预约用车", text(main, R.id.btn_bicycling));
        AppDriver.click(main.findViewById(R.id.btn_bicycling));
    }

    @Test
    public void aReservedBikeCountsDownRingsAndIsCancelledWithTheDaysCount() {
        reserve(1000);
        AppDriver.waitFor(() -> main.findViewById(R.id.ll_bike_reserve).getVisibility() == View.VISIBLE, "the reservation");
        assertEquals("100000000003", text(main, R.id.tv_bike_number));
        AppDriver.waitFor(() -> text(main, R.id.tv_reserve_time).equals("14:58"), "the countdown");

        // ringing has no answer on screen; a failed request would show its message
        String toast = AppDriver.lastToast();
        AppDriver.click(main.findViewById(R.id.ll_use_bike_ring));
        AppDriver.waitFor(() -> AppDriver.server.rings() == 1, "the ring");
        // An unchanged last toast means the ring request raised no error message.
        assertEquals(toast, AppDriver.lastToast());

        AppDriver.click(main.findViewById(R.id.btn_cancel_reserve));
        // Only the start of the dialog text is checked, because the remaining daily count follows
        // it.
        assertTrue(AppDriver.dialogShows("您每日最多可预约5次单车\n今日还可预约："));
        // In this dialog the button with the cancel id is the one that goes on to cancel the
        // reservation, as the wait for the panel to hide confirms.
        AppDriver.tapInDialog(R.id.cancel);
        AppDriver.waitFor(() -> main.findViewById(R.id.ll_bike_reserve).getVisibility() == View.GONE, "the cancel");
        // With the reservation gone, the scan bar takes its place again.
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_scan_qrcode).getVisibility());
    }

    @Test
    public void aReservationIsShownAgainAfterARestart() {
        reserve(1000);
        AppDriver.waitFor(() -> text(main, R.id.tv_bike_number).equals("100000000003"), "the reservation");
        // newProcess drops the app's in-memory state, so the restored reservation can only come
        // from the server.
        AppDriver.newProcess();
        Activity again = AppDriver.afterCountdown(AppDriver.launch());
        AppDriver.waitFor(() -> again.findViewById(R.id.ll_bike_reserve).getVisibility() == View.VISIBLE,
                "the restored reservation");
        assertEquals("100000000003", text(again, R.id.tv_bike_number));
        // Only the minutes are compared, since the seconds depend on how long the restart took.
        assertTrue(text(again, R.id.tv_reserve_time).startsWith("14:"));
    }

    @Test
    public void aBikeReservedWhileTheStatusIsUnknownAfterARestartIsReserved() throws IOException {
        // The user is signed in but reserves nothing before the restart, so no reservation exists
        // yet.
        AppDriver.server.setUserPaid(PHONE, 1000);
        AppDriver.signIn(main, PHONE);
        AppDriver.newProcess();
        // the network is down while the app starts again, so the user's status does not come
        String api = System.getProperty("qbike.api");
        // Port 0 makes the system pick a free port, and try-with-resources closes the socket
        // again, so the address points at a port where nothing listens and every request is
        // refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("qbike.api", "http://127.0.0.1:" + closed.getLocalPort());
        }
        Activity again = AppDriver.afterCountdown(AppDriver.launch());
        // The startup requests must fail before the real address is put back; restoring it first
        // would let the status load and defeat the test.
        AppDriver.settle();
        System.setProperty("qbike.api", api);
        AMap map = ((MapView) again.findViewById(R.id.map_home)).getMap();
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(31.0240, 121.4640), 17)); // dragged 220 m north
        // Moving the camera makes the map load the bikes around the new centre, and all twelve
        // come back.
        AppDriver.waitFor(() -> AppDriver.bikeMarkers(again) == 12, "bike markers");
        AppDriver.tapBike(again, "100000000003");
        AppDriver.waitFor(() -> text(again, R.id.tv_walk_distance).endsWith("米"), "the walking route");
        assertEquals("预约用车", text(again, R.id.btn_bicycling));
        AppDriver.click(again.findViewById(R.id.btn_bicycling));
        AppDriver.waitFor(() -> again.findViewById(R.id.ll_bike_reserve).getVisibility() == View.VISIBLE, "the reservation");
        assertEquals("100000000003", text(again, R.id.tv_bike_number));
    }

    @Test
    public void anEmptyWalletIsSentToTopUpInsteadOfReserving() {
        // A zero balance makes the reserve press end in the top-up dialog.
        reserve(0);
        AppDriver.waitFor(() -> AppDriver.dialogShows("您的余额不足，请充值后用车"), "the top-up dialog");
        // The reservation panel must stay hidden when the wallet is empty.
        assertEquals(View.GONE, main.findViewById(R.id.ll_bike_reserve).getVisibility());
    }
}
