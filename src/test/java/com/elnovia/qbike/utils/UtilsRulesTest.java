/*
 * Pins the rules of three helpers under Robolectric: PreferenceUtils's typed reads and defaults,
 * CountdownTimer's one-second ticks on the main looper, and AppUtils's handling of prices, phone
 * numbers and version strings. The timer test moves the main looper's clock forward by hand with
 * idleFor, so each assertion sees exactly the ticks due at that point in time.
 */
package com.elnovia.qbike.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UtilsRulesTest {

    @Test
    public void preferencesReadBackEachTypeAndAbsentStringsAreEmpty() {
        // The shared instance must give back each value with the type it was put with, through
        // both the typed getters and the generic get.
        PreferenceUtils prefs = PreferenceUtils.getInstance();
        prefs.put("flag", true);
        prefs.put("count", 7);
        prefs.put("yue", 1234L);
        prefs.put("name", "13800000000");
        assertTrue(prefs.getBoolean("flag", false));
        assertEquals(7, prefs.getInt("count", 0));
        assertEquals(1234L, prefs.getLong("yue", 0L));
        assertEquals("13800000000", prefs.getString("name"));
        // get returns the type of its default, so the stored 7 comes back as a boxed Integer and
        // the flag as a Boolean.
        assertEquals(Integer.valueOf(7), prefs.get("count", 0));
        assertEquals(Boolean.TRUE, prefs.get("flag", false));
        // A key that was never written reads as an empty string through getString, but as the
        // given default through get.
        assertEquals("", prefs.getString("never_written"));
        assertEquals("dflt", prefs.get("never_written", "dflt"));
    }

    @Test
    public void countdownTicksEachSecondThenFinishesAndCanRestartFromFinish() {
        final List<String> calls = new ArrayList<>();
        final CountdownTimer timer = new CountdownTimer();
        // start(3) reports tick3 at once, before any time passes, then one step per second: tick2
        // at 1 s, tick1 at 2 s and finish at 3 s.
        timer.start(3, new CountdownTimer.CountdownCallback() {
            @Override
            public void onTick(int secondsLeft) {
                calls.add("tick" + secondsLeft);
            }

            @Override
            public void onFinish() {
                calls.add("finish");
                // Restarts only once from inside onFinish. After the first finish the list holds 4
                // entries, so start(1) runs and adds tick1 at once, making 5. A later finish would
                // make 6 and not restart.
                if (calls.size() < 5) {
                    timer.start(1, this);
                }
            }
        });
        assertEquals("[tick3]", calls.toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("[tick3, tick2, tick1]", calls.toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("[tick3, tick2, tick1, finish, tick1]", calls.toString());
        // cancel must stop the restarted countdown. Without it, the next 5 idle seconds would
        // bring its finish and calls.size() would reach 6.
        timer.cancel();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(5, calls.size());
    }

    @Test
    public void pricesAreCentsShownAsYuan() {
        // Cents are divided by 100 and shown with two decimals: 150 gives 1.50 and 5 gives 0.05.
        // The sign is kept below one yuan, so -40 gives -0.40.
        assertEquals("1.50", AppUtils.formatPrice(150));
        assertEquals("0.05", AppUtils.formatPrice(5));
        assertEquals("299.00", AppUtils.formatPrice(29900));
        assertEquals("-0.40", AppUtils.formatPrice(-40));
        assertEquals("-1.40", AppUtils.formatPrice(-140));
    }

    @Test
    public void phoneNumbersAreElevenDigitMobiles() {
        // Only 11 digits pass, and they must start with 1 followed by an allowed second digit. A
        // second digit of 2, ten digits, or a letter is rejected.
        assertTrue(AppUtils.isPhoneNumber("13812345678"));
        assertFalse(AppUtils.isPhoneNumber("12812345678"));
        assertFalse(AppUtils.isPhoneNumber("1381234567"));
        assertFalse(AppUtils.isPhoneNumber("1381234567a"));
    }

    @Test
    public void versionsCompareNumericallyBySegment() {
        // Gives true when the second version is newer. Segments compare as numbers, so 10 beats 9
        // and "1.10" is newer than "1.2.9". An extra zero segment makes no difference: "1.0.0" is
        // not older than "1.0", but "1.0.1" is newer than "1.0".
        assertTrue(AppUtils.isVersionNewer("1.2.9", "1.10"));
        assertTrue(AppUtils.isVersionNewer("1.0", "1.0.1"));
        assertFalse(AppUtils.isVersionNewer("1.0.0", "1.0"));
        assertFalse(AppUtils.isVersionNewer("2.0", "1.9.9"));
    }
}
