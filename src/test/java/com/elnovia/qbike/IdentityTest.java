/*
 * Drives the identity check that follows a new user's sign-in reward, once for a resident and once
 * for a foreigner. The @Before method leaves each test on the check screen, reached from the map
 * through sign-in and the reward dialog's next button. Each test then fills fields by id, taps,
 * and reads the last toast and the application's certified flag.
 */
package com.elnovia.qbike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IdentityTest {
    private static final String PHONE = "13900139000";
    /**
     * The map activity the session starts on; both tests end by returning to it with
     * AppDriver.backToMap.
     */
    private Activity main;
    /**
     * The identity check screen opened from the reward dialog, set anew before each test.
     */
    private Activity check;

    /** A new user signs in, and the sign-in reward's next step opens the identity check. */
    @Before
    public void atTheIdentityCheck() {
        main = AppDriver.newUserAtTheMap();
        AppDriver.signIn(main, PHONE);
        // The reward dialog appears after sign-in, not at once, so the wait polls for a dialog
        // showing 元 before tapping its next button.
        AppDriver.waitFor(() -> AppDriver.dialogShows("元"), "the reward dialog");
        AppDriver.tapInDialog(R.id.login_qbao_reward_next);
        check = AppDriver.next(main);
    }

    /**
     * Sets the text straight on the field, without key events; the cast fails if the id does not
     * name an EditText.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void aResidentIsCheckedByNameAndAnIdNumberWithTheRightCheckCharacter() {
        // Empty required fields are reported one at a time, the name first and then the ID number,
        // so the button is tapped again after each field is filled.
        AppDriver.click(check.findViewById(R.id.authentication));
        assertEquals("请输入姓名", AppDriver.lastToast());
        type(check, R.id.name, "张三");
        AppDriver.click(check.findViewById(R.id.authentication));
        assertEquals("请输入证件号", AppDriver.lastToast());

        type(check, R.id.id_number, "110105194912310021");
        AppDriver.click(check.findViewById(R.id.authentication));
        // Settling lets the rejection arrive before the toast is read; the certified flag must
        // still be false afterwards.
        AppDriver.settle();
        assertEquals("身份证号码不正确", AppDriver.lastToast());
        assertFalse(QBikeApplication.getInstance().isCertified());

        // This number differs from the rejected one only in its last character, a lowercase x, and
        // the check accepts it.
        type(check, R.id.id_number, "11010519491231002x");
        AppDriver.click(check.findViewById(R.id.authentication));
        AppDriver.backToMap(check, main);
        assertTrue(QBikeApplication.getInstance().isCertified());
    }

    @Test
    public void aForeignerIsCheckedWithNationalityAndTwoPhotos() {
        AppDriver.click(check.findViewById(R.id.auth_foreigner));
        Activity foreigner = AppDriver.next(check);
        type(foreigner, R.id.name, "Anna Berg");
        type(foreigner, R.id.id_number, "P1234567");
        type(foreigner, R.id.nationality, "Sweden");
        AppDriver.click(foreigner.findViewById(R.id.confirm));
        // Name, number and nationality are not enough: confirm is refused with the photo toast
        // until both photos are taken.
        assertEquals("请上传证件照", AppDriver.lastToast());

        // The in-hand photo alone still gets the same refusal; only with the certificate photo as
        // well does confirm certify the user.
        AppDriver.click(foreigner.findViewById(R.id.authentication_in_hand));
        AppDriver.cameraAnswers();
        AppDriver.click(foreigner.findViewById(R.id.confirm));
        assertEquals("请上传证件照", AppDriver.lastToast());
        AppDriver.click(foreigner.findViewById(R.id.authentication_certificate));
        AppDriver.cameraAnswers();
        AppDriver.click(foreigner.findViewById(R.id.confirm));
        AppDriver.backToMap(foreigner, main);
        assertTrue(QBikeApplication.getInstance().isCertified());
    }
}
