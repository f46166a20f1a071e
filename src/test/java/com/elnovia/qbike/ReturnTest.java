/*
 * Returns a ridden bike through the app against the fake server. Before each test a paid user
 * unlocks one bike from the map. One test shuts the lock on the server, taps return and reads the
 * bill on the settlement screen. The other returns while the lock is still open, takes the failure
 * dialog's problem link, files a report with a photo and expects the map to show the ride as
 * frozen.
 */
package com.elnovia.qbike;

import static com.elnovia.qbike.AppDriver.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.elnovia.qbike.ui.ReturnCartActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ReturnTest {
    private static final String PHONE = "13600136000";
    private Activity main;

    @Before
    public void riding() throws Exception {
        main = AppDriver.paidUserAtTheMap(PHONE);
        AppDriver.unlock(main, "100000000001");
    }

    @Test
    public void aShutLockSettlesTheRideFromTheWallet() {
        // The right-hand control opens the settlement explanation, which has to be closed before
        // the return control is reachable.
        AppDriver.click(main.findViewById(R.id.right_layout));
        assertTrue(AppDriver.dialogShows("关锁成功后系统自动结算"));
        AppDriver.click(ShadowDialog.getLatestDialog().findViewById(R.id.return_car_close));

        // The lock has to be shut on the server before return is tapped; with it open the return
        // fails, as the second test shows.
        AppDriver.server.closeLock("100000000001");
        AppDriver.tapReturn(main);
        Activity settled = AppDriver.next(main);
        assertTrue(settled instanceof ReturnCartActivity);
        AppDriver.waitFor(() -> text(settled, R.id.return_car_money).length() > 0, "the bill");
        // bike 100000000001 is of type 1: 1.00 元 for each 30 minutes begun
        assertEquals("成功支付1.00元", text(settled, R.id.return_car_money));
        // The paid user starts with 10.00, so after the 1.00 fare 9.00 is left.
        assertEquals("9.00元", text(settled, R.id.return_car_yue));
        assertEquals("1分钟", text(settled, R.id.return_car_second));
        assertEquals(View.GONE, settled.findViewById(R.id.return_car_recharge_des).getVisibility());

        // Leaving and coming back resumes the map, which reloads the ride state and shows the idle
        // view.
        AppDriver.leaveAndReturn(main);
        AppDriver.waitFor(() -> main.findViewById(R.id.ll_scan_qrcode).getVisibility() == View.VISIBLE, "the idle map");
        assertEquals(View.GONE, main.findViewById(R.id.ll_cycling).getVisibility());
    }

    @Test
    public void anOpenLockFailsTheReturnAndTheReportFreezesTheRide() {
        // The lock is never shut here, so the return fails with the retry dialog.
        AppDriver.tapReturn(main);
        assertTrue(AppDriver.dialogShows("重试还车"));
        AppDriver.click(ShadowDialog.getLatestDialog().findViewById(R.id.return_problem));
        Activity report = AppDriver.next(main);
        assertEquals("单车编号：100000000001", text(report, R.id.problem_report_tv));
        AppDriver.takePhoto(report);
        // One photo taken shows as 1 of the 4 allowed.
        assertEquals("上传照片（1/4）", text(report, R.id.tv_pic_size));
        ((EditText) report.findViewById(R.id.et_content)).setText("锁扣卡住了");
        AppDriver.click(report.findViewById(R.id.tv_commit));
        assertTrue(AppDriver.dialogShows("确认提交"));
        AppDriver.tapInDialog(R.id.confirm);
        // The report screen finishing marks the confirmed submit as done.
        AppDriver.waitFor(report::isFinishing, "the report");
        assertEquals("上报成功", AppDriver.lastToast());

        AppDriver.leaveAndReturn(main);
        // The frozen ride shows in the off-lock panel while the scan bar stays hidden.
        AppDriver.waitFor(() -> main.findViewById(R.id.ll_off_lock).getVisibility() == View.VISIBLE, "the frozen ride");
        assertEquals(View.GONE, main.findViewById(R.id.ll_scan_qrcode).getVisibility());
    }
}
