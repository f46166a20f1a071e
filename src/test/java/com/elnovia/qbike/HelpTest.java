/*
 * Checks the feedback forms reached from the user centre. Plain feedback can be committed only
 * once text is entered, and the server records it as type 1. The problem form reports a missing
 * bike code, type and description one at a time by toast. Once all are filled, it sends them as
 * type 3 with two camera photos. The guide screen's first rows are also checked to open their web
 * pages.
 */
package com.elnovia.qbike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;

import com.elnovia.qbike.model.HtmlConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HelpTest {
    private static final String PHONE = "13200132000";

    /**
     * The toast is read straight after the tap, so each check must show without waiting on the
     * server.
     */
    private static void commitAndSee(Activity form, String toast) {
        AppDriver.click(form.findViewById(R.id.tv_commit));
        assertEquals(toast, AppDriver.lastToast());
    }

    @Test
    public void feedbackIsCommittedOnlyWithText() {
        Activity settings = AppDriver.open(AppDriver.userCenter(AppDriver.paidUserAtTheMap(PHONE)), R.id.mine_setting);
        Activity feedback = AppDriver.open(settings, R.id.setting_to_backforward);
        View commit = feedback.findViewById(R.id.tv_commit);
        EditText text = (EditText) feedback.findViewById(R.id.et_content);
        // Checked directly, since AppDriver.click fails on a disabled view.
        assertFalse(commit.isEnabled());
        text.setText("希望多投放一些车");
        assertTrue(commit.isEnabled());
        AppDriver.click(commit);
        AppDriver.waitFor(feedback::isFinishing, "the feedback");
        assertEquals("提交成功", AppDriver.lastToast());
        // The server's record reads "type N [bike code] with K photos: text".
        assertEquals(List.of("type 1 with 0 photos: 希望多投放一些车"), AppDriver.server.feedback());
    }

    @Test
    public void theGuideRowsOpenTheirPagesAndProblemFeedbackAsksForEachFieldInTurn() {
        Activity guide = AppDriver.open(AppDriver.userCenter(AppDriver.paidUserAtTheMap(PHONE)), R.id.mine_guide);
        ViewGroup rows = (ViewGroup) guide.findViewById(R.id.ll_user_guide);
        assertEquals(4, rows.getChildCount());
        String[] pages = {"/api/wap/userguide/index.html?id=1", "/api/wap/protocal/rental.html"};
        for (int i = 0; i < 2; i++) {
            // i * 3 picks the children at 0 and 3. The two between them are not tapped here.
            rows.getChildAt(i * 3).findViewById(R.id.mcl_user_guide).performClick();
            HtmlConfig page = (HtmlConfig) shadowOf(guide).getNextStartedActivity().getSerializableExtra("html_config");
            // Only the path's end is compared. The URL is the failure message.
            assertTrue(page.getUrl(), page.getUrl().endsWith(pages[i]));
        }

        Activity form = AppDriver.open(guide, R.id.mcl_feedback);
        // The fields are checked in this order, each fill revealing the next complaint.
        commitAndSee(form, "请输入单车编号");
        ((EditText) form.findViewById(R.id.et_bike_code)).setText("100000000002");
        commitAndSee(form, "请选择问题类型");
        ((RadioButton) form.findViewById(R.id.rb_type_damage)).setChecked(true);
        commitAndSee(form, "请输入问题说明");
        ((EditText) form.findViewById(R.id.et_content)).setText("车铃坏了");
        AppDriver.takePhoto(form);
        AppDriver.takePhoto(form);
        // Two photos out of the four the label allows.
        assertEquals("上传照片（2/4）", AppDriver.text(form, R.id.tv_pic_size));
        AppDriver.click(form.findViewById(R.id.tv_commit));
        AppDriver.waitFor(form::isFinishing, "the problem feedback");
        assertEquals("提交成功", AppDriver.lastToast());
        // The damage type sends as 3 and carries the bike code.
        assertEquals(List.of("type 3 bike 100000000002 with 2 photos: 车铃坏了"), AppDriver.server.feedback());
    }
}
