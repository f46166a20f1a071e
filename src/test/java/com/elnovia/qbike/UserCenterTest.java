/*
 * Exercises the user centre and the screens it leads to. The opens helper taps a row and checks
 * which activity class was started. Because Robolectric's getNextStartedActivity takes the intent
 * off the queue, each check sees only the screen its own tap started. A paid user's profile shows
 * name, credit and balance and refreshes a changed balance on pull. An unverified user sees the
 * deposit prompt instead. The settings show the version and lead to About, which, like Contact,
 * dials the service number.
 */
package com.elnovia.qbike;

import static com.elnovia.qbike.AppDriver.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.elnovia.qbike.ui.AboutActivity;
import com.elnovia.qbike.ui.BillExchangeActivity;
import com.elnovia.qbike.ui.ContactActivity;
import com.elnovia.qbike.ui.CreditPointsActivity;
import com.elnovia.qbike.ui.DepositRechargeActivity;
import com.elnovia.qbike.ui.FeedbackActivity;
import com.elnovia.qbike.ui.MessageCenterActivity;
import com.elnovia.qbike.ui.ProtocolActivity;
import com.elnovia.qbike.ui.SettingActivity;
import com.elnovia.qbike.ui.TripListActivity;
import com.elnovia.qbike.ui.UserGuideActivity;
import com.elnovia.qbike.ui.UserPurseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserCenterTest {
    private static final String PHONE = "13900139000";

    /**
     * Taps the row and compares the started intent's class name with the expected screen,
     * consuming that intent.
     */
    private static void opens(Activity from, int row, Class<? extends Activity> screen) {
        AppDriver.click(from.findViewById(row));
        assertEquals(screen.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
    }

    /** Dials at once from the phone row's dialog, as About and Contact do. */
    private static void callsTheServicePhone(Activity screen) {
        // The phone row opens a dialog showing the number, and confirming it starts an ACTION_CALL
        // intent for that number.
        AppDriver.click(screen.findViewById(R.id.contact_tel_linear));
        assertTrue(AppDriver.dialogShows("400-000-0000"));
        AppDriver.tapInDialog(R.id.confirm);
        Intent call = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:400-000-0000", call.getData().toString());
    }

    @Test
    public void theProfileRefreshesAndEachRowOpensItsScreen() {
        Activity main = AppDriver.paidUserAtTheMap(PHONE);
        Activity center = AppDriver.userCenter(main);
        // A paid user's profile shows the phone number, zero credit and the verified block instead
        // of the auth prompt.
        assertEquals(PHONE, text(center, R.id.user_center_username));
        assertEquals("信用积分 0", text(center, R.id.user_center_credit));
        assertEquals(View.VISIBLE, center.findViewById(R.id.user_center_linear).getVisibility());
        assertEquals(View.GONE, center.findViewById(R.id.user_center_auth_linear).getVisibility());
        assertEquals("我的余额  10.00元", text(center, R.id.mine_right_name));

        // 2000 hundredths on the server should read 20.00 once the pull-to-refresh request
        // returns.
        AppDriver.server.setUserPaid(PHONE, 2000);
        AppDriver.pullToRefresh(center, R.id.user_swipe);
        AppDriver.waitFor(() -> text(center, R.id.mine_right_name).contains("20.00"), "the refreshed balance");

        opens(center, R.id.user_center_credit, CreditPointsActivity.class);
        opens(center, R.id.mine_money, UserPurseActivity.class);
        opens(center, R.id.mine_coupon, BillExchangeActivity.class);
        opens(center, R.id.mine_riding_record, TripListActivity.class);
        opens(center, R.id.mine_message, MessageCenterActivity.class);
        opens(center, R.id.mine_guide, UserGuideActivity.class);
        opens(center, R.id.mine_setting, SettingActivity.class);
    }

    @Test
    public void anUnverifiedUserIsLedToTheDepositFirst() {
        Activity main = AppDriver.newUserAtTheMap();
        AppDriver.signIn(main, PHONE);
        // The intent started after sign-in is taken off the queue so that later checks do not pick
        // it up.
        shadowOf(main).getNextStartedActivity(); // the new customer's reward dialog leads on; not followed here
        Activity center = AppDriver.userCenter(main);
        // The verified block is hidden and the auth prompt shown, and the prompt leads to the
        // deposit screen.
        assertEquals(View.GONE, center.findViewById(R.id.user_center_linear).getVisibility());
        assertEquals(View.VISIBLE, center.findViewById(R.id.user_center_auth_linear).getVisibility());
        opens(center, R.id.user_center_auth_linear, DepositRechargeActivity.class);
    }

    @Test
    public void theSettingsShowTheVersionAndAboutCallsTheServicePhone() {
        Activity main = AppDriver.paidUserAtTheMap(PHONE);
        Activity center = AppDriver.userCenter(main);
        Activity settings = AppDriver.open(center, R.id.mine_setting);
        // The version row is an included layout, so its value is found as that row's own
        // right-hand label.
        assertEquals("V1.0", ((TextView) settings.findViewById(R.id.setting_version)
                .findViewById(R.id.mine_right_name)).getText().toString());
        opens(settings, R.id.setting_to_backforward, FeedbackActivity.class);
        Activity about = AppDriver.open(settings, R.id.setting_about_us);
        assertTrue(about instanceof AboutActivity);
        callsTheServicePhone(about);
    }

    @Test
    public void contactAndTheAgreementOpenByIntent() {
        // These screens are built directly, without the map, after a fresh process.
        AppDriver.newProcess();
        callsTheServicePhone(Robolectric.buildActivity(ContactActivity.class).setup().get());
        Activity agreement = Robolectric.buildActivity(ProtocolActivity.class).setup().get();
        assertEquals("用户协议", text(agreement, R.id.title_content));
        // The right-hand control of the agreement screen finishes it.
        agreement.findViewById(R.id.right_layout).performClick();
        assertTrue(agreement.isFinishing());
    }
}
