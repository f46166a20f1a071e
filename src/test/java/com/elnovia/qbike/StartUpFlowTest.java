package com.elnovia.qbike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.elnovia.qbike.ui.GuideActivity;
import com.elnovia.qbike.ui.MainActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartUpFlowTest {

    @BeforeClass
    public static void startServer() {
        AppDriver.startServer();
    }

    @Test
    public void launcherLeadsThroughTheGuideToTheMapWithNearbyBikes() {
        AppDriver.setPosition(31.0220, 121.4640);
        Activity splash = AppDriver.launch();
        assertTrue(splash instanceof StartUpActivity);
        AppDriver.waitFor(() -> org.robolectric.Shadows.shadowOf(splash).peekNextStartedActivity() != null, "the splash to end");
        Activity guide = AppDriver.next(splash);
        assertTrue(guide instanceof GuideActivity);
        ViewPager pager = (ViewPager) guide.findViewById(R.id.viewpager);
        pager.setCurrentItem(3);
        AppDriver.waitFor(() -> pager.getCurrentItem() == 3, "the last guide page");
        for (int i = 0; i < pager.getChildCount(); i++) {
            View image = pager.getChildAt(i).findViewById(R.id.guide_img);
            if (image.hasOnClickListeners()) {
                image.performClick();
            }
        }
        Activity main = AppDriver.next(guide);
        assertTrue(main instanceof MainActivity);
        AppDriver.waitFor(() -> AppDriver.bikeMarkers(main) > 0, "bike markers");
        assertEquals(12, AppDriver.bikeMarkers(main));
    }
}
