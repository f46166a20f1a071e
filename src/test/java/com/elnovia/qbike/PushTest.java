/*
 * Sends push payloads through AppDriver.push to a paid, signed-in user on the map. A type 2 push
 * with an order key opens the bill for that returned bike. A type 3 push lights the message dot
 * and posts a notification that opens the message centre.
 */
package com.elnovia.qbike;

import static com.elnovia.qbike.AppDriver.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.elnovia.qbike.ui.MessageCenterActivity;
import com.elnovia.qbike.ui.ReturnCartActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private static final String PHONE = "13400134000";
    private Activity main;

    @Before
    public void signedIn() {
        main = AppDriver.paidUserAtTheMap(PHONE);
    }

    @Test
    public void aReturnedBikesPushOpensItsBill() throws Exception {
        // Unlocking, closing the lock on the server and tapping return starts an activity that
        // carries the order key, which the push then names.
        AppDriver.unlock(main, "100000000001");
        AppDriver.server.closeLock("100000000001");
        AppDriver.tapReturn(main);
        String orderKey = shadowOf(main).getNextStartedActivity().getStringExtra("orderkey");

        AppDriver.push("{\"type\":2,\"data\":{\"orderKey\":\"" + orderKey + "\"}}");
        // The bill is started through the application, so it is read from the application's
        // started activities.
        Intent bill = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        assertEquals(ReturnCartActivity.class.getName(), bill.getComponent().getClassName());
        Activity settled = AppDriver.next(main);
        AppDriver.waitFor(() -> text(settled, R.id.return_car_money).length() > 0, "the bill");
        // The bill shows 1.00 元 paid for this ride.
        assertEquals("成功支付1.00元", text(settled, R.id.return_car_money));
    }

    @Test
    public void aMessagePushLightsTheDotAndNotifies() {
        assertEquals(View.GONE, main.findViewById(R.id.iv_msg_dot).getVisibility());
        AppDriver.push("{\"type\":3,\"data\":{\"id\":\"7\",\"title\":\"系统通知\",\"content\":\"押金规则有更新\",\"messageType\":3}}");
        assertEquals(View.VISIBLE, main.findViewById(R.id.iv_msg_dot).getVisibility());

        NotificationManager manager =
                (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is looked up by the id the app posts it under.
        Notification notice = shadowOf(manager).getNotification(65537);
        assertEquals("系统通知", shadowOf(notice).getContentTitle().toString());
        assertEquals("押金规则有更新", shadowOf(notice).getContentText().toString());
        Intent opens = shadowOf(notice.contentIntent).getSavedIntent();
        assertEquals(MessageCenterActivity.class.getName(), opens.getComponent().getClassName());
    }
}
