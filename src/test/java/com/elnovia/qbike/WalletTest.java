/*
 * Pays into the wallet through the app against the fake server and a stubbed PayTask. wallet opens
 * the purse from the map through the user centre, and nextOnceStarted waits for a screen that is
 * only started after a network reply. The deposit counts as paid only when the stubbed cashier
 * status says so, and the identity check follows. A top-up polls its order until the server marks
 * it paid, then shows in the balance and the entries; a closed top-up screen stops waiting. The
 * tests also cover the deposit refund, the wallet cashier page and empty or failing lists.
 */
package com.elnovia.qbike;

import static com.elnovia.qbike.AppDriver.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.elnovia.qbike.ui.AuthenticationActivity;
import com.elnovia.qbike.ui.DepositRechargeActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class WalletTest {
    private static final String PHONE = "13600136000";

    /**
     * PayTask.resultStatus is static, so it is restored after each test to keep one test's status
     * out of the next.
     */
    @After
    public void theCashierAnswersUnknownAgain() {
        PayTask.resultStatus = "6004";
    }

    /** Opens the wallet from the map through the user centre. */
    private static Activity wallet(Activity main) {
        // The purse is reached from the user centre's money row.
        return AppDriver.open(AppDriver.userCenter(main), R.id.mine_money);
    }

    /**
     * The next screen may start only after a server reply, so the test waits for its intent before
     * taking it and then settles.
     */
    private static Activity nextOnceStarted(Activity from) {
        AppDriver.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null, "the next screen");
        Activity next = AppDriver.next(from);
        AppDriver.settle();
        return next;
    }

    @Test
    public void theDepositIsPaidOnlyWhenTheCashierSaysSoAndTheIdentityCheckFollows() {
        Activity main = AppDriver.newUserAtTheMap();
        AppDriver.signIn(main, PHONE);
        Activity wallet = wallet(main);
        // A new user's purse shows no deposit, and the top-up control first asks for the deposit.
        assertEquals("未交押金", text(wallet, R.id.user_purse_deposit));
        AppDriver.click(wallet.findViewById(R.id.user_purse_rechange));
        AppDriver.tapInDialog(R.id.confirm); // 您还未缴纳押金: 继续
        Activity deposit = nextOnceStarted(wallet);
        // The deposit shown is 299.00.
        assertEquals("¥299.00", text(deposit, R.id.recharge_tv));

        AppDriver.click(deposit.findViewById(R.id.ali_pay));
        AppDriver.settle();
        assertFalse(deposit.isFinishing()); // no payment was made
        // Without a paid status the screen stays open and the payment counter stays at 0.
        assertEquals(0, QBikeApplication.getInstance().getPaymentCash());

        PayTask.resultStatus = "9000"; // this time the cashier tells of a payment
        AppDriver.click(deposit.findViewById(R.id.ali_pay));
        AppDriver.waitFor(deposit::isFinishing, "the paid deposit");
        // A paid status finishes the screen, raises the counter to 1 and leads on to the identity
        // check.
        assertEquals(1, QBikeApplication.getInstance().getPaymentCash());
        assertEquals(AuthenticationActivity.class.getName(),
                shadowOf(deposit).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aTopUpWaitsForItsOrderToBePaidThenShowsInTheBalanceAndTheEntries() {
        Activity wallet = wallet(AppDriver.paidUserAtTheMap(PHONE));
        assertEquals("10.00", text(wallet, R.id.user_purse_money));
        AppDriver.click(wallet.findViewById(R.id.user_purse_rechange));
        Activity recharge = AppDriver.next(wallet);
        AppDriver.click(recharge.findViewById(R.id.ali_pay));
        // Paying with no amount chosen only raises a prompt toast.
        assertEquals("请输入充值金额", AppDriver.lastToast());

        AppDriver.click(recharge.findViewById(R.id.fifty_yuan_tv));
        AppDriver.click(recharge.findViewById(R.id.ali_pay));
        for (int i = 0; i < 3; i++) { // the order's state is asked again every 3 s
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            AppDriver.settle();
        }
        // After three polls of an unpaid order the screen is still waiting.
        assertFalse(recharge.isFinishing());
        AppDriver.server.payLastOrder(PHONE);
        Activity done = nextOnceStarted(recharge);
        assertEquals("成功充值账户50.00元", text(done, R.id.deposit_money));
        // The starting 10.00 plus the 50.00 top-up makes the 60.00 that the purse now shows.
        assertEquals("60.00", text(wallet, R.id.user_purse_money));

        AppDriver.click(done.findViewById(R.id.refund_tv_see));
        Activity entries = nextOnceStarted(done);
        assertEquals("¥50.00", text(entries, R.id.item_purse_money));
        // The entry lists the amount and the payment channel.
        assertEquals("支付宝", text(entries, R.id.item_purse_type));
    }

    @Test
    public void aClosedTopUpScreenNoLongerWaitsForItsOrder() {
        Activity wallet = wallet(AppDriver.paidUserAtTheMap(PHONE));
        AppDriver.click(wallet.findViewById(R.id.user_purse_rechange));
        Activity recharge = AppDriver.next(wallet);
        AppDriver.click(recharge.findViewById(R.id.fifty_yuan_tv));
        AppDriver.click(recharge.findViewById(R.id.ali_pay));
        AppDriver.settle();
        // The screen is closed before its order is paid.
        AppDriver.close(recharge); // the payment is left unfinished
        AppDriver.server.payLastOrder(PHONE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        AppDriver.settle();
        // After the order is paid and another polling interval passes, the closed screen has
        // started nothing.
        assertNull(shadowOf(recharge).getNextStartedActivity());
    }

    @Test
    public void aRefundedDepositIsAskedForAgain() {
        Activity wallet = wallet(AppDriver.paidUserAtTheMap(PHONE));
        assertEquals("押金  299.00元", text(wallet, R.id.user_purse_deposit));
        AppDriver.click(wallet.findViewById(R.id.user_purse_relative));
        AppDriver.tapInDialog(R.id.confirm);
        Activity refund = nextOnceStarted(wallet);
        // The full 299.00 deposit is refunded.
        assertEquals("申请退款成功299.00元", text(refund, R.id.deposit_money));

        AppDriver.click(refund.findViewById(R.id.refund_finish));
        AppDriver.leaveAndReturn(wallet);
        // After the refund the purse shows no deposit again, and the deposit row leads to paying
        // it.
        assertEquals("未交押金", text(wallet, R.id.user_purse_deposit));
        AppDriver.click(wallet.findViewById(R.id.user_purse_relative));
        assertEquals(DepositRechargeActivity.class.getName(),
                shadowOf(wallet).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theWalletChannelPaysOnTheCashierPageWhichClosesAtTheSuccessAddress() throws Exception {
        Activity main = AppDriver.paidUserAtTheMap(PHONE);
        Activity userCenter = AppDriver.userCenter(main);
        // The screen started by binding is taken off the queue.
        shadowOf(AppDriver.bindWallet(userCenter, "wallet-cat")).getNextStartedActivity(); // 关联成功

        AppDriver.click(userCenter.findViewById(R.id.mine_money));
        Activity wallet = AppDriver.next(userCenter);
        AppDriver.click(wallet.findViewById(R.id.user_purse_rechange));
        Activity recharge = AppDriver.next(wallet);
        ((EditText) recharge.findViewById(R.id.money_et)).setText("30");
        AppDriver.click(recharge.findViewById(R.id.qbao_pay));
        Activity cashier = nextOnceStarted(recharge);
        WebView page = (WebView) cashier.findViewById(R.id.webview);
        // The order is paid before its page is fetched, so the server answers with the success
        // address.
        AppDriver.server.payLastOrder(PHONE);
        // HttpURLConnection follows the redirect, so after the read getURL gives the success
        // address.
        HttpURLConnection shown = (HttpURLConnection) new URL(shadowOf(page).getLastLoadedUrl()).openConnection();
        shown.getInputStream().close(); // a paid order's page leads on to its success address
        // Handing that address to the web view client finishes the cashier screen.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, shown.getURL().toString()));
        assertTrue(cashier.isFinishing());
    }

    @Test
    public void anAccountWithoutHistoryShowsEmptyEntriesAndTicketsAndAnErrorWithoutTheServer() {
        Activity main = AppDriver.paidUserAtTheMap(PHONE);
        Activity userCenter = AppDriver.userCenter(main);
        AppDriver.click(userCenter.findViewById(R.id.mine_coupon));
        Activity tickets = nextOnceStarted(userCenter);
        // A user with no tickets gets the tickets list's empty view.
        assertEquals(View.VISIBLE, tickets.findViewById(R.id.list_empty).getVisibility());

        AppDriver.click(userCenter.findViewById(R.id.mine_money));
        Activity wallet = AppDriver.next(userCenter);
        AppDriver.click(wallet.findViewById(R.id.right_layout)); // 明细
        Activity entries = nextOnceStarted(wallet);
        ViewGroup empty = (ViewGroup) entries.findViewById(R.id.list_empty);
        TextView message = (TextView) empty.getChildAt(0);
        assertEquals(View.VISIBLE, empty.getVisibility());
        // With no entries the empty view shows its no-data message.
        assertEquals("暂无数据", message.getText().toString());

        // With the server stopped, the refresh control in the empty view fails and the same view
        // shows the network error message.
        AppDriver.server.stop();
        AppDriver.click(empty.getChildAt(1)); // 刷新
        AppDriver.waitFor(() -> empty.getVisibility() == View.VISIBLE, "the error view");
        assertEquals("网络开小差～", message.getText().toString());
    }
}
