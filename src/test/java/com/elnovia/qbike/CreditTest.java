/*
 * Checks the credit score screens end to end through AppDriver. A finished ride adds a point and a
 * record. A parking report on the same bike takes five, and it shows in both the full list and the
 * negative-only list. When the negative list has nothing to show, its empty view offers a retry,
 * and that retry shows the network error text once the server is stopped. Each test starts from a
 * new server and a paid, signed-in user at the map.
 */
package com.elnovia.qbike;

import static com.elnovia.qbike.AppDriver.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.elnovia.qbike.model.HtmlConfig;
import com.elnovia.qbike.ui.HtmlShowActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CreditTest {
    /**
     * The same number serves both to set up the paid user and to read the sign-in code from the
     * server.
     */
    private static final String PHONE = "13500135000";

    /** The rows the record list shows, as "event score". */
    private static String records(Activity screen) {
        ListView list = (ListView) screen.findViewById(R.id.purse_list);
        StringBuilder rows = new StringBuilder();
        // Rows are built through the adapter rather than read from laid-out children, so rows off
        // screen count too. Header and footer views are skipped. An empty list gives "".
        for (int i = list.getHeaderViewsCount(); i < list.getCount() - list.getFooterViewsCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            rows.append(((TextView) row.findViewById(R.id.tv_credit_events)).getText()).append(' ')
                    .append(((TextView) row.findViewById(R.id.tv_events_score)).getText()).append(';');
        }
        return rows.toString();
    }

    @Test
    public void aRideAddsToTheScoreAndAParkingReportOnTheBikeTakesFromIt() throws Exception {
        Activity main = AppDriver.paidUserAtTheMap(PHONE);
        AppDriver.unlock(main, "100000000001");
        // The lock is shut on the server before the return is tapped, as a rider would do before
        // confirming 车已关锁.
        AppDriver.server.closeLock("100000000001");
        AppDriver.tapReturn(main);
        shadowOf(main).getNextStartedActivity(); // the bill, not looked at here
        Activity center = AppDriver.userCenter(main);
        // One normal return from a score of 0 gives 1.
        assertEquals("信用积分 1", text(center, R.id.user_center_credit));
        Activity credit = AppDriver.open(center, R.id.user_center_credit);
        assertEquals("1", text(credit, R.id.tv_credit_score));
        assertEquals("正常还车 +1;", records(credit));
        credit.findViewById(R.id.tv_credit_rule).performClick();
        // Only the started intent is read. The rules page itself is never opened.
        HtmlConfig rules = (HtmlConfig) shadowOf(credit).getNextStartedActivity().getSerializableExtra("html_config");
        assertEquals("信用积分规则", rules.getTitle());

        // The problem form is reached through the user centre's guide screen.
        Activity form = AppDriver.open(AppDriver.open(center, R.id.mine_guide), R.id.mcl_feedback);
        ((EditText) form.findViewById(R.id.et_bike_code)).setText("100000000001");
        ((RadioButton) form.findViewById(R.id.rb_type_parking)).setChecked(true);
        ((EditText) form.findViewById(R.id.et_content)).setText("停在了盲道上");
        AppDriver.click(form.findViewById(R.id.tv_commit));
        AppDriver.waitFor(form::isFinishing, "the report");

        // The credit screen does not reload on its own, so it is asked again as a user would.
        AppDriver.pullToRefresh(credit, R.id.purse_swipe);
        AppDriver.settle();
        // Newest first: the report's record comes before the ride's.
        assertEquals("违规停车 -5;正常还车 +1;", records(credit));
        // The right-hand button opens the list of negative records only.
        assertEquals("违规停车 -5;", records(AppDriver.open(credit, R.id.right_layout)));
        AppDriver.pullToRefresh(center, R.id.user_swipe);
        // 1 − 5 would be −4, but the centre shows 0.
        AppDriver.waitFor(() -> text(center, R.id.user_center_credit).equals("信用积分 0"), "the score, never below 0");
    }

    @Test
    public void withoutNegativeRecordsTheEmptyViewRetriesAndTellsOfAnUnreachableServer() {
        Activity main = AppDriver.paidUserAtTheMap(PHONE);
        Activity credit = AppDriver.open(AppDriver.userCenter(main), R.id.user_center_credit);
        // A new user has only the ride-free start, so there are no negative records and the empty
        // view is visible.
        Activity negative = AppDriver.open(credit, R.id.right_layout);
        ViewGroup empty = (ViewGroup) negative.findViewById(R.id.list_empty);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals("暂无数据", ((TextView) empty.getChildAt(0)).getText().toString());

        AppDriver.server.stop();
        // With the server stopped, this retry must fail.
        AppDriver.click(empty.getChildAt(1)); // 刷新
        AppDriver.waitFor(() -> "网络开小差～".equals(((TextView) empty.getChildAt(0)).getText().toString()),
                "the error view");
        // The second child, the button, changes its label for the error case.
        assertEquals("重新加载", ((TextView) empty.getChildAt(1)).getText().toString());
    }
}
