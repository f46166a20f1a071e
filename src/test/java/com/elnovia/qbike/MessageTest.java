/*
 * Checks the message centre's paging for a paid, signed-in user, with messages added to
 * AppDriver.server. The tests cover the unread dot on the map, a first page of 20 rows, a second
 * page and the end of the list, an activity message's page, and a next page that fails. The
 * helpers bind a row straight through the RecyclerView adapter and tap the list's footer, whose
 * text shows the loading state.
 */
package com.elnovia.qbike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.elnovia.qbike.model.HtmlConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MessageTest {
    private static final String PHONE = "13300133000";

    /** A signed-in user at the map, with an activity message and 20 newer system messages. */
    private static Activity mapWithMessages() {
        // The activity message is added first, so it is the oldest and comes last, on the second
        // page after the 20 newer system messages.
        Activity main = AppDriver.paidUserAtTheMap(PHONE);
        AppDriver.server.addMessage(4, "周末骑行送红包", "周末骑行满30分钟即得红包", "");
        for (int i = 1; i <= 20; i++) {
            AppDriver.server.addMessage(3, "系统通知" + i, "", "");
        }
        return main;
    }

    /** The row the list binds for the message at the position. */
    private static View row(Activity messages, int position) {
        RecyclerView list = (RecyclerView) messages.findViewById(R.id.lmrv_message);
        // Creating and binding a holder by hand gives the row without laying out the list.
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(position));
        list.getAdapter().bindViewHolder(holder, position);
        return holder.itemView;
    }

    /** Taps the list's footer, which loads the next page while there may be one. */
    private static TextView loadMore(Activity messages) {
        // The footer is a private field of the list view, so it is read by reflection.
        TextView footer = ReflectionHelpers.getField(messages.findViewById(R.id.lmrv_message), "footer");
        footer.performClick();
        AppDriver.settle();
        return footer;
    }

    private static int rows(Activity messages) {
        return ((RecyclerView) messages.findViewById(R.id.lmrv_message)).getAdapter().getItemCount() - 1; // less the footer
    }

    @Test
    public void messagesArePagedAndListingThemClearsTheDot() {
        Activity main = mapWithMessages();
        // After leaving and returning, the map shows the dot for the unread messages.
        AppDriver.leaveAndReturn(main);
        AppDriver.waitFor(() -> main.findViewById(R.id.iv_msg_dot).getVisibility() == View.VISIBLE, "the dot");

        Activity messages = AppDriver.open(main, R.id.right_layout);
        assertEquals(20, rows(messages));
        View system = row(messages, 0);
        // Rows are newest first: row 0 is the 20th system message, and its activity layout is
        // hidden.
        assertEquals("系统通知20", ((TextView) system.findViewById(R.id.tv_msg_system_content)).getText().toString());
        assertEquals(View.GONE, system.findViewById(R.id.ll_msg_activity).getVisibility());
        loadMore(messages);
        assertEquals(21, rows(messages));
        // A tap past the last page turns the footer's text into its no-more text.
        assertEquals("没有更多了", loadMore(messages).getText().toString());

        View activity = row(messages, 20);
        assertEquals("周末骑行满30分钟即得红包", ((TextView) activity.findViewById(R.id.tv_msg_content)).getText().toString());
        activity.findViewById(R.id.ll_msg_activity).performClick();
        HtmlConfig page = (HtmlConfig) shadowOf(messages).getNextStartedActivity().getSerializableExtra("html_config");
        // The page URL carries the message id, which is 1 for the first message added.
        assertTrue(page.getUrl(), page.getUrl().contains("/api/wap/msg/index.html?id=1&devId="));

        AppDriver.leaveAndReturn(main);
        // Once the messages have been listed, the dot is cleared on the next return.
        AppDriver.waitFor(() -> main.findViewById(R.id.iv_msg_dot).getVisibility() == View.GONE, "the dot to clear");
    }

    @Test
    public void aFailedNextPageKeepsTheRowsAndOffersARetry() {
        Activity messages = AppDriver.open(mapWithMessages(), R.id.right_layout);
        // With the server stopped the second page fails: the 20 rows stay, the footer offers a
        // retry, and the empty view stays hidden.
        AppDriver.server.stop();
        assertEquals("加载失败，点击重试", loadMore(messages).getText().toString());
        assertEquals(20, rows(messages));
        assertEquals(View.GONE, messages.findViewById(R.id.list_empty).getVisibility());
    }
}
