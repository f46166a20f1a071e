/*
 * Unlocks bikes through the app against the fake server and its push channel. A QR frame fed to
 * the scanner, or a number typed on the manual screen, starts the open-lock screen with the bike
 * id as an extra. The lock's answer comes as a push message of type 1: a useBikeResult of 1 brings
 * the map back in riding state. A 0, or 30 seconds without word, raises the timeout dialog, whose
 * retry asks the server. The tests also check which codes are accepted, the deposit gate before
 * scanning, and scanning a code into the problem form.
 */
package com.elnovia.qbike;

import static com.elnovia.qbike.AppDriver.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.elnovia.qbike.ui.DepositRechargeActivity;
import com.elnovia.qbike.ui.OpenLockActivity;
import com.elnovia.qbike.ui.ProblemFeedbackActivity;
import com.elnovia.qbike.ui.ScanCodeActivity;
import com.google.zxing.client.android.CaptureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class UnlockTest {
    private static final String PHONE = "13700137000";
    private Activity main;


    /**
     * Waits for the riding panel, then checks its bike number, the settlement-help label and the
     * return control.
     */
    private void assertRiding(String bikeId) {
        AppDriver.waitFor(() -> main.findViewById(R.id.ll_cycling).getVisibility() == View.VISIBLE, "the ride");
        assertEquals(bikeId, text(main, R.id.tv_cycling_bike_num));
        assertEquals("关锁结算说明", text(main, R.id.right_button));
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_send_back).getVisibility());
    }

    @Test
    public void aScannedBikeUnlocksOnTheLocksPushAndTheMapShowsTheRide() throws Exception {
        main = AppDriver.paidUserAtTheMap(PHONE);
        AppDriver.tapScan(main);
        Activity scanner = AppDriver.next(main);
        assertEquals("扫码开锁", text(scanner, R.id.title_content));
        AppDriver.click(scanner.findViewById(R.id.open_flashlight));
        // The flashlight control toggles its label when the torch is switched on.
        assertEquals("关闭手电筒", text(scanner, R.id.open_flashlight));

        ((CaptureActivity) scanner).decodeFrame(AppDriver.qrFrame("https://api.service.example/api?bikeId=100000000001"));
        Activity openLock = AppDriver.next(scanner);
        // A decoded bike code finishes the scanner as it opens the open-lock screen.
        assertTrue(scanner.isFinishing());
        assertEquals("100000000001", openLock.getIntent().getStringExtra("bikeId"));
        AppDriver.settle();
        // Only the end of the text is compared, because a changing percentage comes before it.
        assertTrue(text(openLock, R.id.load_progress_tv).endsWith("开锁中..."));

        // The lock reports success over push, which ends the wait.
        AppDriver.push("{\"type\":1,\"data\":{\"useBikeResult\":1}}");
        AppDriver.backToMap(openLock, main);
        assertEquals("开锁成功", AppDriver.lastToast());
        assertRiding("100000000001");
    }

    @Test
    public void aTypedNumberUnlocksAfterTheTimeoutsRetry() {
        main = AppDriver.paidUserAtTheMap(PHONE);
        AppDriver.tapScan(main);
        Activity scanner = AppDriver.next(main);
        AppDriver.click(scanner.findViewById(R.id.input_code_unlock));
        Activity manual = AppDriver.next(scanner);
        AppDriver.click(manual.findViewById(R.id.open_flashlight));
        // The camera is taken from the manual screen now, so its release can be checked after the
        // screen closes.
        Camera torch = ReflectionHelpers.getField(manual, "camera");
        // The confirm control stays disabled until a number is typed.
        assertFalse(manual.findViewById(R.id.ok).isEnabled());
        ((EditText) manual.findViewById(R.id.input_code_unlock)).setText("100000000002");
        AppDriver.click(manual.findViewById(R.id.ok));
        Activity openLock = AppDriver.next(manual);
        AppDriver.settle();

        // no word from the lock within 30 s
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertTrue(AppDriver.dialogShows("开锁超时"));
        // The progress stops at 90% when the timeout fires.
        assertEquals("90%  开锁中...", text(openLock, R.id.load_progress_tv));
        AppDriver.tapInDialog(R.id.confirm); // 重试 asks the server, which has opened the lock
        AppDriver.backToMap(openLock, main);
        assertRiding("100000000002");
        // the map, brought to the front, closes the screens above it, and the torch left on goes out
        AppDriver.close(manual);
        assertTrue(shadowOf(torch).isReleased());
    }

    @Test
    public void aRetryThatCannotReachTheServerOffersTheRetryAgain() throws Exception {
        main = AppDriver.paidUserAtTheMap(PHONE);
        AppDriver.tapScan(main);
        Activity scanner = AppDriver.next(main);
        ((CaptureActivity) scanner).decodeFrame(AppDriver.qrFrame("https://api.service.example/api?bikeId=100000000003"));
        AppDriver.next(scanner);
        AppDriver.settle();
        // A reported failure raises the same timeout dialog at once, without the 30 second wait.
        AppDriver.push("{\"type\":1,\"data\":{\"useBikeResult\":0}}"); // the lock tells of a failure
        assertTrue(AppDriver.dialogShows("开锁超时"));

        // With the server stopped, the retry cannot reach it.
        AppDriver.server.stop();
        AppDriver.tapInDialog(R.id.confirm);
        AppDriver.settle();
        // The failed retry closes the dialog, and it only comes back once another 30 seconds have
        // passed.
        assertFalse(AppDriver.dialogShows("开锁超时"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertTrue(AppDriver.dialogShows("开锁超时"));
    }

    @Test
    public void onlyTheBikeCodesFormUnlocksAndScanningGoesOn() throws Exception {
        main = AppDriver.paidUserAtTheMap(PHONE);
        AppDriver.tapScan(main);
        Activity scanner = AppDriver.next(main);
        // The rejected codes have a different host, a non-http scheme, and an 8-digit id where the
        // accepted ones have 12 digits.
        for (String code : new String[] {"https://example.com/api?bikeId=100000000001",
                "ftp://api.service.example/api?bikeId=100000000001", "https://api.service.example/api?bikeId=10000000"}) {
            ((CaptureActivity) scanner).decodeFrame(AppDriver.qrFrame(code));
            assertEquals(code, "二维码不正确哦～", AppDriver.lastToast());
            assertTrue(scanner.isFinishing());
            // Each rejection finishes the scanner and opens a new scan screen, so the loop goes on
            // with that new one.
            scanner = AppDriver.next(scanner);
            assertTrue(scanner instanceof ScanCodeActivity);
        }
        ((CaptureActivity) scanner).decodeFrame(AppDriver.qrFrame("http://api.service.example/api?bikeId=100000000004&v=2"));
        // The started intent is only inspected here, to read its target and bikeId.
        Intent unlock = shadowOf(scanner).getNextStartedActivity();
        assertEquals(OpenLockActivity.class.getName(), unlock.getComponent().getClassName());
        assertEquals("100000000004", unlock.getStringExtra("bikeId"));
    }

    @Test
    public void withoutADepositTheScanLeadsToPayingIt() {
        main = AppDriver.newUserAtTheMap();
        AppDriver.signIn(main, PHONE);
        // Signing in alone starts no screen; the deposit screen comes only from the scan tap.
        assertNull(shadowOf(main).peekNextStartedActivity());
        AppDriver.tapScan(main);
        assertEquals(DepositRechargeActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aCodeScannedForProblemFeedbackGoesBackToTheForm() throws Exception {
        main = AppDriver.paidUserAtTheMap(PHONE);
        ProblemFeedbackActivity.start(main);
        Activity feedback = AppDriver.next(main);
        AppDriver.click(feedback.findViewById(R.id.rl_scan));
        Activity scanner = AppDriver.next(feedback);
        // Opened from the problem form, the scanner has a different title.
        assertEquals("扫描二维码", text(scanner, R.id.title_content));
        ((CaptureActivity) scanner).decodeFrame(AppDriver.qrFrame("https://api.service.example/api?bikeId=100000000005"));
        assertTrue(scanner.isFinishing());
        // The decoded id goes back into the form's bike code field, and the scanner finishes
        // instead of unlocking.
        assertEquals("100000000005", text(feedback, R.id.et_bike_code));
    }
}
