/*
 * Signs in with the wallet account and binds and unbinds it in the settings. walletSignIn opens
 * sign-in from the map and keeps its dialog in loginDialog, because the wallet page is opened from
 * that dialog and returns to it. On first use a wallet still unbound must be tied to a phone
 * number confirmed by an SMS code. After the stored cookie is cleared, the same wallet signs in by
 * itself. The settings test binds a wallet through AppDriver.bindWallet and then unbinds it.
 */
package com.elnovia.qbike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.elnovia.qbike.ui.DepositRefundActivity;
import com.elnovia.qbike.utils.PreferenceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class WalletLoginTest {
    private static final String PHONE = "13700137000";
    private Activity main;

    @Before
    public void startAtTheMap() {
        main = AppDriver.newUserAtTheMap();
    }

    /**
     * Set by walletSignIn and read after the wallet page finishes, since the dialog outlives that
     * page.
     */
    private Dialog loginDialog;

    /** Opens sign-in from the map and its wallet link, and returns the wallet's web page. */
    private Activity walletSignIn() {
        // Opening the left side of the map while signed out leads to the sign-in screen, which
        // shows its dialog.
        main.findViewById(R.id.left_layout).performClick();
        Activity login = AppDriver.next(main);
        loginDialog = ShadowDialog.getLatestDialog();
        loginDialog.findViewById(R.id.login_qbao_text).performClick();
        return AppDriver.next(login);
    }

    @Test
    public void anUnboundWalletIsBoundToTheTypedPhoneAndThenSignsInAlone() throws Exception {
        Activity web = walletSignIn();
        // a link to another site stays out of the page that can call the login bridge; the redirect loads
        WebView view = (WebView) web.findViewById(R.id.webview);
        // The page's redirect address is read from the query of the URL the web view loaded last.
        String redirect = Uri.parse(shadowOf(view).getLastLoadedUrl()).getQueryParameter("redirect_uri");
        // A true result keeps the other site out of this web view, while the redirect carrying a
        // code loads in it.
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "https://news.example/"));
        assertFalse(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, redirect + "?code=wallet-ann"));
        AppDriver.walletPage(web, "wallet-ann");
        // Completing the wallet page finishes it and hands back to the login dialog.
        assertTrue(web.isFinishing());
        Dialog dialog = loginDialog;
        assertEquals("认证Ridego手机号", ((TextView) dialog.findViewById(R.id.qbao_login_title)).getText().toString());
        ((EditText) dialog.findViewById(R.id.qbao_login_phone_edit)).setText(PHONE);
        dialog.findViewById(R.id.qbao_login_phone_next).performClick();
        // The wait needs both the code entry view and a code issued by the server for this phone.
        AppDriver.waitFor(() -> dialog.findViewById(R.id.verifyView) != null && AppDriver.server.smsCode(PHONE) != null,
                "the code");
        AppDriver.typeCode(dialog, AppDriver.server.smsCode(PHONE));
        AppDriver.waitFor(() -> QBikeApplication.getInstance().isLoggedIn(), "sign-in");
        AppDriver.settle(); // the new user's reward offer

        // signed out, the same wallet now signs in by itself
        PreferenceUtils.getInstance().putString("login_cookie", "");
        // Setting the account on the server again, with a zero balance, prepares the second
        // sign-in to go through the wallet alone.
        AppDriver.server.setUserPaid(PHONE, 0);
        web = walletSignIn();
        AppDriver.walletPage(web, "wallet-ann");
        assertTrue(QBikeApplication.getInstance().isLoggedIn());
        // The wallet's user name is kept in preferences after sign-in.
        assertEquals("wallet-ann", PreferenceUtils.getInstance().getString("qbao_login_user_name"));
        Dialog done = loginDialog;
        // The dialog now only shows the bound phone, and its next control closes it.
        assertEquals(PHONE, ((TextView) done.findViewById(R.id.qbao_login_phone)).getText().toString());
        done.findViewById(R.id.qbao_login_phone_next).performClick();
        assertTrue(!done.isShowing());
    }

    @Test
    public void theSettingsBindAndUnbindAWallet() throws Exception {
        AppDriver.signIn(main, PHONE);
        main.findViewById(R.id.left_layout).performClick();
        Activity userCenter = AppDriver.next(main);
        Activity account = AppDriver.bindWallet(userCenter, "wallet-ben");
        // Binding starts the deposit refund screen.
        assertEquals(DepositRefundActivity.class.getName(),
                shadowOf(account).getNextStartedActivity().getComponent().getClassName());
        assertEquals("已绑定", text(account));

        AppDriver.click(account.findViewById(R.id.account_save));
        AppDriver.tapInDialog(R.id.confirm);
        // Confirming the unbind changes the row label and clears the stored wallet name.
        AppDriver.waitFor(() -> text(account).equals("未绑定"), "the unbinding");
        assertEquals("", PreferenceUtils.getInstance().getString("qbao_login_user_name"));
    }

    /**
     * Reads the right-hand label of the account row, which shows whether a wallet is bound.
     */
    private static String text(Activity account) {
        return ((TextView) account.findViewById(R.id.account_save).findViewById(R.id.mine_right_name)).getText().toString();
    }
}
