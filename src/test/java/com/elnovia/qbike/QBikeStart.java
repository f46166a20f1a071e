package com.elnovia.qbike;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (README): the app from its launcher activity in Robolectric, against the stand-in server, at a
 * position near its bikes; a screenshot of each screen goes to target/screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class QBikeStart {

    @Test
    public void start() throws Exception {
        // The server has to be running before launch, since the app reaches it from its first
        // screen.
        AppDriver.startServer();
        // The position can be set with the system properties qbike.lat and qbike.lng. Without them
        // it is among the server's bikes.
        AppDriver.setPosition(Double.parseDouble(System.getProperty("qbike.lat", "31.0220")),
                Double.parseDouble(System.getProperty("qbike.lng", "121.4640")));
        Activity splash = AppDriver.launch();
        AppDriver.screenshot(splash, "1-splash");
        Activity guide = AppDriver.afterCountdown(splash);
        AppDriver.screenshot(guide, "2-guide");
        AppDriver.lastGuidePage(guide);
        AppDriver.screenshot(guide, "3-guide-last");
        Activity main = AppDriver.tapLastGuidePage(guide);
        // The map is only shot once bikes are on it.
        AppDriver.waitFor(() -> AppDriver.bikeMarkers(main) > 0, "bikes on the map");
        AppDriver.screenshot(main, "4-map-first-run-tips");
        // the first-run tips on the map: two taps
        main.findViewById(R.id.iv_guide).performClick();
        main.findViewById(R.id.iv_guide).performClick();
        AppDriver.waitFor(() -> true, "the map");
        AppDriver.screenshot(main, "5-map");
    }
}
