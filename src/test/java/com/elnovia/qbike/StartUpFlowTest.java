/*
 * Checks the app's start screens against the fake server, each test with the server running and a
 * fresh process. A first start is led through the splash and the guide to the map with nearby bike
 * markers. Pressing back during the splash countdown must start no further screen. A banner
 * fetched on the first start is stored in preferences and shown on later starts, where its image
 * opens the link page and the skip control goes straight to the map.
 */
package com.elnovia.qbike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.elnovia.qbike.ui.HtmlShowActivity;
import com.elnovia.qbike.ui.MainActivity;
import com.elnovia.qbike.utils.PreferenceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartUpFlowTest {

    @Before
    public void newProcess() {
        AppDriver.startServer();
        AppDriver.newProcess();
    }

    @Test
    public void launcherLeadsThroughTheGuideToTheMapWithNearbyBikes() {
        // The position is set before launch so that the map's first location fix lands among the
        // server's bikes.
        AppDriver.setPosition(31.0220, 121.4640);
        Activity main = AppDriver.firstStart();
        AppDriver.waitFor(() -> AppDriver.bikeMarkers(main) > 0, "bike markers");
        // all twelve bikes of the server's data file lie within 1 km of this position
        assertEquals(12, AppDriver.bikeMarkers(main));
    }

    @Test
    public void backDuringTheCountdownLeavesWithoutOpeningTheNextScreen() {
        AppDriver.setPosition(31.0220, 121.4640);
        Activity splash = AppDriver.launch();
        splash.onBackPressed();
        AppDriver.close(splash);
        // Idling three seconds lets the countdown run out, and still no next screen may have been
        // started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void laterStartsShowTheCachedBannerWhoseLinkAndSkipLeadToTheMap() {
        String image = new File("src/main/res/drawable/activity_splash_background.png").getAbsolutePath();
        // The image path is a real file from the app's resources, so the banner has an image that
        // can load.
        AppDriver.server.addBanner(1, 0, 1, image, AppDriver.server.url() + "/api/wap/ad.html", "开屏活动");
        AppDriver.setPosition(31.0220, 121.4640);
        AppDriver.firstStart();
        // A non-empty stored link shows that the first start fetched the banner and cached it for
        // later launches.
        AppDriver.waitFor(() -> !PreferenceUtils.getInstance().getString("startup_link_url").isEmpty(), "the banner");

        // the banner's image opens its link page, and closing the page opens the map
        Activity splash = AppDriver.launch();
        AppDriver.click(splash.findViewById(R.id.welcome_img));
        Activity page = AppDriver.next(splash);
        assertTrue(page instanceof HtmlShowActivity);
        page.onBackPressed();
        // Going back from the link page opens the map.
        assertEquals(MainActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());

        // the skip control leaves at once, to the map since the guide has been seen
        splash = AppDriver.launch();
        View skip = splash.findViewById(R.id.ll_jump);
        // The skip control is visible on a later start.
        assertEquals(View.VISIBLE, skip.getVisibility());
        AppDriver.click(skip);
        // The splash finishes at once rather than waiting out its countdown.
        assertTrue(splash.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }
}
