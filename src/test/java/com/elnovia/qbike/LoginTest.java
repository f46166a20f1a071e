/*
 * Covers SMS sign-in and what follows it: the session cookie and the new-user reward, the code
 * boxes, phone validation, network failure, the captcha that comes with repeated code requests, an
 * expired session, and logout. Each test starts from a new user's map screen. Most tests reach the
 * login dialog through the map's left button and drive its views by id, reading codes and captchas
 * straight from AppDriver.server. Asynchronous steps are awaited with AppDriver.waitFor, which
 * takes a name for its failure message.
 */
package com.elnovia.qbike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.elnovia.qbike.ui.LoginActivity;
import com.elnovia.qbike.ui.MainActivity;
import com.elnovia.qbike.utils.PreferenceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private static final String PHONE = "13800138000";
    private Activity main;

    @Before
    public void startAtTheMap() {
        main = AppDriver.newUserAtTheMap();
    }

    @Test
    public void smsSignInKeepsTheSessionAndOffersANewUserTheReward() {
        AppDriver.signIn(main, PHONE);
        assertTrue(QBikeApplication.getInstance().isLoggedIn());
        // The session is kept in preferences under login_cookie, as a JSESSIONID cookie.
        assertTrue(PreferenceUtils.getInstance().getString("login_cookie").startsWith("JSESSIONID="));
        // The dialog may not exist yet right after sign-in, so the wait polls the latest dialog
        // for the reward money view.
        AppDriver.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.login_qbao_reward_money) != null,
                "the reward dialog");
        TextView reward = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.login_qbao_reward_money);
        // A new user is offered 5.00 元 here.
        assertEquals("5.00元", reward.getText().toString());
    }

    @Test
    public void aLaterMapScreenShowsTheRewardOnItself() {
        AppDriver.signIn(main, PHONE);
        AppDriver.waitFor(() -> AppDriver.dialogShows("元"), "the first reward dialog");
        // Clearing the stored cookie leaves the relaunched app signed out, so it can sign in again
        // with a second number.
        PreferenceUtils.getInstance().putString("login_cookie", "");
        AppDriver.close(main); // the user leaves the app and starts it again
        Activity later = AppDriver.afterCountdown(AppDriver.launch());
        AppDriver.signIn(later, "13800138001");
        AppDriver.waitFor(() -> AppDriver.dialogShows("元"), "the second reward dialog");
        // A dialog's context can be wrapped, so the loop unwraps it down to the Activity; the
        // second reward must belong to the later map screen, not the closed one.
        Context context = ShadowDialog.getLatestDialog().getContext();
        while (!(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        assertSame(later, context);
    }

    @Test
    public void aCodeCorrectedInTwoEarlierBoxesStillSignsIn() {
        // Signed out, the map's left button opens the sign-in screen.
        main.findViewById(R.id.left_layout).performClick();
        Activity login = AppDriver.next(main);
        // Asks for a code for PHONE; the returned dialog holds the code boxes in its verifyView
        // row.
        Dialog dialog = AppDriver.askForCode(PHONE);
        String code = AppDriver.server.smsCode(PHONE);
        ViewGroup row = (ViewGroup) dialog.findViewById(R.id.verifyView);
        // The boxes sit at even child indexes of the row, hence the i * 2 below.
        int last = code.length() - 1;
        // all but the last digit, the first two cleared again, then the last box and the two cleared ones
        for (int i = 0; i < last; i++) {
            ((EditText) row.getChildAt(i * 2)).setText(code.substring(i, i + 1));
        }
        ((EditText) row.getChildAt(0)).setText("");
        ((EditText) row.getChildAt(2)).setText("");
        // For a 4-digit code, last is 3: boxes 0 to 2 (children 0, 2 and 4) were filled and boxes
        // 0 and 1 cleared, so this fills box 3 (child 6), then boxes 0 and 1 again.
        for (int i : new int[] {last, 0, 1}) {
            ((EditText) row.getChildAt(i * 2)).setText(code.substring(i, i + 1));
        }
        // Sign-in finishes the login screen, which the wait watches for.
        AppDriver.waitFor(login::isFinishing, "sign-in");
        assertTrue(QBikeApplication.getInstance().isLoggedIn());
    }

    @Test
    public void thePhoneStepStaysWithItsReasonForAnInvalidNumberOrAnUnreachableServer() {
        main.findViewById(R.id.left_layout).performClick();
        AppDriver.next(main);
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText phone = (EditText) dialog.findViewById(R.id.login_phone_edit);
        // A five-digit number is refused before any request is made, so the server keeps no code
        // for it.
        phone.setText("12345");
        dialog.findViewById(R.id.login_phone_next).performClick();
        assertEquals("请输入正确的手机号", AppDriver.lastToast());
        assertNull(AppDriver.server.smsCode("12345"));

        // With the server stopped, a valid number gets the network toast instead of a code.
        AppDriver.server.stop();
        phone.setText(PHONE);
        dialog.findViewById(R.id.login_phone_next).performClick();
        AppDriver.waitFor(() -> "网络开小差～".equals(AppDriver.lastToast()), "the network failure");
        assertTrue(dialog.isShowing());
        // The same EditText object is still found, so the dialog stayed on its phone step.
        assertEquals(phone, dialog.findViewById(R.id.login_phone_edit));
    }

    @Test
    public void aPhoneAskingTooOftenTypesTheCaptchaBeforeItsCode() {
        main.findViewById(R.id.left_layout).performClick();
        Activity login = AppDriver.next(main);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.login_phone_edit)).setText(PHONE);
        // an SMS code, a voice code, then the SMS code again: the third within ten minutes is the last without a captcha
        View next = dialog.findViewById(R.id.login_phone_next);
        // Counting the requests: SMS here, then voice, then SMS again; the fourth request, at the
        // end, is answered with a captcha.
        next.performClick();
        AppDriver.waitFor(() -> dialog.findViewById(R.id.login_verify_voice_text) != null, "the code view");
        dialog.findViewById(R.id.login_verify_voice_text).performClick();
        AppDriver.waitFor(() -> "语音验证码已发送".equals(AppDriver.lastToast()), "the voice code");
        dialog.findViewById(R.id.login_image_back).performClick();
        next.performClick();
        AppDriver.waitFor(() -> "短信验证码已发送".equals(AppDriver.lastToast()), "the third code");
        dialog.findViewById(R.id.login_image_back).performClick();
        next.performClick();
        // The fourth request within the window gets a captcha, which the dialog shows in its
        // captcha row.
        AppDriver.waitFor(() -> AppDriver.server.captcha(PHONE) != null, "the captcha");
        View captchaLayout = dialog.findViewById(R.id.login_verify_captrue_linear);
        assertEquals(View.VISIBLE, captchaLayout.getVisibility());

        // Kept so the wait can tell the code sent after the captcha from the one before it.
        String oldCode = AppDriver.server.smsCode(PHONE);
        // The captcha is typed into the same code boxes as a code.
        AppDriver.typeCode(dialog, AppDriver.server.captcha(PHONE));
        // the server keeps the new code before the app has its answer, which closes the captcha
        AppDriver.waitFor(() -> !AppDriver.server.smsCode(PHONE).equals(oldCode)
                && captchaLayout.getVisibility() == View.GONE, "a new code");
        AppDriver.typeCode(dialog, AppDriver.server.smsCode(PHONE));
        AppDriver.waitFor(login::isFinishing, "sign-in");
        assertTrue(QBikeApplication.getInstance().isLoggedIn());
    }

    @Test
    public void anExpiredSessionOpensSignInAndForgetsTheLogin() {
        AppDriver.signIn(main, PHONE);
        // Clears the earlier starts, so the next started activity read below is the one the
        // expired session causes.
        shadowOf(main).clearNextStartedActivities();
        // a restarted server knows no session
        AppDriver.startServer();
        // On returning, the old cookie is unknown to the new server; the map must then start
        // LoginActivity and clear the logged-in state.
        AppDriver.leaveAndReturn(main);
        AppDriver.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null, "the sign-in screen");
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertFalse(QBikeApplication.getInstance().isLoggedIn());
    }

    @Test
    public void logoutFromTheSettingsEndsTheSession() {
        AppDriver.signIn(main, PHONE);
        // Signed in, the same left button opens the user centre instead of sign-in.
        main.findViewById(R.id.left_layout).performClick();
        Activity userCenter = AppDriver.next(main);
        AppDriver.click(userCenter.findViewById(R.id.mine_setting));
        Activity settings = AppDriver.next(userCenter);
        AppDriver.click(settings.findViewById(R.id.setting_logout));
        AppDriver.waitFor(() -> "退出成功".equals(AppDriver.lastToast()), "the logout");
        assertFalse(QBikeApplication.getInstance().isLoggedIn());
        // After logging out, the settings screen starts the map screen again.
        assertEquals(MainActivity.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }
}
